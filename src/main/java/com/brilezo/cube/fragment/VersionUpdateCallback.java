/*
 * Runs the version check for the update preference on a worker thread and handles the reply. run()
 * sends the request with this object as its listener. onSuccess saves the reply in
 * VersionDownCache, fills in the owner's size and file name, shows a toast, and moves state to 2
 * (update available) or back to 0. Every failure path resets state to 0 and posts message 10001,
 * so the owner's handler redraws the view and icon background on its own thread.
 */
package com.brilezo.cube.fragment;

import com.brilezo.cube.activate.RequestSender;
import com.brilezo.cube.animation.VersionDownCache;
import com.brilezo.cube.net.ResponseListener;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.util.ToastUtil;
import com.telmerex.androidcube.R;
import com.telmerex.cube.dtd.result.UpdateVersionResult;

/**
 * Callback from network
 */
final class VersionUpdateCallback implements ResponseListener,
		Runnable {
	final VersionUpdatePrefernce owner;

	VersionUpdateCallback(VersionUpdatePrefernce preference) {
		owner = preference;
	}

	@Override
	public final void onError(Exception ex) {
		// A failed request returns the row to idle, and the handler message refreshes the view.
		owner.state = 0;
		owner.handler.sendEmptyMessage(10001);
	}

	@Override
	public final void onSuccess(Object message) {
		try {
			owner.updateView.startRotation();
			if (message instanceof UpdateVersionResult) {
				UpdateVersionResult result = (UpdateVersionResult) message;
				VersionDownCache downloadCache = new VersionDownCache(
						owner.getContext());
				downloadCache.setVersionName(result.getVersionName());
				downloadCache.setInstruction(result.getInstruction());
				// A server version that differs from the cached one invalidates any earlier
				// partial download, so the cache is reset and its stored download phase goes back
				// to 0.
				if (result.getVersionNumber() != downloadCache
						.getServerVersion()) {
					downloadCache.resetDownload();

					downloadCache.setServerVersion(result.getVersionNumber());
					downloadCache.setVersion(0);
				}

				downloadCache.setDownUrl(result.getDownUrl());
				downloadCache.setTotalSize(result.getFileSize());
				downloadCache.setAutoUpdate(result.isNeedUpdate());
				downloadCache.setWifiOnly(result.isForceUpdate());
				downloadCache.release();

				// Sizes start from zero for the new file, and the progress bar reads them later.
				owner.totalSize = result.getFileSize();
				owner.downloadedSize = 0;
				String downUrl = result.getDownUrl();
				// For example, a URL ending in "a/b/cube.apk" gives fileName "cube.apk". A URL
				// with no slash past index 0 leaves fileName unchanged.
				if (downUrl != null && downUrl.lastIndexOf("/") > 0) {
					owner.fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
				}

				boolean updateVersion = result.isNeedUpdate();
				int versionCode = AppUtil.getVersionCode(owner.getContext());
				// Only a server version number strictly above the installed version code counts as
				// an update. For example, 105 against 104 gives true, and 104 against 104 gives
				// false.
				updateVersion = result.getVersionNumber() > versionCode;
				if (updateVersion) {
					String tip = String
							.format(owner
									.getContext()
									.getString(
											R.string.verion_update_tip),
									result.getVersionName());
					ToastUtil.showToast(owner.getContext(), tip);
				} else {
					ToastUtil.showToast(owner.getContext(),
							R.string.verion_nonupdate_tip);
				}
				try {
					// Pauses this thread for 250 ms between showing the toast and changing the
					// state.
					Thread.sleep(250);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// State 2 makes the next tap on the update view start the download. Idle also
				// needs message 10001 so the icon background is restored.
				if (updateVersion) { // tag this application has update version
					owner.state = 2;
					owner.updateView.setState(owner.state);
				} else {
					owner.state = 0;
					owner.updateView.setState(owner.state);
					owner.handler
							.sendEmptyMessage(10001);
				}
			} else {
				owner.state = 0;
				owner.updateView.setState(owner.state);
				owner.handler.sendEmptyMessage(10001);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The inner try keeps a failure during the reset, such as an unbound updateView, from
			// escaping the callback.
			try {
				owner.state = 0;
				owner.updateView.setState(owner.state);
				owner.handler.sendEmptyMessage(10001);
			} catch (Exception e2) {
			}
		}
	}

	@Override
	public final void onProgress(Object progress) {
		// A progress report from the check is handled like an error: the row goes back to idle and
		// is redrawn.
		owner.state = 0;
		owner.handler.sendEmptyMessage(10001);
	}

	@Override
	public final void run() {
		try {
			// Sends the installed version code as a decimal string, plus an integer parsed from a
			// slice of a fixed constant. Any parse or request exception ends in the catch below.
			RequestSender.checkVersion(this, AppUtil.getVersionCode(owner
					.getContext()) + "", String.valueOf(Integer.parseInt("2300101XXSPID^^^^VC,00"
					.substring(1, "2300101XXSPID^^^^VC,00".indexOf("X")))), UpdateVersionResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			owner.state = 0;
			owner.handler.sendEmptyMessage(10001);
		}
	}
}
