/*
 * Installs CrashHandler once when the application process starts, so uncaught errors from any
 * activity are reported.
 */
package com.brilezo.cube;

import android.app.Application;

public class CubeApplication extends Application {
	CrashHandler crashHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		crashHandler = new CrashHandler(getApplicationContext());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
