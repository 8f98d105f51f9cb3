/*
 * Reads and writes the global airplane-mode setting, where any non-zero value means on.
 */
package com.brilezo.cube.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class AirplaneModeUtil {
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Writes the setting and tells the system about it.
	 */
	public static void setAirplaneMode(Context context, boolean enabled) {
		// Writing Settings.Global needs WRITE_SECURE_SETTINGS; without it putInt throws
		// SecurityException and the broadcast is never sent.
		Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// The "state" extra carries the new value for receivers of the action.
		intent.putExtra("state", enabled);
		context.sendBroadcast(intent);
	}
}
