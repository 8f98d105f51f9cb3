/*
 * Started service that reads the cube_enable preference each time it is started, defaulting to
 * true, and starts FloatService when it is set.
 */
package com.brilezo.lock.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilezo.cube.animation.RmsStore;
import com.brilezo.floating.view.FloatService;

/**
 * The service that the native helper keeps started: it brings the floating icons back while the
 * cube is enabled.
 */
public class HostMonitor extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		RmsStore store = new RmsStore(getApplicationContext(), "cube@set_prefernce");
		boolean enable = store.getBoolean("cube_enable", true);
		store.clear();
		if (enable)
		{
			startService(new Intent(getApplicationContext(), FloatService.class));
		}
		// START_STICKY has the system recreate the service after it is killed and call
		// onStartCommand again with a null intent, which this code never reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported.
		return null;
	}
}
