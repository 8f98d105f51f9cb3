/*
 * Process-wide collector of statistics events. startAgent sets the app's identity and creates a
 * single-thread executor; each event then becomes a task on it that fetches the sending rule once,
 * drops the event when the rule says so, and tries an immediate send when that is allowed.
 * Otherwise it queues the line and uploads the queue in batches. Rule loading, queueing and
 * uploading all run on that one thread, so they happen in call order; config is also read from
 * other threads, which FileData's locking allows.
 */
package com.telmerex.statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.brilezo.cube.animation.ActivateCache;

/**
 * Collects the app's events and sends them through HttpSender once the device has a user id,
 * following the rule that the statistics server gives (ConfigData keys).
 */
public final class TelmerexAgent {
	/**
	 * Number of queued lines that sets off an upload.
	 */
	private static final int BATCH = 10;
	private static TelmerexAgent instance;

	/** Where the agent keeps its files; null until started, and then nothing is sent. */
	public String mSavePath;
	private Context context;
	private String versionCode;
	private String productId;
	private String supplierId;
	private final ConfigData config = new ConfigData("statistics");
	/**
	 * Touched only on the sender thread; it stays false until a rule has been parsed, so every
	 * event asks for the rule again until then.
	 */
	private boolean ruleLoaded;
	private final List<String> events = new ArrayList<String>();
	private ExecutorService sender;

	public static synchronized TelmerexAgent getInstance() {
		if (instance == null) {
			instance = new TelmerexAgent();
		}
		return instance;
	}

	/** Starts collecting for this app. */
	public synchronized void startAgent(Context ctx, String productId, String supplierId, String versionCode) {
		// The application context is kept so the agent, which lives as long as the process, holds
		// on to no activity.
		context = ctx.getApplicationContext();
		this.productId = productId;
		this.supplierId = supplierId;
		this.versionCode = versionCode;
		mSavePath = context.getFilesDir().getAbsolutePath() + "/statistics";
		// A second startAgent updates the identity but keeps the existing executor and the tasks
		// queued on it.
		if (sender == null) {
			sender = Executors.newSingleThreadExecutor();
		}
	}

	public boolean ismDebug() {
		// Before a rule arrives, both flags read the default "0", that is false.
		return "1".equals(config.get(ConfigData.DEBUG, "0"));
	}

	public boolean isAbroad() {
		return "1".equals(config.get(ConfigData.IS_ABROAD, "0"));
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public String getProductId() {
		return productId;
	}

	public void onEvent(String id) {
		record(id, "");
	}

	public void onEvent(String id, String value) {
		record(id, value);
	}

	public void onEvent(String id, HashMap<String, String>[] maps) {
		StringBuilder sb = new StringBuilder();
		// The pairs of all maps are joined with backticks, so [{a=1},{b=2}] gives "a:1`b:2".
		for (HashMap<String, String> map : maps) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('`');
				}
				sb.append(e.getKey()).append(':').append(e.getValue());
			}
		}
		record(id, sb.toString());
	}

	/** Sends what is collected and stops. */
	public void stopAgent() {
		// flush only queues an upload; the executor keeps running and later events are still
		// recorded.
		flush();
	}

	public void onDestroy() {
		flush();
	}

	private synchronized void record(String id, String value) {
		// Before startAgent there is no executor, and the event is dropped.
		if (sender == null) {
			return;
		}
		// The time is taken when the event is recorded, not when it is sent: id "A" and value "1"
		// at 1000 ms give "A`1`1000".
		final String line = id + "`" + value + "`" + System.currentTimeMillis();
		sender.execute(new Runnable() {
			@Override
			public void run() {
				String userId = userId();
				loadRule(userId);
				// With no rule yet, DATASTATE defaults to STATE_SEND, so events are kept rather
				// than dropped.
				if (ConfigData.STATE_NONE.equals(config.get(ConfigData.DATASTATE, ConfigData.STATE_SEND))) {
					return;
				}
				// Immediate sending needs a rule that says STATE_SEND; a null reply means failure,
				// and the line falls through to the batch queue.
				if (ConfigData.STATE_SEND.equals(config.get(ConfigData.SEND_RULE, ConfigData.STATE_NONE)) && canSend()) {
					if (HttpSender.sendImmediateData(userId, line) != null) {
						return;
					}
				}
				synchronized (events) {
					events.add(line);
				}
				// The size is read outside the lock, but only this executor thread adds to the
				// list.
				if (events.size() >= BATCH) {
					sendEvents(userId);
				}
			}
		});
	}

	private synchronized void flush() {
		if (sender == null) {
			return;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				sendEvents(userId());
			}
		});
	}

	/** Sends the kept events in one upload; they stay kept when it can't be sent. */
	private void sendEvents(String userId) {
		String data;
		synchronized (events) {
			// canSend is checked before the data is built, so with Wi-Fi-only on and no Wi-Fi the
			// lines simply stay queued.
			if (events.isEmpty() || !canSend()) {
				return;
			}
			data = TextUtils.join("\n", events);
		}
		// Clearing after the send can't lose lines added in between, since additions also run on
		// this executor thread.
		if (HttpSender.sendData(userId, data) != null) {
			synchronized (events) {
				events.clear();
			}
		}
	}

	private void loadRule(String userId) {
		if (ruleLoaded) {
			return;
		}
		String rule = HttpSender.requestSendRule(userId);
		// An empty or missing rule leaves ruleLoaded false, and so does a JSON error through the
		// catch below.
		if (TextUtils.isEmpty(rule)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(rule);
			// Only these five keys are copied; keys absent from the JSON keep their earlier values
			// or defaults.
			for (String key : new String[]{ConfigData.SEND_RULE, ConfigData.ONLYWIFI, ConfigData.DATASTATE,
					ConfigData.DEBUG, ConfigData.IS_ABROAD}) {
				if (json.has(key)) {
					config.put(key, json.getString(key));
				}
			}
			ruleLoaded = true;
		} catch (Exception e) {
			Log.w(e);
		}
	}

	private boolean canSend() {
		// Without a Wi-Fi-only rule any state of the network is accepted, even no connection at
		// all.
		if (!"1".equals(config.get(ConfigData.ONLYWIFI, "0"))) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and so false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	private String userId() {
		// A fresh cache is opened and released on every call, so each event reads the code as it
		// is stored at that moment.
		ActivateCache cache = new ActivateCache(context);
		String userId = cache.getCode();
		cache.release();
		return userId;
	}
}
