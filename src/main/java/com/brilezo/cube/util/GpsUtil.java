/*
 * Reports whether the GPS location provider is enabled.
 */
package com.brilezo.cube.util;

import android.content.Context;
import android.location.LocationManager;

public final class GpsUtil {
	/**
	 * Whether the GPS location provider is on.
	 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager counts as disabled instead of throwing.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
