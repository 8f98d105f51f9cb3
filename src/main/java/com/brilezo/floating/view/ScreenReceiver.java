/*
 * Handles screen on and off plus the app's own control broadcasts, changing the service's shared
 * flags and handle windows. Screen off stops the task loop, resets the lock tracking and hides the
 * handles. Hide and show broadcasts toggle the handles, and hiding also starts the 20010 polling
 * loop. A mode change forces a full hide and then a restore under the new mode. add_right_view
 * rebuilds only the right window, keeping its place and alpha.
 */
package com.brilezo.floating.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.brilezo.app.AppState;
import com.brilezo.cube.util.NumberUtil;
import com.brilezo.c.cache.AppUsageTracker;
import com.brilezo.c.cache.RecentApps;

final class ScreenReceiver extends BroadcastReceiver {
	final FloatService service;
	ScreenReceiver(FloatService service) {
		this.service = service;
	}
		
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			AppState.taskLoop.start();
			// While a lock screen was last seen, polls run at 1 s and 5 s to catch its dismissal.
			// Otherwise a single poll runs at 500 ms.
			if (service.lockActive) {
				service.handler.postDelayed(service.taskCheckRunnable, 1000);
				service.handler.postDelayed(service.taskCheckRunnable, 5000);
			} else {
				service.handler.postDelayed(service.taskCheckRunnable, 500);
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			AppState.taskLoop.stop();
			AppUsageTracker.endCurrentApp();
			// With checkingForeground false, the pending 20010 message does not post another poll,
			// which ends the loop.
			com.brilezo.floating.view.FloatService.checkingForeground = false;
			service.lockWaiting = false;
			service.lockActive = false;
			service.recentPackages.clear();
			// The suspended guard makes hiding happen once. collapsed false with suspended true is
			// the hidden state the show paths look for.
			if (!com.brilezo.floating.view.FloatService.suspended) {
				service.leftView.hide();//FloatView view
				service.rightView.hide();
				com.brilezo.floating.view.FloatService.collapsed = false;
				com.brilezo.floating.view.FloatService.suspended = true;
			}
		} else if ("com.brilezo.cube.hide_floatview".equals(intent.getAction())) {
			if (!com.brilezo.floating.view.FloatService.suspended) {
				service.leftView.hide();//FloatView view
				service.rightView.hide();
				com.brilezo.floating.view.FloatService.collapsed = false;
				com.brilezo.floating.view.FloatService.suspended = true;
			}
			// Polling starts even if the handles were already hidden, so the next poll decides
			// when they reappear.
			com.brilezo.floating.view.FloatService.checkingForeground = true;
			service.handler.sendEmptyMessageDelayed(20010, 1000);
		} else if ("com.brilezo.cube.show_floatview".equals(intent.getAction())) {
			try {
				// restore runs only on the hidden-to-shown change, but the show calls below run
				// every time.
				if (!com.brilezo.floating.view.FloatService.collapsed) {
					if (service.showMode != 2) {
						service.leftView.restore();// FloatView view
					}
					if (service.showMode != 1) {
						service.rightView.restore();// FloatView view
					}
					com.brilezo.floating.view.FloatService.collapsed = true;
					com.brilezo.floating.view.FloatService.suspended = false;
					com.brilezo.floating.view.FloatService.checkingForeground = false;
				}
				
				if (service.leftView != null && service.showMode != 2) {
					service.leftView.show();// FloatView view
				}
				if (service.rightView != null && service.showMode != 1) {
					service.rightView.show();// FloatView view
				}
				// Counts are cleared so that the 20030 check 300 ms later sees only frames drawn
				// after this show. If a required side drew none, the handles are rebuilt.
				service.leftShowCount = 0;
				service.rightShowCount = 0;
				service.handler.sendEmptyMessageDelayed(20030, 300);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("com.brilezo.cube.reload_favoriteapptable".equals(intent.getAction())) {
			RecentApps.reloadRequested = true;
		} else if ("com.brilezo.cube.stop_cube_run".equals(intent.getAction())) {
			service.stopSelf();
		} else if ("com.brilezo.cube.float_view_show_mode_change".equals(intent.getAction())) {
			int mode = NumberUtil.parseInt(intent.getStringExtra("mode"));
			// Negative values are also skipped by this test.
			if (mode > 0) {//0不用处理
				service.showMode = mode;
				// Clearing suspended just before the test makes the hide block always run. That
				// leaves collapsed false, so the restore branch below also always runs under the
				// new mode.
				com.brilezo.floating.view.FloatService.suspended = false;
				if (!com.brilezo.floating.view.FloatService.suspended) {
					service.leftView.hide();//FloatView view
					service.rightView.hide();
					com.brilezo.floating.view.FloatService.collapsed = false;
					com.brilezo.floating.view.FloatService.suspended = true;
				}
				try {
					if (!com.brilezo.floating.view.FloatService.collapsed) {
						if (service.showMode != 2) {
							service.leftView.restore();// FloatView view
						}
						if (service.showMode != 1) {
							service.rightView.restore();// FloatView view
						}
						
						com.brilezo.floating.view.FloatService.collapsed = true;
						com.brilezo.floating.view.FloatService.suspended = false;
						com.brilezo.floating.view.FloatService.checkingForeground = false;
					}
					
					if (service.leftView != null && service.showMode != 2) {
						service.leftView.show();// FloatView view
					}
					
					if (service.rightView != null && service.showMode != 1) {
						service.rightView.show();// FloatView view
					}
					service.leftShowCount = 0;
					service.rightShowCount = 0;
					service.handler.sendEmptyMessageDelayed(20030, 300);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("com.brilezo.cube.add_right_view".equals(intent.getAction())) {
			// Swaps the right handle for a new view in a new window. The old alpha level and
			// vertical position are kept, x is recomputed for the current orientation, and the old
			// view's bitmap and listeners are detached first.
			FloatView rightView = service.rightView;
			try {
				if (rightView != null) {
					WindowManager wm = (WindowManager) service.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					wm.removeView(service.rightView);
					int alphaLevel = service.rightView.getAlphaLevel();
					service.rightView.setBitmap(null);
					service.rightView.orientationListener = null;
					service.rightView.callback = null;
					service.rightView = new FloatView(service.getApplicationContext());	
					service.rightView.setBitmap(FloatService.floatBitmap);
					service.rightView.setAtLeft(false);

					int rightY = service.rightParams.y;
					// Example: portrait, minScreenSide 1080 and stored width 96 give x = 984.
					float rightX = FloatService.sideMode == 1 ? AppState.minScreenSide - service.rightParams.width : AppState.maxScreenSide - service.rightParams.width;
					service.rightView.orientation = FloatService.sideMode;
					service.rightView.orientationListener = service;
					service.rightView.callback = service;
					// The old params supply the width and height before this line replaces them
					// with the new window's params.
					service.rightParams = service.addFloatView(service.rightView, rightX, rightY, service.rightParams.width, service.rightParams.height);
					service.rightView.setWindowParams(service.rightParams);
					service.rightView.resetToEdge();
					service.rightView.setAlphaLevel(alphaLevel);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
