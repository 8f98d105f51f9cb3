/*
 * Runs off the UI thread: it queries all launcher activities and turns each distinct package into
 * a FavoriteItem, marked enabled when RecentApps.favorites already holds it. It posts each item to
 * the activity's handler as its own message, then posts 20003 to signal the end. If anything
 * throws, the exception is printed and 20003 is not sent, so the handler sees only the items
 * posted before the failure.
 */
package com.brilezo.cube.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Message;

import com.brilezo.c.cache.RecentApps;
import com.brilezo.cube.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

final class LoadAppsTask implements Runnable {
	final FavoriteAppAcitvity activity;

	LoadAppsTask(FavoriteAppAcitvity favoriteActivity) {
		this.activity = favoriteActivity;
	}

	@Override
	public final void run() {
		try {
			PackageManager packageManager = this.activity.getPackageManager();
			Intent intent = new Intent("android.intent.action.MAIN", null);
			intent.addCategory("android.intent.category.LAUNCHER");
			// A package with several launcher activities is kept once: the first ResolveInfo for
			// that package wins and later ones are skipped.
			ArrayList<String> seenPackages = new ArrayList<String>();
			List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
			int count = 0;
			for (int j = 0; j < resolveInfos.size(); j++) {
				ResolveInfo resolveInfo = resolveInfos.get(j);
				String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
				if (!seenPackages.contains(pkgName)) {
					seenPackages.add(pkgName);
					FavoriteItem favoriteItem = new FavoriteItem();
					favoriteItem.setLabelName(resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString());
					// The class name comes from applicationInfo, not from the launcher activity's
					// own name.
					favoriteItem.setClsName(resolveInfo.activityInfo.applicationInfo.className);
					favoriteItem.setPkgName(pkgName);
					boolean enabled = RecentApps.containsApp(favoriteItem, RecentApps.favorites);
					favoriteItem.setEnabled(enabled);
					Message message = new Message();
					message.obj = favoriteItem;
					// count is incremented before the test, so the first 14 distinct packages get
					// 20001 and the rest get 20002; with 20 packages that is 14 and 6.
					count++;
					// the first 14 apps use one message code, the rest another
					if (count < 15)
						message.what = 20001;
					else
						message.what = 20002;
					this.activity.handler.sendMessage(message);
				}
			}
			this.activity.handler.sendEmptyMessage(20003);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
