/*
 * Moves the two existing handle windows after an orientation change. It repeats createFloatViews'
 * size and offset math with the static sideMode, writes the results into the service's existing
 * layout params and applies them through updateViewLayout. It then shows or hides each handle by
 * showMode and publishes the new size to AppState. The handles and params must already exist;
 * otherwise the resulting exception is caught and printed.
 */
package com.brilezo.floating.view;

import android.content.Context;
import android.view.WindowManager;

import com.brilezo.app.AppState;
import com.brilezo.cube.animation.RmsSettings;

final class RelayoutRunnable implements Runnable {
	final FloatService service;
	
	RelayoutRunnable(FloatService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			float w = AppState.scale * 48;
		    if (w > 384) {
		    	w = 384;
		    }
		    float h = w * 2;//高应为宽的2倍
		    WindowManager wm = (WindowManager) service.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		    
		    RmsSettings settings = new RmsSettings(service.getApplicationContext());
		    int leftY = settings.getOffset(true);// leftY in percent
		    int rightY = settings.getOffset(false);// rightY in percent
		    settings.release();
		    
		    // sideMode is read here at run time; handleOrientation sets it before posting this
		    // runnable.
		    leftY = leftY * (FloatService.sideMode == 1 ? AppState.maxScreenSide : AppState.minScreenSide) / 100;
		    // The left handle always sits at x 0, so only its y offset, width and height change.
		    service.leftParams.x = 0;
		    service.leftParams.y = leftY;
		    service.leftParams.width = (int)w;
		    service.leftParams.height = (int)h;
		    wm.updateViewLayout(service.leftView, service.leftParams);
		    service.leftView.resetToEdge();
		    
		    if (service.showMode == 2) {
				service.leftView.hide();
		    } else {
		    	service.leftView.show();
		    }
		    
		    rightY = rightY * (FloatService.sideMode == 1 ? AppState.maxScreenSide : AppState.minScreenSide) / 100;
		    // Example: landscape, maxScreenSide 1920 and w 96 give x = 1824.
		    float rightX = FloatService.sideMode == 1 ? AppState.minScreenSide - w : AppState.maxScreenSide - w;
		    service.rightParams.x = (int)rightX;
		    service.rightParams.y = rightY;
		    service.rightParams.width = (int)w + 0;
			service.rightParams.height = (int)h;
		    wm.updateViewLayout(service.rightView, service.rightParams);
		    service.rightView.showFloat(service.rightParams);
		    
		    if (service.showMode == 1) {
				service.rightView.hide();
		    } else {
		    	service.rightView.show();
		    }
		    // The size is published only after both windows are updated; an early exception leaves
		    // the old values.
		    AppState.floatViewWidth = (int)w;
		    AppState.floatViewHeight = (int)h;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
