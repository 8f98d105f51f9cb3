/*
 * Static helpers for an Android app: reading package info for the app itself and for other
 * packages, launching, installing and opening things through intents, copying assets and creating
 * directories under external storage, building device and SIM identifier strings, and finding
 * resource ids by name through reflection. Most methods catch their exceptions and return a
 * fallback value (0, null, an empty string or false) instead of throwing. getVersionCode and
 * getVersionName share getOwnPackageInfo, getDeviceId combines getImei and getMacAddress, and
 * copyAssetToSdCard relies on isSdCardMounted. A path not already under the external storage root
 * is appended to that root as a string.
 */
package com.brilezo.cube.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brilezo.app.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

public final class AppUtil {
	/**
	 * Returns the versionCode of the running app's own package, or 0 when its PackageInfo cannot
	 * be read.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		PackageInfo pi = getOwnPackageInfo(context);

		if (pi != null) {
			versionCode = pi.versionCode;
		}

		return versionCode;
	}

	/**
	 * Looks up any installed package by name with no extra flags; an unknown name or any other
	 * failure yields null rather than an exception.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo pi = null;

		try {
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
		}

		return pi;
	}

	/**
	 * Resolves a package's display label through the shared AppState.appContext, so it needs no
	 * Context argument; an unknown package logs the stack trace and returns an empty string.
	 */
	public static String getAppLabel(String aPackageName) {
		String appName = "";

		try {
			PackageInfo packageInfo = AppState.appContext.getPackageManager().getPackageInfo(aPackageName, 0);
			appName = (packageInfo.applicationInfo.loadLabel(AppState.appContext.getPackageManager())).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	/**
	 * Asks the system to open the file with the package-archive MIME type. FLAG_ACTIVITY_NEW_TASK
	 * lets a non-Activity context start it, and any failure to start is dropped silently.
	 */
	public static void installApk(File apkFile, Context context) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public static boolean isSdCardMounted() {
		boolean mounted = false;

		try {
			mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mounted;
	}

	public static boolean copyAssetToSdCard(String apkName, String desAssetFile, Context context) {
		boolean success = false;

		// Copying happens only when external storage is mounted and the target contains a dot,
		// taken as a file extension; otherwise false is returned and the file system is left
		// untouched.
		if (isSdCardMounted() && desAssetFile.contains(".")) {
			// A target already under the storage root is used as is; any other target is appended
			// to the root with no separator added, so a relative target must begin with "/", e.g.
			// "/Cube/a.apk".
			String root = "" + Environment.getExternalStorageDirectory();
			File file = new File(desAssetFile.startsWith(root) ? desAssetFile : root + desAssetFile);

			// Missing parent directories are created first because FileOutputStream does not
			// create them.
			if (! file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			try {
				AssetManager assetManager = context.getAssets();
				InputStream config = assetManager.open(apkName);
				byte[] buffer = new byte[512];
				int len = 0;

				FileOutputStream out = new FileOutputStream(file);

				// Copies the asset in 512-byte chunks until read returns -1 at the end of the
				// stream.
				while ((len = config.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}

				config.close();
				out.flush();
				// sync forces the bytes to the storage device before success is reported.
				out.getFD().sync();
				out.close();
				// success is set only after every step above has completed; any exception leaves
				// it false.
				success = true;
			} catch (Exception e) {
			}
		}

		return success;
	}

	/**
	 * Resolves dirPath under external storage the same way as copyAssetToSdCard and tries to make
	 * it exist. The File is returned even if creation failed, so callers cannot assume the
	 * directory exists.
	 */
	public static File getOrCreateDir(String dirPath) {
		String appPath = "" + Environment.getExternalStorageDirectory();

		if (dirPath.startsWith(appPath)) {
			appPath = dirPath;
		} else {
			appPath = Environment.getExternalStorageDirectory() + dirPath;
		}

		File file = new File(appPath);

		try {
			if (! (file.exists())) {
				// A failed mkdirs is retried once after 100 ms, and the result of the second
				// attempt is not checked.
				if (! file.mkdirs()) {
					Thread.sleep(100);
					file.mkdirs();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * Builds "MANUFACTURER_MODEL" from the Build constants, e.g. maker M and model X1 give "M_X1".
	 */
	public static String getDeviceModel() {
		String deviceModel = "";

		try {
			deviceModel = Build.MANUFACTURER + "";
			deviceModel += "_" + Build.MODEL;
		} catch (Exception e) {
		}

		return deviceModel;
	}

	/**
	 * Returns the own package's versionName, or null when its PackageInfo is unavailable.
	 */
	public static String getVersionName(Context aContext) {
		String versionName = null;
		PackageInfo pi = getOwnPackageInfo(aContext);

		if (pi != null) {
			versionName = pi.versionName;
		}

		return versionName;
	}

	/**
	 * Does nothing for a null or empty url; otherwise it opens the url with ACTION_VIEW in a new
	 * task. A failure to start the activity is not caught here.
	 */
	public static void openUrl(Context ctx, String url) {
		if (! TextUtils.isEmpty(url)) {
			Intent mIntent = new Intent();
			mIntent.setAction(Intent.ACTION_VIEW);
			Uri contentUrl = Uri.parse(url);
			mIntent.setData(contentUrl);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(mIntent);
		}
	}

	/**
	 * Joins the Android ID, IMEI and MAC address as "androidId_imei_mac". Each missing part
	 * becomes an empty string, so both underscores are always present.
	 */
	public static String getDeviceId(Context context) {
		String androidId = "";

		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}

		if (androidId == null) {
			androidId = "";
		}

		String imei = getImei(context);

		if (imei == null) {
			imei = "";
		}

		// An IMEI equal to the Android ID is dropped so the same value does not appear twice; this
		// also applies when both are empty.
		if (imei.equals(androidId)) {
			imei = "";
		}

		String macAddress = null;

		// The MAC address is read only when one of the first two parts is empty. E.g. Android ID
		// "abc" with no IMEI gives "abc__" followed by the MAC, while "abc" with IMEI "123" gives
		// "abc_123_".
		if (TextUtils.isEmpty(androidId) || TextUtils.isEmpty(imei)) {
			macAddress = getMacAddress(context);
		}

		if (macAddress == null) {
			macAddress = "";
		}

		return androidId + "_" + imei + "_" + macAddress;
	}

	/**
	 * Starts the launcher activity of an installed package: the package must be found first, then
	 * the first LAUNCHER activity returned for it is started in a new task.
	 */
	public static void launchApp(Context context, String packageName) {
		PackageManager manager = null;
		PackageInfo packageInfo = null;

		try {
			manager = context.getPackageManager();

			try {
				packageInfo = manager.getPackageInfo(packageName, 0);
			} catch (Exception e) {
			}

			if (packageInfo != null) {
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(packageInfo.packageName);
				List<ResolveInfo> apps = manager.queryIntentActivities(resolveIntent, 0);
				// If the package has no launcher activity, next() throws NoSuchElementException;
				// the outer catch only logs it, and nothing is started.
				ResolveInfo ri = apps.iterator().next();

				if (ri != null) {
					String pn = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ComponentName cn = new ComponentName(pn, className);
					intent.setComponent(cn);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the static int field named drawableName from the R$drawable class under the context's
	 * package name. The argument passed to getInt is ignored for a static field, and an unknown
	 * name logs the exception and returns 0.
	 */
	public static final int getDrawableId(Context context, String drawableName) {
		int getWay = 0;

		try {
			Class c = Class.forName(context.getPackageName() + ".R$drawable");
			Field field = c.getField(drawableName);
			getWay = field.getInt(drawableName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return getWay;
	}

	/**
	 * Returns "simSerial_imsi" with each missing part as an empty string, cut to at most 61
	 * characters; any exception yields an empty string.
	 */
	public static String getSimInfo(Context context) {
		String simInfo = "";

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simSerialNumber = tm.getSimSerialNumber();
			String imsi = tm.getSubscriberId();

			if (simSerialNumber == null) {
				simSerialNumber = "";
			}

			if (imsi == null) {
				imsi = "";
			}

			simInfo = simSerialNumber + "_" + imsi;

			if (simInfo.length() > 61) {
				simInfo = simInfo.substring(0, 61);
			}
		} catch (Exception e) {
			e.printStackTrace();
			simInfo = "";
		}

		return simInfo;
	}

	/**
	 * Uses the same reflective lookup as getDrawableId but against R$raw, and returns 0 when the
	 * name is not found.
	 */
	public static final int getRawResId(Context context, String resourceName) {
		int id = 0;

		try {
			Class c = Class.forName(context.getPackageName() + ".R$raw");
			Field field = c.getField(resourceName);
			id = field.getInt(resourceName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Shared by getVersionCode and getVersionName; returns null on any failure.
	 */
	private static PackageInfo getOwnPackageInfo(Context context) {
		String pn;
		PackageInfo pi = null;

		try {
			pn = context.getPackageName();
			pi = context.getPackageManager().getPackageInfo(pn, 0);
		} catch (Exception e) {
		}

		return pi;
	}

	/**
	 * Returns the telephony device id, which may be null; getDeviceId turns null into an empty
	 * string. If the call throws, the initial empty string is returned.
	 */
	private static String getImei(Context context) {
		String imei = "";

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}

		return imei;
	}

	/**
	 * Returns the Wi-Fi MAC address from the current connection info, or an empty string when the
	 * lookup throws; a null result is passed through unchanged.
	 */
	private static String getMacAddress(Context context) {
		String macAddress = "";

		try {
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			macAddress = manager.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}

		return macAddress;
	}
}
