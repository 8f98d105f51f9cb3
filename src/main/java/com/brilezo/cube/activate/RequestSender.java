/*
 * Sends form posts to the server url from the app's resources plus a path, and turns the reply
 * into an object of the caller's class. send waits for HttpUtil.post on the calling thread and
 * then calls exactly one listener method. parse matches each public one-argument setter to a JSON
 * key by dropping "set" and lowercasing the next letter.
 */
package com.brilezo.cube.activate;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.text.TextUtils;

import com.brilezo.app.AppState;
import com.brilezo.cube.net.HttpUtil;
import com.brilezo.cube.net.ResponseListener;
import com.telmerex.androidcube.R;
import com.telmerex.cube.dtd.result.BaseResult;
import com.telmerex.cube.dtd.result.ResultCode;

/**
 * Requests to the app's server (the server_url setting). The JSON reply is read into the result
 * class by its setters: status 200 goes to onSuccess, another status to onProgress, and a failed
 * request or an unreadable reply to onError. Calls back on the calling thread.
 */
public final class RequestSender {
	public static void sendFeedback(ResponseListener listener, String userId, String title, String content,
			String contact, String versionCode, String channel, String deviceModel, Class<?> resultClass) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("title", title);
		params.put("content", content);
		params.put("contact", contact);
		params.put("versionCode", versionCode);
		params.put("channel", channel);
		params.put("deviceModel", deviceModel);
		// The path is appended to server_url as it stands.
		send(listener, "feedback/send", params, resultClass);
	}

	public static void checkVersion(ResponseListener listener, String versionCode, String channel, Class<?> resultClass) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("versionCode", versionCode);
		params.put("channel", channel);
		send(listener, "version/check", params, resultClass);
	}

	static void send(ResponseListener listener, String path, Map<String, String> params, Class<?> resultClass) {
		Object result;
		try {
			String reply = HttpUtil.post(AppState.appContext.getString(R.string.server_url) + path, params);
			// An empty or null reply becomes an IOException, so it reaches onError like a failed
			// post.
			if (TextUtils.isEmpty(reply)) {
				throw new java.io.IOException("No reply from " + path);
			}
			result = parse(reply, resultClass);
		} catch (Exception e) {
			listener.onError(e);
			return;
		}
		// resultClass must extend BaseResult, because its status decides between the two
		// callbacks.
		if (((BaseResult) result).getStatus() == ResultCode.SUCCESS) {
			listener.onSuccess(result);
		} else {
			listener.onProgress(result);
		}
	}

	/** Fills a new resultClass object from the JSON keys that match its setters. */
	public static Object parse(String reply, Class<?> resultClass) throws Exception {
		JSONObject json = new JSONObject(reply);
		// Needs a public no-argument constructor.
		Object result = resultClass.newInstance();
		for (Method m : resultClass.getMethods()) {
			if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1) {
				continue;
			}
			// setUserId, for example, reads the key "userId".
			String key = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
			// An absent key leaves the value the constructor set.
			if (!json.has(key)) {
				continue;
			}
			Class<?> type = m.getParameterTypes()[0];
			if (type == int.class) {
				m.invoke(result, json.getInt(key));
			} else if (type == long.class) {
				m.invoke(result, json.getLong(key));
			} else if (type == boolean.class) {
				m.invoke(result, json.getBoolean(key));
			} else if (type == String.class) {
				// Setters of other types are skipped. A JSON value of the wrong type throws and
				// ends the parse.
				m.invoke(result, json.getString(key));
			}
		}
		return result;
	}
}
