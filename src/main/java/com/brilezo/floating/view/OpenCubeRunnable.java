/*
 * Opens CubeActivity from the application context and records an "F5" analytics event whose id is
 * "2" when the left handle triggered it and "1" otherwise. FLAG_ACTIVITY_NEW_TASK is needed
 * because the start comes from a non-activity context. Any failure is printed and swallowed.
 */
package com.brilezo.floating.view;

import android.content.Intent;

import com.brilezo.cube.CubeActivity;
import com.telmerex.statistics.TelmerexAgent;

final class OpenCubeRunnable implements Runnable {
	/**
	 * Holds the isLeft value passed by onNearEnd and picks the event id.
	 */
	final boolean autoStart;
	final FloatService service;
	
	OpenCubeRunnable(FloatService service, boolean isLeft) {
		this.service = service;this.autoStart = isLeft;
	}
	
	@Override
	public final void run() {
		try {
			Intent intent = new Intent(service.getApplicationContext(), CubeActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        service.getApplicationContext().startActivity(intent);
	        //F5事件统计
	        String eventId = autoStart ? "2" : "1";
	        TelmerexAgent.getInstance().onEvent("F5", eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
