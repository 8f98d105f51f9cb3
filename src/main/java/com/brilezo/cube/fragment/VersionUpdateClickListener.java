/*
 * Handles taps on the update view by advancing the preference's download state. States 2 (start)
 * and 4 (resume) start downloading through CubeManager when the network is up and move to 3. State
 * 3 pauses by releasing CubeManager and moves to 4. State 5 installs the downloaded APK, or, if
 * the file is gone, clears the cached download info and returns to 0. All exceptions are printed
 * and swallowed.
 */
package com.brilezo.cube.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brilezo.cube.activate.CubeManager;
import com.brilezo.cube.animation.VersionDownCache;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.util.NetworkUtil;

import java.io.File;

final class VersionUpdateClickListener implements View.OnClickListener {
	final VersionUpdatePrefernce owner;

	VersionUpdateClickListener(VersionUpdatePrefernce preference) {
		owner = preference;
	}

	@Override
	public final void onClick(View v) {
		try {
			if (owner.state == 2) { // start
				// Without a network the tap does nothing, so the state stays at 2.
				if (NetworkUtil.isNetworkAvailable(owner.getContext())) {
					// CubeManager is initialised only when it is not already active, then given
					// the owner as its widget.
					if (!CubeManager.isActive()) {
						CubeManager.init(owner.getContext());
					}
					CubeManager.setWidget(owner);
					owner.state = 3;
					owner.updateView.setState(owner.state);
					// Progress is redrawn from the owner's last known sizes, so a resumed download
					// shows where it stopped.
					owner.updateView.setProgress(owner.downloadedSize, owner.totalSize);


				}
			} else if (owner.state == 4) { // resume
				if (NetworkUtil.isNetworkAvailable(owner.getContext())) {
					if (!CubeManager.isActive()) {
						CubeManager.init(owner.getContext());
					}

					CubeManager.setWidget(owner);
					owner.state = 3;
					owner.updateView.setState(owner.state);
					owner.updateView.setProgress(owner.downloadedSize, owner.totalSize);
				}
			} else if (owner.state == 5) { // install
				// With no mounted SD card, the tap is ignored and the row stays ready to install.
				if (AppUtil.isSdCardMounted()) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					File parent = AppUtil.getOrCreateDir("/AndroidCube/Down/");
					// The APK is found by the fileName taken from the download URL, in the same
					// directory loadDownloadState checks.
					File apkFile = new File(parent, owner.fileName);
					if (apkFile.exists()) {
						intent.setDataAndType(Uri.fromFile(apkFile),
								"application/vnd.android.package-archive");
						AppUtil.installApk(apkFile, owner.getContext());

						CubeManager.setWidget(owner);
					} else {
						// The file is missing, so the cache's flags, URL, byte count and phase are
						// cleared. loadDownloadState then no longer restores state 5, and the row
						// falls back to idle.
						VersionDownCache downloadCache = new VersionDownCache(owner.getContext());
						downloadCache.setAutoUpdate(false);
						downloadCache.setWifiOnly(false);
						downloadCache.setVersion(0);
						downloadCache.setDownUrl("");
						downloadCache.setDownloadedBytes(0l);

						owner.state = 0;
						owner.updateView.setState(owner.state);
						owner.handler.sendEmptyMessage(10001);
					}
				}
			} else if (owner.state == 3) { // pause
				// CubeManager is released only if it is active. State 4 sends the next tap to the
				// resume branch.
				if (CubeManager.isActive()) {
					CubeManager.release();
				}
				owner.state = 4;
				CubeManager.setWidget(owner);
				owner.updateView.setState(owner.state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
