/*
 * Tests app-usage tracking, the security-app list screen and the companion-app check against
 * packages faked into Robolectric's package manager with install. Usage is simulated by setting
 * the ActivityManager's task list to one foreground task at a time and letting AppUsageTracker
 * poll it. The results are read back through LogDao and AppUsageTracker.appList. The companion
 * check runs through three states in order: absent, installed at versionCode 3 and installed at
 * versionCode 9. Each state is judged by the activities it starts next.
 */
package com.brilezo.cube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.c.cache.AppUsageTracker;
import com.brilezo.c.cache.UsageRecord;
import com.brilezo.cube.db2.LogDao;
import com.telmerex.androidcube.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * Application also stored in static AppState.appContext before each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An installed app with a launcher activity. */
    public static void install(String pkg, int versionCode) throws Exception {
        // Registers the package, then a pkg + ".Main" activity with a MAIN/LAUNCHER filter so
        // queries for launchable apps find it. The icon is a framework drawable, so loading it
        // resolves to a real resource. It is public and static so other tests can install apps
        // too.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.icon = android.R.drawable.ic_menu_add;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent keeps a repeat install of the same package from adding the
        // activity twice.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Before
    public void setUp() {
        // Code under test reads the context from AppState; mounted storage lets the usage and
        // download files be written.
        AppState.appContext = app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A running task whose top and base activity are the Main activity install registered for the
     * package.
     */
    private static ActivityManager.RunningTaskInfo front(String pkg) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = new ComponentName(pkg, pkg + ".Main");
        info.baseActivity = info.topActivity;
        return info;
    }

    @Test
    public void usageIsRecordedAndRanked() throws Exception {
        install("com.example.mail", 1);
        install("com.example.maps", 1);
        install("com.example.news", 1);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Each poll sees a one-task list naming the app in front: mail twice, maps and news once
        // each. Mail must rank first with an open count of 2.
        String[] inFront = {"com.example.mail", "com.example.maps", "com.example.mail", "com.example.news"};
        for (String pkg : inFront) {
            shadowOf(am).setTasks(Collections.singletonList(front(pkg)));
            AppUsageTracker.loadRecentTasks();
        }
        // Called after the last poll so the app still in front is closed out before rows are
        // loaded.
        AppUsageTracker.endCurrentApp();
        List<UsageRecord> rows = new ArrayList<UsageRecord>();
        LogDao.loadLogs(rows);
        // Three rows for four switches: one per distinct package.
        assertEquals(3, rows.size());
        assertEquals("com.example.mail", AppUsageTracker.appList.get(0).getPackageName());
        assertEquals(2, AppUsageTracker.appList.get(0).getOpenCount());
    }

    @Test
    public void theSecurityListShowsInstalledAppsOrTheEmptyMessage() throws Exception {
        // The list loads in the background, so the test waits for the label to be filled; with no
        // matching app installed it must show the empty message.
        AppManagerActivity empty = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        TextView label = empty.findViewById(R.id.txtappmanager);
        PhotosTest.waitFor(() -> label.getText().length() > 0);
        assertEquals(app.getString(R.string.set_show_app_manager_empty), String.valueOf(label.getText()));
        // After the matching package is installed, a new screen lists one row, and clicking it
        // must start a VIEW intent for the help article.
        install("com.lbe.security", 1);
        AppManagerActivity screen = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.favoriteapplistview);
        PhotosTest.waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertTrue(article.getDataString().startsWith("http://help.example/s?mid=4"));
    }

    @Test
    public void theCompanionCheckInstallsUpdatesOrStarts() throws Exception {
        // With no companion installed, accepting the dialog must copy onelock.apk into
        // AndroidCube/Down, start the package installer by MIME type and finish the screen.
        OneKeyCheckActivity missing = Robolectric.buildActivity(OneKeyCheckActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted before the copy is checked.
        shadowOf(Looper.getMainLooper()).idle();
        File copy = new File(Environment.getExternalStorageDirectory(), "AndroidCube/Down/onelock.apk");
        assertTrue(copy.length() > 0);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertTrue(missing.isFinishing());

        // At versionCode 3 two activities must start, in order: the package installer and then the
        // companion's UnInstallActivity.
        install("com.brilezo.dockonelock", 3);
        Robolectric.buildActivity(OneKeyCheckActivity.class).setup();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertEquals("com.brilezo.dockonelock.UnInstallActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Replaced by versionCode 9: now only StartMainActivity is started, with reason
        // "reactive", and the final assertNull confirms nothing else was queued.
        shadowOf(app.getPackageManager()).removePackage("com.brilezo.dockonelock");
        install("com.brilezo.dockonelock", 9);
        Robolectric.buildActivity(OneKeyCheckActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals("com.brilezo.dockonelock.StartMainActivity", start.getComponent().getClassName());
        assertEquals("reactive", start.getStringExtra("reason"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
