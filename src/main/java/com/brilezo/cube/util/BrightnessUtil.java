/*
 * Reads the system screen brightness settings: whether automatic brightness mode is on, and the
 * current brightness level.
 */
package com.brilezo.cube.util;

import android.content.Context;
import android.provider.Settings;

public final class BrightnessUtil {
	public static boolean isAutoBrightness(final Context aContext) {
		boolean automicBrightness = false;
		try {
			// True only when the mode setting exists and equals the automatic constant; a missing
			// setting logs the exception and gives false.
			automicBrightness = Settings.System.getInt(aContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		return automicBrightness;
	}

	public static int getScreenBrightness(final Context aContext) {
		// 255 is returned when the brightness setting is not found.
		int curBrightnessValue = 255;

		try {
			curBrightnessValue = android.provider.Settings.System.getInt(aContext.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {

		}

		return curBrightnessValue;
	}
}
