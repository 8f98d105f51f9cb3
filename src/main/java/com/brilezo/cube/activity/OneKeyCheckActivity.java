/*
 * Checks whether a companion lock package is installed and at which version code, then takes one
 * of three paths. When the package is absent, it shows an install dialog. When its version code is
 * below 7, it launches the package's uninstall screen and copies the bundled apk from assets to
 * external storage to install it. Otherwise it either offers an uninstall dialog, when opened from
 * settings with the package's device admin active, or launches the package's start activity. Every
 * path except the two dialog paths finishes the activity at once.
 */
package com.brilezo.cube.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.brilezo.cube.R;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.util.DialogUtil;
import com.brilezo.cube.util.ToastUtil;

import java.io.File;

public class OneKeyCheckActivity extends Activity {
	/**
	 * Stays true when the intent has no extras or lacks the key; it is forwarded to the started
	 * activity as the "fromapp" extra.
	 */
	private boolean fromApp = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		boolean isSetting = false;
		// getExtras returns null when nothing was attached, so both flags then keep their
		// defaults.
		if(it.getExtras()!=null){
			isSetting = it.getExtras().getBoolean("isSetting");
			fromApp = it.getExtras().getBoolean("fromApp",true);
		}
		
		PackageInfo info = AppUtil.getPackageInfo(getApplicationContext(), "com.brilezo.dockonelock");
		if(info==null){
			//install oneKeyLock
			DialogUtil.showDialog(OneKeyCheckActivity.this, getString(R.string.agreetitle),
					getString(R.string.agree), getString(R.string.confirm), getString(R.string.cancel),
					new OneKeyInstallListener(OneKeyCheckActivity.this));
		}
		else if( 7 > info.versionCode ){
			
			//outdated: uninstall and reinstall the bundled apk
			if(AppUtil.isSdCardMounted()) {
				
				Intent unInIt = new Intent();
		        unInIt.setAction(Intent.ACTION_MAIN);
		        // NEW_TASK is required to start an activity of another package from here, and
		        // CLEAR_TASK makes it start in a fresh task.
		        unInIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        ComponentName cn = new ComponentName("com.brilezo.dockonelock","com.brilezo.dockonelock.UnInstallActivity");
		        unInIt.setComponent(cn);
		        // startActivity returns without waiting, so the copy and the install request below
		        // run while the uninstall screen is opening.
		        startActivity(unInIt);
				
				File dir = AppUtil.getOrCreateDir("/AndroidCube/Down/");
				if(!dir.exists()) {
					dir.mkdirs();
				}

				File target = new File(dir, "onelock.apk");
				if(target.exists()) {
					target.delete();
				}
				
		        Context appContext = getApplicationContext();
		        boolean suc = AppUtil.copyAssetToSdCard("apk/DockOneLock.apk", target.getAbsolutePath(), appContext);
				if(!suc) {
					ToastUtil.showToast(OneKeyCheckActivity.this, R.string.onelockcopyfail);
				} else {
					// The install is requested only when the copy reported success and the file is
					// actually present.
					if(target.exists()) {
						AppUtil.installApk(target, appContext);
					}
				}
		        
			}
			// Reached whether or not external storage was mounted; when it is not mounted, nothing
			// is copied.
			this.finish();
		}else{
			//set device manage
			if(isSetting){
				ComponentName deviceAdmin = new ComponentName("com.brilezo.dockonelock","com.brilezo.dockonelock.DeviceAdmin");
				DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
				boolean isActive = dpm.isAdminActive(deviceAdmin);
				// Uninstall is offered only when opened from settings and the admin component is
				// active; returning early keeps this activity open behind the dialog.
				if(isActive){
					DialogUtil.showDialog(OneKeyCheckActivity.this, getString(R.string.agreetitle),
							getString(R.string.uninstallagree), getString(R.string.confirm), getString(R.string.cancel),
							new OneKeyUninstallListener(OneKeyCheckActivity.this));
					return;
				}
			}
			
			//start onekeylock service
			try{
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				intent.putExtra("fromapp", fromApp);
				intent.putExtra("reason", "reactive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ComponentName cn = new ComponentName("com.brilezo.dockonelock","com.brilezo.dockonelock.StartMainActivity");
				intent.setComponent(cn);
				startActivity(intent);
			}catch(SecurityException se){}
			this.finish();
		}
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
