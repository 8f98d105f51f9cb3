/*
 * Receiver owned by the help activity that reacts only to the end-help action. It brings
 * CubeActivity forward, switches RmsSettings on if it was off, releases those settings and
 * finishes the help activity.
 */
package com.brilezo.cube.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.cube.CubeActivity;
import com.brilezo.cube.animation.RmsSettings;

final class HelpEndReceiver extends BroadcastReceiver {
	final HelpActivity activity;

	HelpEndReceiver(HelpActivity helpActivity) {
		this.activity = helpActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("com.brilezo.cube.end_help_activity".equals(intent.getAction())) {
			Intent cubeIntent = new Intent();
			cubeIntent.setClass(this.activity, CubeActivity.class);
			// CLEAR_TOP removes activities above an existing CubeActivity instead of stacking
			// another copy.
			cubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.activity.startActivity(cubeIntent);
			RmsSettings settings = new RmsSettings(this.activity.getApplicationContext());
			boolean enabled = settings.isEnabled();
			if (!enabled)
				settings.enable();
			// release runs whether or not enable was needed.
			settings.release();
			this.activity.finish();
		}
	}
}
