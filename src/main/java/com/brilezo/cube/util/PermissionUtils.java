/*
 * Opens the system settings page of a given package.
 */
package com.brilezo.cube.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionUtils {
	/**
	 * Opens the system's details page of the package.
	 */
	public static void openPermissionSettings(Context context, String packageName) {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
			// NEW_TASK lets a context that is not an activity, such as the application or a
			// service, start the page.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
