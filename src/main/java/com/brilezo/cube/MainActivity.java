/*
 * Runs once at launch to set up shared state, then leaves. It stores the app context and the
 * screen's short and long sides in AppState, and passes the device make and model to RomDetector.
 * It opens the help screen when the RmsSettings flag is not enabled, and the preference screen
 * otherwise. It then starts StartupTask on a background thread and finishes itself at the end of
 * onCreate.
 */
package com.brilezo.cube;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.brilezo.app.AppState;
import com.brilezo.cube.activity.HelpActivity;
import com.brilezo.cube.activity.RomDetector;
import com.brilezo.cube.activity.SetPreferenceActivity;
import com.brilezo.cube.animation.RmsSettings;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppState.appContext = getApplicationContext();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The short side is stored as the minimum and the long side as the maximum, in either
		// orientation.
		AppState.minScreenSide = Math.min(dm.widthPixels, dm.heightPixels);
		AppState.maxScreenSide = Math.max(dm.widthPixels, dm.heightPixels);
		AppState.updateScale();
		RomDetector.detect(Build.MANUFACTURER, Build.MODEL);

		boolean showHelp = false;
		RmsSettings settings = new RmsSettings(getApplicationContext());
		showHelp = !settings.isEnabled();
		settings.release();
		// With readAgain false, the defaults from the preferences XML are applied only the first
		// time, so later launches keep the user's values.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		Intent intent = null;
		if (showHelp) {
			intent = new Intent(getApplicationContext(), HelpActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), SetPreferenceActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		try {
			new Thread(new StartupTask(this)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
