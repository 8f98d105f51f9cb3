/*
 * Shows the help screen as a full-window GL surface, after first recording the application context
 * and display size in the shared AppState and running ROM detection. It registers a receiver for
 * the end-help broadcast action so another component can close the screen, and it unregisters that
 * receiver on destroy. The back key is consumed on key down and finishes the activity on key up.
 * Pause and resume are forwarded to the surface view so its rendering stops and restarts with the
 * activity.
 */
package com.brilezo.cube.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.brilezo.app.AppState;
import com.brilezo.cube.render2.HelpSurfaceView;

public class HelpActivity extends Activity{
	
	private HelpSurfaceView glView = null;
	BroadcastReceiver endHelpReceiver = new HelpEndReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features have to be requested before setContentView, which is called further down
		// in this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		AppState.appContext = getApplicationContext();
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Width and height are stored as the display reports them, not sorted into shorter and
		// longer side, before updateScale reads them.
		AppState.minScreenSide = dm.widthPixels;  
		AppState.maxScreenSide = dm.heightPixels;
		AppState.updateScale();
		
		RomDetector.detect(Build.MANUFACTURER, Build.MODEL);
		
		IntentFilter endHelpFilter = new IntentFilter("com.brilezo.cube.end_help_activity");
		registerReceiver(endHelpReceiver, endHelpFilter);
		
		glView = new HelpSurfaceView(this);
		setContentView(glView);
		glView.requestFocus();
		glView.setFocusableInTouchMode(true);
		// Frames are drawn only when a render is requested, not continuously.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		Log.d("Cube.Help", "**** HelpActivity oncreate myPid :" 
				+ android.os.Process.myPid());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	        try {
		        if (glView != null) {
		        	glView = null;
		        }
		        // The receiver registered in onCreate is released here; the catch also absorbs the
		        // exception unregisterReceiver throws for a receiver that is not registered.
		        unregisterReceiver(endHelpReceiver);
				endHelpReceiver = null;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
		// The press is consumed here so the back action runs only on key up, where finish is
		// called.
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
	protected void onPause() {
		super.onPause();
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}
	
}
