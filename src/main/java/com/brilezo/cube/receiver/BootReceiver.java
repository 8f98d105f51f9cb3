/*
 * Reacts to two system broadcasts. After boot it may start the app's state, based on a stored
 * switch. After this app is installed, it clears a pending auto-update once the installed version
 * has caught up with the cached server version. Failures in the boot branch are printed and do not
 * propagate.
 */
package com.brilezo.cube.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.app.AppState;
import com.brilezo.cube.animation.RmsStore;
import com.brilezo.cube.animation.VersionDownCache;
import com.brilezo.cube.util.AppUtil;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            try {
                RmsStore store = new RmsStore(context, "cube@set_prefernce");
                // The switch defaults to on. The store is cleared right after it is read, so later
                // reads see the default until the switch is written again.
                boolean enable = store.getBoolean("cube_enable", true);
                store.clear();
                // 开机后按设置初始化
                if (enable)
                    AppState.init(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // 安装后,重置更新标志
            String packageName = intent.getDataString()
                    .replace("package:", "").trim();
            // The data string has the form package:<name>; broadcasts about other packages are
            // ignored.
            if (packageName.equals(context.getPackageName())) {
                VersionDownCache cache = new VersionDownCache(context);
                boolean byOpt = cache.isAutoUpdate();
                if (byOpt) {
                    int newVersion = AppUtil.getVersionCode(context);
                    long version = cache.getServerVersion();
                    // The cached server version is cast to int before the comparison. E.g. server
                    // 12 with installed 12 clears both flags and zeroes the stored version, while
                    // server 13 with installed 12 keeps them for a later update.
                    if ((int) version <= newVersion) {
                        cache.setAutoUpdate(false);
                        cache.setWifiOnly(false);
                        cache.setVersion(0);
                    }
                }
                // The cache is released whether or not the flags changed.
                cache.release();
            }
        }
    }
}
