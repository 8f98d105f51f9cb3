/*
 * Checks the top task once through getRunningTasks(1) and sorts the foreground into four cases. A
 * lock package showing an activity not ending in ".LockscreenActivity" brings the handles out and
 * may start the 20020 wait. Such a package showing that activity hides them, sets lockActive and
 * keeps polling. The app's own package hides them and keeps polling. Any other package brings them
 * back if suspended. A SecurityException from the lookup is printed and the poll ends.
 */
package com.brilezo.floating.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

final class TaskCheckRunnable implements Runnable {
	final FloatService service;
	
	TaskCheckRunnable(FloatService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		try {
			ActivityManager manager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> infos = manager.getRunningTasks(1);
			// An empty result changes nothing and schedules no further poll from here.
			if (infos != null && infos.size() > 0 ) {
				ActivityManager.RunningTaskInfo info = infos.get(0);
				ComponentName componentName = info.baseActivity;
				String packageName = componentName.getPackageName();
				String className = info.topActivity.getClassName();
				// The package comes from the task's base activity but the class from its top
				// activity.
				if (packageName.startsWith("com.brilezo.lock") || "com.telmerex.flocker".equals(packageName)) {
					if (!className.endsWith(".LockscreenActivity")) {
						try {
							if (!com.brilezo.floating.view.FloatService.collapsed) {
								if (service.showMode != 2) {
									service.leftView.restore();// 浮出浮标
								}
								if (service.showMode != 1) {
									service.rightView.restore();
								}
								com.brilezo.floating.view.FloatService.collapsed = true;
								com.brilezo.floating.view.FloatService.suspended = false;
								com.brilezo.floating.view.FloatService.checkingForeground = false;
							}
							
							if (service.leftView != null && service.showMode != 2) {
								service.leftView.show();
							}
							if (service.rightView != null && service.showMode != 1) {
								service.rightView.show();
							}
							service.leftShowCount = 0;
							service.rightShowCount = 0;
							service.handler.sendEmptyMessageDelayed(20030, 300);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The wait starts only once per lock session. Clearing the list makes the
						// 9-package count start from this point.
						if (service.lockActive && !service.lockWaiting) {
							service.recentPackages.clear();
							service.lockWaiting = true;
							service.handler.sendEmptyMessageDelayed(20020, 1000);
						}
					} else {
						// lockWaiting is reset so that the next non-lock-screen poll can start a
						// fresh wait.
						service.lockActive = true;
						service.lockWaiting = false;
						service.recentPackages.clear();
						if (!com.brilezo.floating.view.FloatService.suspended) {
							service.leftView.hide();//FloatView view
							service.rightView.hide();
							com.brilezo.floating.view.FloatService.collapsed = false;
							com.brilezo.floating.view.FloatService.suspended = true;
						}
						com.brilezo.floating.view.FloatService.checkingForeground = true;
						service.handler.sendEmptyMessageDelayed(20010, 1000);
					}
				} else if (packageName.equals(service.getApplicationContext().getPackageName())) {
					if (service.lockActive) {
						// The list is capped at 10 distinct names, so the linear scan stays short;
						// message 20020 stops waiting at 9.
						if (service.recentPackages.size() < 10) {
							boolean found = false;
							for (String str : service.recentPackages) {
								if (packageName.equals(str)) {
									found = true;
									break;
								}
							}
							if (!found) {
								service.recentPackages.add(packageName);
							}
						}
					}
					
					if (!com.brilezo.floating.view.FloatService.suspended) {
						service.leftView.hide();//FloatView view
						service.rightView.hide();
						com.brilezo.floating.view.FloatService.collapsed = false;
						com.brilezo.floating.view.FloatService.suspended = true;
					}
					com.brilezo.floating.view.FloatService.checkingForeground = true;
					// Polling continues while the app's own activity is on top, so the handles
					// return when it leaves.
					service.handler.sendEmptyMessageDelayed(20010, 1000);
				} else {
					if (service.lockActive) {
						if (service.recentPackages.size() < 10) {
							boolean found = false;
							for (String str : service.recentPackages) {
								if (packageName.equals(str)) {
									found = true;
									break;
								}
							}
							if (!found) {
								service.recentPackages.add(packageName);
							}
						}
					}
					
					// Only the suspended case changes the handles. If they are already out, only
					// the recent list is updated.
					if (com.brilezo.floating.view.FloatService.suspended) {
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
						
						// While lockActive, each return from hidden to shown queues a 20020 check
						// one second later.
						if (service.lockActive) {
							service.lockWaiting = true;
							service.handler.sendEmptyMessageDelayed(20020, 1000);
						}
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

}
