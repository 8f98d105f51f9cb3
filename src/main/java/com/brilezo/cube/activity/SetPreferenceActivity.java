/*
 * Runs a settings screen built from the preferences XML, adapting which groups stay visible to the
 * flag value RomDetector reports, and copies changed values into an RmsStore named
 * "cube@set_prefernce". onCreate stores the display size in AppState, runs detection, wires the
 * change and click listeners and removes groups that do not apply. While the screen is resumed,
 * CubeManager callbacks are disabled, its widget is shown and FloatService sends a hide broadcast.
 * On pause, callbacks are re-enabled, the widget is refreshed, and if cube_enable changed, the
 * float service is started or a stop broadcast is sent. Clicks on the float and ground-run entries
 * open a guide for the detected flag.
 */
package com.brilezo.cube.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.cube.R;
import com.brilezo.cube.activate.CubeManager;
import com.brilezo.cube.animation.RmsStore;
import com.brilezo.cube.fragment.IconOptionPrefernceScreen;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.util.PermissionUtils;
import com.brilezo.floating.view.FloatService;

public class SetPreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener 
{
	/**
	 * Set by either change listener when cube_enable changes, then read and reset in onPause, so
	 * the start or stop happens once per visit.
	 */
	private boolean enableChanged;
	
	/**
	 * Feeds the ground-run entry's title argument from the model_name array, picking the index
	 * from the ROM flag. For example, flag 131072 gives index 5, so the title becomes
	 * model_name[5] when the array has at least six entries.
	 */
	private void updateGroundRunPreference() {
		final Preference groundRunViewPref = findPreference("cube_show_groundrun_view");
		if (groundRunViewPref != null && groundRunViewPref instanceof IconOptionPrefernceScreen) {
			IconOptionPrefernceScreen optionPrefScreen = (IconOptionPrefernceScreen) groundRunViewPref;
			String summaryTitle = null;
			int ret = RomDetector.getRomFlags();
			// These six flags match the ones onCreate checks; for each of them, onPreferenceClick
			// opens a guide page.
			if (786432 == RomDetector.getRomFlags()
					|| 458752 == RomDetector.getRomFlags()
					|| 589824 == RomDetector.getRomFlags()
					|| 65536 == RomDetector.getRomFlags()
					|| 131072 == RomDetector.getRomFlags()
					|| 851968 == RomDetector.getRomFlags()) {
				setClickListener("cube_show_groundrun_view");
			}
			
			// index into the ground-run background name array
			int groundRunBg = -1;
			switch(ret) {
				case 65536:
					groundRunBg = 3;
					break;
				case 131072:
					groundRunBg = 5;
					break;
				case 458752:
					groundRunBg = 0;
					break;
				case 524288:
					groundRunBg = 1;
					break;
				case 589824:
					groundRunBg = 2;
					break;
				case 786432:
					groundRunBg = 6;
					break;
				case 851968:
					groundRunBg = 4;
					 break;
			}
			
			// A flag missing from the switch leaves the index at -1, and an index past the array
			// end also leaves summaryTitle null; in both cases null is passed to setTitleArg.
			if (groundRunBg >= 0) {
				String[] mBgNames = getResources().getStringArray(R.array.model_name);
				int mBgCount = mBgNames.length;
				if (groundRunBg < mBgCount) {
					summaryTitle = mBgNames[groundRunBg];
				}
			}
			
			optionPrefScreen.setTitleArg(summaryTitle);
		}
	}

	private void removePreferenceGroup(String key) {
		final Preference pref = findPreference(key);
		// Keys that are missing or that are not groups are ignored; a matching group is emptied
		// and then removed from the root screen.
		if (pref instanceof PreferenceGroup) {
			PreferenceGroup group = (PreferenceGroup) pref;
			group.removeAll();
			getPreferenceScreen().removePreference(group);
		}
	}

	private void setChangeListener(String key) {
		final Preference pref = findPreference(key);
		if (pref != null) {
			pref.setOnPreferenceChangeListener(this);
		}
	}
	
