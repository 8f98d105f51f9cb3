package com.brilezo.cube.util;

import com.brilezo.lock.task.TaskCallback;

final class LogCleanupCallback implements TaskCallback {
	@Override
	public final void run() {
		try {
			// Old logs are deleted only while external storage is mounted.
			if (AppUtil.isSdCardMounted()) {
				LogUtil.saveLogs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
