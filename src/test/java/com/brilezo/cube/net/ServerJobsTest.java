package com.brilezo.cube.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brilezo.app.AppState;
import com.brilezo.cube.activate.CubeManager;
import com.brilezo.cube.activate.RequestSender;
import com.brilezo.cube.activity.AdviceFeedBackActivity;
import com.brilezo.cube.animation.ActivateCache;
import com.brilezo.cube.animation.VersionDownCache;
import com.brilezo.floating.view.FloatService;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.telmerex.androidcube.R;
import com.telmerex.cube.dtd.result.FeedbackSendResult;
import com.telmerex.statistics.TelmerexAgent;
import com.telmerex.stub.StandInServer;

import static com.brilezo.cube.activity.PhotosTest.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TaskManager.getInstance().shutdown();
        TaskManager.getInstance().runTasks();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Text of the latest toast, which the app shows with its own layout. */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : String.valueOf(((android.widget.TextView) t.getView().findViewById(R.id.ToastText)).getText());
    }

    static int state(Object view) throws Exception {
        java.lang.reflect.Field f = view.getClass().getDeclaredField("state");
        f.setAccessible(true);
        return f.getInt(view);
    }

    private boolean activated() {
        ActivateCache cache = new ActivateCache(app);
        boolean activated = cache.isActivated();
        cache.release();
        return activated;
    }

    private int count(String path) {
        int n = 0;
        for (String p : server.requests.toArray(new String[0])) {
            if (p.endsWith(path)) n++;
        }
        return n;
    }

    @Test
    public void floatServiceActivatesOnceAndRetriesAFailure() throws Exception {
        server.refuseActivation = true;
        Robolectric.buildService(FloatService.class).create();
        waitFor(() -> count("/activate") == 1);
        Thread.sleep(100);
        assertFalse(activated());
        server.refuseActivation = false;
        Task retry = TaskManager.getInstance().findTask("activate_retry_task");
        retry.setStartTime(0);
        TaskManager.getInstance().runTasks();
        waitFor(this::activated);
        ActivateCache cache = new ActivateCache(app);
        assertTrue(cache.getCode().startsWith("u"));
        cache.release();
        Robolectric.buildService(FloatService.class).create();
        Thread.sleep(300);
        assertEquals(2, count("/activate"));
    }

    private AdviceFeedBackActivity openFeedback() {
        Intent row = null;
        com.brilezo.cube.activity.SetPreferenceActivity settings =
                Robolectric.buildActivity(com.brilezo.cube.activity.SetPreferenceActivity.class).setup().get();
        row = settings.findPreference("cube_advice").getIntent();
        return Robolectric.buildActivity(AdviceFeedBackActivity.class, row).setup().get();
    }

    @Test
    public void feedbackActivatesFirstThenSendsAndCloses() throws Exception {
        AdviceFeedBackActivity screen = openFeedback();
        View send = screen.findViewById(R.id.advice_btn);
        send.performClick();
        Thread.sleep(200);
        assertEquals(0, count("/feedback/send"));
        ((EditText) screen.findViewById(R.id.advice_text)).setText("More colours");
        ((EditText) screen.findViewById(R.id.advice_contact)).setText("me@example.com");
        send.performClick();
        waitFor(() -> server.feedback.size() == 1);
        waitFor(screen::isFinishing);
        assertEquals(1, count("/activate"));
        assertEquals("More colours", server.feedback.get(0).get("content"));
        assertEquals(app.getString(R.string.set_advice_send_success), toast());
    }

    @Test
    public void feedbackWithoutNetworkSaysSoAndSendsNothing() throws Exception {
        AdviceFeedBackActivity screen = openFeedback();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) screen.findViewById(R.id.advice_text)).setText("Hello");
        screen.findViewById(R.id.advice_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.net_unavailabe_tip), toast());
        assertEquals(0, count("/activate"));
    }

    @Test
    public void feedbackRefusedShowsFailureAndEnablesTheButton() throws Exception {
        ActivateCache cache = new ActivateCache(app);
        cache.setCode("u-unknown");
        cache.release();
        AdviceFeedBackActivity screen = openFeedback();
        ((EditText) screen.findViewById(R.id.advice_text)).setText("Hello");
        screen.findViewById(R.id.advice_btn).performClick();
        waitFor(() -> app.getString(R.string.set_advice_send_failed).equals(toast()));
        assertTrue(screen.findViewById(R.id.advice_btn).isEnabled());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void requestSenderMapsRepliesToCallbacks() throws Exception {
        final Object[] got = new Object[3];
        ResponseListener listener = new ResponseListener() {
            public void onSuccess(Object o) { got[0] = o; }
            public void onError(Exception e) { got[1] = e; }
            public void onProgress(Object o) { got[2] = o; }
        };
        RequestSender.sendFeedback(listener, "nobody", "t", "c", "", "1", "300101", "m", FeedbackSendResult.class);
        assertEquals(20002, ((FeedbackSendResult) got[2]).getStatus());
        RequestSender.checkVersion(listener, "1", "300101", com.telmerex.cube.dtd.result.UpdateVersionResult.class);
        assertEquals(2L, ((com.telmerex.cube.dtd.result.UpdateVersionResult) got[0]).getVersionNumber());
        StandInServer.stop();
        RequestSender.checkVersion(listener, "1", "300101", com.telmerex.cube.dtd.result.UpdateVersionResult.class);
        assertNotNull(got[1]);
    }

    private View versionRow(com.brilezo.cube.activity.SetPreferenceActivity settings) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.brilezo.cube.fragment.VersionUpdatePrefernce) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no version row");
    }

    @Test
    public void versionCheckThenDownloadThenInstall() throws Exception {
        com.brilezo.cube.activity.SetPreferenceActivity settings =
                Robolectric.buildActivity(com.brilezo.cube.activity.SetPreferenceActivity.class).setup().get();
        View row = versionRow(settings);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> "New version 1.1 found".equals(toast()));
        com.brilezo.cube.widget.UpDateView update = row.findViewById(R.id.version_anim_view);
        waitFor(() -> state(update) == 2);
        update.performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "AndroidCube/Down/AndroidCube_1.1.apk");
        waitFor(() -> state(update) == 5);
        assertArrayEquals(server.updateBytes, Files.readAllBytes(apk.toPath()));
        update.performClick();
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionIsAlreadyNewest() throws Exception {
        server.updateVersion = 1;
        View row = versionRow(Robolectric.buildActivity(com.brilezo.cube.activity.SetPreferenceActivity.class).setup().get());
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> app.getString(R.string.verion_nonupdate_tip).equals(toast()));
    }

    @Test
    public void pausedDownloadResumesWithARange() throws Exception {
        VersionDownCache cache = new VersionDownCache(app);
        cache.setMd5("http://127.0.0.1:18080/download/part.apk");
        cache.setTotalSize(server.updateBytes.length);
        cache.release();
        File dir = new File(Environment.getExternalStorageDirectory(), "AndroidCube/Down");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "part.apk"))) {
            out.write(server.updateBytes, 0, 1000);
        }
        CubeManager.init(app);
        waitFor(() -> !CubeManager.isActive());
        assertEquals("bytes=1000-" + (server.updateBytes.length - 1), server.lastRange);
        assertArrayEquals(server.updateBytes, Files.readAllBytes(new File(dir, "part.apk").toPath()));
    }

    @Test
    public void statisticsAreSentOnlyOnceActivated() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.DEFAULT_PORT));
        server.rule = "{\"sendRule\":\"1\",\"onlyWifi\":\"0\",\"dataState\":\"1\"}";
        com.brilezo.cube.activate.StatisticsHelper.initStatistics(app);
        TelmerexAgent.getInstance().onEvent("F2");
        Thread.sleep(300);
        assertEquals(0, server.statistics.size());
        DeviceActivator.activate(app);
        TelmerexAgent.getInstance().onEvent("F4", "7");
        waitFor(() -> server.statistics.size() == 1);
        assertTrue(server.statistics.get(0)[1].contains("F4`7"));
        assertEquals("/l/api/log/timely/write", server.statistics.get(0)[0]);
    }
}