	private void setClickListener(String key) {
		final Preference pref = findPreference(key);
		if (pref != null) {
			pref.setOnPreferenceClickListener(this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before super.onCreate creates the content; the
		// returned result decides below whether the custom title bar is set up.
		boolean mActionBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sorted so that minScreenSide holds the shorter side in either orientation; for example,
		// a 1920x1080 landscape display stores 1080 and 1920.
		AppState.minScreenSide = Math.min(dm.widthPixels, dm.heightPixels);
		AppState.maxScreenSide = Math.max(dm.widthPixels, dm.heightPixels);
		AppState.updateScale();
		if (AppState.appContext == null) {
			AppState.appContext = getApplicationContext();
		}
		
		if (mActionBar) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.prefernce_head);
	        TextView tv = (TextView)getWindow().findViewById(android.R.attr.theme);
	        tv.setText(R.string.app_set_title);
	        float tsize = tv.getTextSize();
	        Log.d("Cube", "checkDevice tsize :" + tsize);
	        // A pixel size below 5 is treated as unusable and replaced by 18 times AppState.scale.
	        if (tsize < 5) {
	        	tv.setTextSize(18 * AppState.scale);
	        }
	        
	        ImageButton back_btn = (ImageButton) getWindow().findViewById(R.id.btnback);
	        back_btn.setVisibility(View.VISIBLE);
	        back_btn.setOnClickListener(new SetPreferenceCloseListener(SetPreferenceActivity.this));
		}
		
		final String tag = "Cube";
		final String brand = Build.MANUFACTURER;
		final String mode = Build.MODEL;
		Log.d(tag, "checkDevice brand :" + brand);
		Log.d(tag, "checkDevice mode :" + mode);
		Log.d(tag, "checkDevice sw :" + AppState.minScreenSide);
		Log.d(tag, "checkDevice ht :" + AppState.maxScreenSide);
		
		// Detection has to run before the getRomFlags checks below.
		RomDetector.detect(brand, mode);
		
		setChangeListener("cube_enable");
		setChangeListener("cube_float_show_mode");
		
		// Only this flag keeps both the float-view and ground-run groups. Any other flag loses the
		// float-view group and keeps ground-run only for the six flags also listed in
		// updateGroundRunPreference.
		if (524288 == RomDetector.getRomFlags()) {
			setClickListener("cube_show_float_view");
			setClickListener("cube_show_groundrun_view");
			updateGroundRunPreference();
		} else {
			removePreferenceGroup("cube_group_float_view");
			if (786432 != RomDetector.getRomFlags()
					&& 458752 != RomDetector.getRomFlags()
					&& 589824 != RomDetector.getRomFlags()
					&& 65536 != RomDetector.getRomFlags()
					&& 131072 != RomDetector.getRomFlags()
					&& 851968 != RomDetector.getRomFlags()) {
				removePreferenceGroup("cube_group_groundrun_view");
			} else {
				setClickListener("cube_show_groundrun_view");
				updateGroundRunPreference();
			}
		}
		
		removePreferenceGroup("cube_email_contact_category");

		// Colors with alpha 0 make the list background, cache hint and selector transparent.
		getListView().setBackgroundDrawable(new ColorDrawable(0x00dcdcdc));
		getListView().setCacheColorHint(Color.parseColor("#00000000"));
		getListView().setDivider(null);
		getListView().setSelector(new ColorDrawable(0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CubeManager.clearListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down, and finish runs on key up.
		boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	ret = true;
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
        	ret = true;
        } else {
        	ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

	@Override
	public void onPause() {
		// Unregistered before super.onPause so no change callbacks arrive while paused; this pairs
		// with the registration in onResume.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();

		if (enableChanged) {
			enableChanged = false;
			// The store is reopened to read the value saved by a change listener, with true as the
			// default when none was saved.
			RmsStore rms = new RmsStore(getApplicationContext(), "cube@set_prefernce");
			boolean enable = rms.getBoolean("cube_enable", true);
			rms.clear();
			if (enable) {
				Intent enableCube = new Intent(getApplicationContext(), FloatService.class);
				getApplicationContext().startService(enableCube);
			} else {
				Intent disableCube = new Intent("com.brilezo.cube.stop_cube_run");
				getApplicationContext().sendBroadcast(disableCube);
			}
		}

		// Undoes the callback suppression applied in onResume.
		if (CubeManager.isActive()) {
			CubeManager.setCallbacksEnabled(true);
		}
		CubeManager.refreshWidget();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		Log.d("Cube.Prefernce", "onPreferenceChange key : " + key + ", " + newValue);
		RmsStore rms = new RmsStore(getApplicationContext(), "cube@set_prefernce");
		if (newValue instanceof Boolean) {
			rms.putBoolean(key, ((Boolean) newValue).booleanValue());
		} else if (newValue instanceof String) {
			rms.putString(key, (String) newValue);
		} else if (newValue instanceof Integer) {
			rms.putInt(key, ((Integer) newValue).intValue());
		} else if (newValue instanceof Long) {
			rms.putLong(key, ((Long) newValue).longValue());
		}
		rms.clear();
		if (key.equals("cube_enable")) {
			enableChanged = true;
		} else if (key.equals("cube_float_show_mode")) {
			Intent intent = new Intent("com.brilezo.cube.float_view_show_mode_change");
			// For this key the value must be a String, or the cast throws.
			intent.putExtra("mode", (String)newValue);
			sendBroadcast(intent);
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("cube_show_float_view")) {
			if (524288 == RomDetector.getRomFlags()) {
				PermissionUtils.openPermissionSettings(this, getPackageName());
				Intent intent = new Intent(this, FloatGuidActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("src", R.drawable.guid_floatview);
				startActivity(intent);
			}
		} else if ("cube_show_groundrun_view".equals(preference.getKey())) {
			// Each of the six flags opens its own guide page. Any other flag, including 524288,
			// opens permission settings and the guide activity with the ground-run image.
			switch(RomDetector.getRomFlags()) {
				case 65536:
					AppUtil.openUrl(getApplicationContext(), "http://guide.example/groundrun/1");
					break;
				case 131072:
					AppUtil.openUrl(getApplicationContext(), "http://guide.example/groundrun/2");
					break;
				case 458752:
					AppUtil.openUrl(getApplicationContext(), "http://guide.example/groundrun/3");
					break;
				case 589824:
					AppUtil.openUrl(getApplicationContext(), "http://guide.example/groundrun/4");
					break;
				case 786432:
					AppUtil.openUrl(getApplicationContext(), "http://guide.example/groundrun/5");
					break;
				case 851968:
					AppUtil.openUrl(getApplicationContext(), "http://guide.example/groundrun/6");
					break;
				default:
					PermissionUtils.openPermissionSettings(this, getPackageName());
					Intent intent = new Intent(this, FloatGuidActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("src", R.drawable.show_groundrun);
					startActivity(intent);
					break;
			}
		}
		// Returning false leaves the click unhandled, so the preference's default click behavior
		// still runs.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so changes are observed only while the screen is
		// resumed.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		if (CubeManager.isActive()) {
			CubeManager.setCallbacksEnabled(false);
		}
		
		CubeManager.showWidget();
		FloatService.sendHideBroadcast(getApplicationContext());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.d("Cube.Prefernce", "key : " + key);
		// Mirrors onPreferenceChange for cube_enable, so changes that arrive through shared
		// preferences also reach the store and trigger the start or stop in onPause.
		if (key.equals("cube_enable")) {
			enableChanged = true;
			RmsStore rms = new RmsStore(getApplicationContext(), "cube@set_prefernce");
			rms.putBoolean(key, sharedPreferences.getBoolean(key, true));
			rms.clear();
		}
	}
}
