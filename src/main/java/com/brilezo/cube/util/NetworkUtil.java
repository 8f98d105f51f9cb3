/*
 * Network state queries and toggles built on ConnectivityManager and WifiManager. The connectivity
 * and Wi-Fi checks use the public API. Reading and setting mobile data go through reflection on
 * members outside the public API, and when those members are missing the reflective failures are
 * logged and defaults are returned. getConnectivityManager asks the application context for the
 * service.
 */
package com.brilezo.cube.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NetworkUtil {
	/**
	 * Reads ConnectivityManager's private mService field, makes it accessible, and invokes
	 * setMobileDataEnabled(boolean) on the object it holds. The listed reflective exceptions are
	 * caught and printed, so the caller gets no indication of whether the call worked.
	 */
	public static void setMobileDataEnabled(Context context, boolean enabled) {
		try {
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final Class conmanClass = Class.forName(conManager.getClass().getName());
			final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField.get(conManager);
			final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		} catch (final NoSuchFieldException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when a non-null context yields an active network that reports isConnected; any
	 * exception counts as unavailable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isNetworkAvailable = false;

		try {
			if (context != null) {
				final ConnectivityManager connectivity = getConnectivityManager(context);

				if (connectivity != null) {
					final NetworkInfo info = connectivity.getActiveNetworkInfo();

					if ((info != null) && info.isConnected()) {
						isNetworkAvailable = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isNetworkAvailable;
	}

	/**
	 * Checks the state of the Wi-Fi network itself rather than the active network, so the result
	 * is independent of which network is active. A missing manager or missing info gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo networkInfo = null;
		final ConnectivityManager connectivity = getConnectivityManager(context);

		if (connectivity != null) {
			networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}

		final NetworkInfo.State state = (networkInfo != null) ? networkInfo.getState() : null;

		return (state == NetworkInfo.State.CONNECTED);
	}

	/**
	 * Returns true when Wi-Fi is already off; otherwise it returns the result of
	 * setWifiEnabled(false). A missing WifiManager or any exception gives false.
	 */
	public static boolean disableWifi(Context context) {
		boolean success = false;

		try {
			boolean wifiEnabled = true;
			final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			if (wifiManager != null) {
				wifiEnabled = wifiManager.isWifiEnabled();

				if (! wifiEnabled) {
					success = true;
				} else {
					success = wifiManager.setWifiEnabled(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Calls ConnectivityManager.getMobileDataEnabled by reflection and converts the returned value
	 * through its string form, e.g. Boolean.TRUE gives true. Any of the listed reflective failures
	 * leaves the result false.
	 */
	public static boolean isMobileDataEnabled(Context context) {
		boolean mobileDataEnabled = false;

		try {
			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final Class cmClass = Class.forName("android.net.ConnectivityManager");
			final Method method = cmClass.getMethod("getMobileDataEnabled");
			final Object obj = method.invoke(cm);
			mobileDataEnabled = Boolean.valueOf(obj.toString());
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		}

		return mobileDataEnabled;
	}

	/**
	 * Asks the application context for the service, the same way disableWifi does for WifiManager.
	 */
	private static ConnectivityManager getConnectivityManager(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return conn;
	}
}
