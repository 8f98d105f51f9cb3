/*
 * Settings row that lets the user check for, download and install a newer build of the app. The
 * constructor restores the state from VersionDownCache through loadDownloadState. onCreateView
 * installs the touch listener that starts a check, and onBindView wires UpDateView, its click
 * listener and CubeManager's download and progress callbacks. The callbacks and listeners all
 * write the shared state, size and fileName fields and then refresh updateView. Background work
 * posts messages 10001 and 10002 to handler, so the view changes run on the thread that built the
 * preference.
 */
package com.brilezo.cube.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.cube.activate.CubeManager;
import com.brilezo.cube.animation.VersionDownCache;
import com.brilezo.cube.download.DownloadTaskInfo;
import com.brilezo.cube.download.ProgressListener;
import com.brilezo.cube.download.ResultListener;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.widget.ActionListener;
import com.brilezo.cube.widget.UpDateView;
import com.telmerex.androidcube.R;

import java.io.File;

/**
 * A customized preference.
 */
public class VersionUpdatePrefernce extends Preference implements Handler.Callback,
		ResultListener, ProgressListener, ActionListener {
	/**
	 * Optional iconBackground attribute. It replaces the iconStyle background only while idle, and
	 * it also turns on title press styling in VersionUpdateTouchListener.
	 */
	Drawable backgroundDrawable;

	// 0 idle, 1 checking, 2 update available, 3 downloading, 4 paused, 5 ready to install
	byte state;
	/**
	 * Assigned in onBindView. The callbacks and handler messages that use it expect a bound view.
	 */
	UpDateView updateView;
	/**
	 * Last path segment of the download URL, which names the APK inside /AndroidCube/Down/.
	 */
	String fileName;

	/**
	 * Byte counts behind the progress display. They are updated by onProgress and restored from
	 * the cache on load.
	 */
	long totalSize;
	long downloadedSize;

	/**
	 * Layout from onCreateView, kept so handleMessage can look up the icon background later.
	 */
	private View itemView;
	private int iconStyle;
	private Drawable iconDrawable;

	/**
	 * Created with this preference as its callback, so messages run handleMessage on the
	 * constructing thread's looper.
	 */
	Handler handler;

	public VersionUpdatePrefernce(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VersionUpdatePrefernce(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.OptionIconPreference);
		// iconStyle selects one of the repeat backgrounds in applyIconBackground. Zero or unknown
		// values mean no background.
		iconStyle = a.getInt(R.styleable.OptionIconPreference_kptLabelIcon, 0);
		backgroundDrawable=a.getDrawable(R.styleable.OptionIconPreference_iconBackground);
		
		handler = new Handler(this);

		// Recycled only after both attributes have been read.
		a.recycle();

		// The state is restored before the first bind, so the row opens already showing any paused
		// or finished download.
		loadDownloadState();

		CubeManager.setWidget(null);
	}

	/**
	 * Maps iconStyle 1 to 10 to a fixed coloured small or big repeat background, and every other
	 * value to none. For example, 4 gives the big blue one.
	 */
	private void applyIconBackground(View iconBackground) {
		if (iconStyle == 1) {
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_small_repeat_bg_orange));
		} else if (iconStyle == 2) {
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_small_repeat_bg_green));
		} else if (iconStyle == 3) {
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_small_repeat_bg_red));
		} else if (iconStyle == 4) {
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_big_repeat_bg_blue));
		} else if (iconStyle == 5) {
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_big_repeat_bg_green));
		} else if (iconStyle == 6) {
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_small_repeat_bg_pink));
		} else if (iconStyle == 7) {
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_small_repeat_bg_blue));
		} else if (iconStyle == 8) {
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_big_repeat_bg_orange));
		} else if (iconStyle == 9) {
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_big_repeat_bg_pink));
		}else if(iconStyle == 10){
			setViewBackground(iconBackground, getContext().getResources()
					.getDrawable(R.drawable.settings_big_repeat_bg_red));
		} else {
			setViewBackground(iconBackground, null);
		}
	}

	@SuppressLint("NewApi")
	private static void setViewBackground(View v, Drawable background) {
		// setBackground is used only above API level 16. Older releases take
		// setBackgroundDrawable, which is why the lint check is suppressed.
		if (Build.VERSION.SDK_INT > 16) {
			v.setBackground(background);
		} else {
			v.setBackgroundDrawable(background);
		}
	}

	/**
	 * Rebuilds state, fileName and sizes from VersionDownCache. Its getVersion() holds a download
	 * phase: 0 means none, 1 or 3 becomes paused, 2 becomes downloading or paused, and 4 becomes
	 * ready to install. Stale or missing data is written back as phase 0 along the way.
	 */
	private void loadDownloadState() {
		VersionDownCache downloadCache = new VersionDownCache(getContext());
		int version = downloadCache.getVersion();
		// A pending auto update or a finished download is dropped once the installed version code
		// has caught up. For example, server 12 and installed 12 resets the phase to 0.
		if (downloadCache.isAutoUpdate() || version == 4) {
			int versionCode = AppUtil.getVersionCode(getContext());
			if ((int) downloadCache.getServerVersion() <= versionCode) {
				downloadCache.setAutoUpdate(false);
				downloadCache.setWifiOnly(false);
				downloadCache.setVersion(0);
				version = 0;
			}
		}

		if (version != 0) {
			String downUrl = downloadCache.getDownUrl();
			if (downUrl != null && downUrl.lastIndexOf("/") > 0) {
				fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
			}
		}

		// Phase 4 needs the APK to still exist in the download directory. Otherwise the byte count
		// and flags are cleared and the phase falls back to 0.
		if (version == 0 || version == 4) {
			if (version == 4) {
				File parent = AppUtil.getOrCreateDir("/AndroidCube/Down/");
				File file = new File(parent, fileName);
				if (!file.exists()) {
					downloadedSize = 0;
					downloadCache.setDownloadedBytes(0l);
					downloadCache.setAutoUpdate(false);
					downloadCache.setWifiOnly(false);
					downloadCache.setVersion(0);
					version = 0;
				}
			}
		} else {
			// For phases 1 to 3, saved sizes are restored only when the download directory exists.
			// Otherwise the partial download is forgotten.
			if (AppUtil.getOrCreateDir("/AndroidCube/Down/").exists()) {
				// has started downloading
				totalSize = downloadCache.getTotalSize();
				downloadedSize = downloadCache.getDownloadedBytes();
			} else {
				downloadedSize = 0;
				downloadCache.setDownloadedBytes(0l);

				// clear all auto update infos
				downloadCache.setAutoUpdate(false);
				downloadCache.setWifiOnly(false);
				downloadCache.setVersion(0);
				version = 0;
			}
		}

		// At phase 0, the cache's auto-update flag still chooses between update available (2) and
		// idle (0).
		if (version == 0) {
			if (downloadCache.isAutoUpdate()) {
				state = 2;
			} else {
				state = 0;
			}
		} else if (version == 4) {
			state = 5;
		} else if (version == 1 || version == 3) {
			state = 4;
		} else if (version == 2) {
			// Phase 2 counts as downloading only while CubeManager is active. Without it the row
			// shows paused, so a tap resumes.
			if (CubeManager.isActive()) {
				state = 3;
			} else {
				state = 4;
			}
		}
	}

	@Override
	public final void onAction() {
		// The widget is detached from CubeManager before the cache is reread and the view is
		// redrawn.
		CubeManager.setWidget(null);
		loadDownloadState();
		updateView.setState(state);
	}

	@Override
	public final void onProgress(DownloadTaskInfo info, long bytes, long fileSize) {
		// The sizes are kept so a later bind or pause can redraw the same progress.
		downloadedSize = bytes;
		totalSize = fileSize;

		updateView.setProgress(bytes, fileSize);
	}

	@Override
	public final void onResult(DownloadTaskInfo info, boolean successfully,
			boolean canceled) {
		// Any unsuccessful result, canceled or not, leaves the row paused (4) so the user can
		// resume.
		if (successfully) {
			state = 5;
		} else {
			state = 4;
		}
		updateView.setState(state);
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// 10001 is posted after a state change by the update callback and the click listener.
			// It redraws the state and restores the icon background, preferring backgroundDrawable
			// when present.
			case 10001: {
				updateView.setState(state);
				RelativeLayout iconBackground = (RelativeLayout) itemView
						.findViewById(R.id.iconBackground);
				if (iconBackground != null) {
					if(backgroundDrawable!=null){
						setViewBackground(iconBackground, backgroundDrawable);
					}else{
						applyIconBackground(iconBackground);
					}
				}
			}
				return true;
			// 10002 is posted when a check starts. It redraws the state and always uses the
			// iconStyle background, even if backgroundDrawable is set.
			case 10002: {
				updateView.setState(state);
				RelativeLayout iconBackground = (RelativeLayout) itemView
						.findViewById(R.id.iconBackground);
				if (iconBackground != null) {
					applyIconBackground(iconBackground);
				}
			}
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		RelativeLayout iconBackground = (RelativeLayout) view
				.findViewById(R.id.iconBackground);
		if (iconBackground != null) {
			// backgroundDrawable is shown only while idle. Every other state uses the iconStyle
			// background.
			if(backgroundDrawable!=null&&0==state){
				setViewBackground(iconBackground, backgroundDrawable);
			}else{
				applyIconBackground(iconBackground);
			}
		}

		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		// The summary format string receives the installed version name.
		summaryView.setText(String.format(getContext().getResources().getString(R.string.set_version_update_summary), AppUtil.getVersionName(getContext())));
		if (iconDrawable != null) {
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			icon.setImageDrawable(iconDrawable);
			icon.setClickable(false);
		}

		updateView = (UpDateView) view.findViewById(R.id.version_anim_view);
		if (updateView != null) {

			// On every bind that finds the update view, CubeManager's listeners are cleared and
			// this preference is added again for download results and progress.
			CubeManager.clearListeners();
			CubeManager.addDownloadListener(this);
			CubeManager.addProgressListener(this);
			updateView.setState(state);
			// Progress is drawn only for the downloading and paused states, the two with a partial
			// file.
			if (3 == state
					|| 4 == state) {
				updateView.setProgress(downloadedSize, totalSize);
			}

			// The click listener reads state at tap time, so a new one per bind stays current.
			updateView.setOnClickListener(new VersionUpdateClickListener(this));
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		int layoutResource = R.layout.prefernce_updateversion;

		View layout = inflater.inflate(layoutResource, parent, false);
		// With a summary the row is taller, so the update view, and the icon when an icon drawable
		// exists, are centred vertically. The -1 is the true value that addRule expects.
		if (!TextUtils.isEmpty(getSummary())) {
			ImageView widgetFrame = (ImageView) layout
					.findViewById(R.id.version_anim_view);
			ViewGroup.LayoutParams layoutParams = widgetFrame.getLayoutParams();
			if (layoutParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layoutParams).addRule(
						RelativeLayout.CENTER_VERTICAL, -1);
			}
			if (iconDrawable != null) {
				ImageView icon = (ImageView) layout
						.findViewById(R.id.icon);
				ViewGroup.LayoutParams iconLayoutParams = icon.getLayoutParams();
				if (iconLayoutParams instanceof RelativeLayout.LayoutParams) {
					((RelativeLayout.LayoutParams) iconLayoutParams)
							.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				}
			}
		}

		// This touch listener starts version checks, and the layout is kept in itemView for
		// handleMessage.
		layout.setOnTouchListener(new VersionUpdateTouchListener(this));
		itemView = layout;
		return layout;
	}

}
