/*
 * Posted to the service's handler to build both handles; sideMode is read when it runs, not when
 * it is posted.
 */
package com.brilezo.floating.view;

final class ShowFloatRunnable implements Runnable {
	final FloatService service;
	
	ShowFloatRunnable(FloatService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		service.createFloatViews(FloatService.sideMode);
	}
}
