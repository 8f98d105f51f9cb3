/*
 * Robolectric tests of the app's network jobs against the local server from StandInServer. That
 * server records every request path, feedback form and statistics body, and can be told to refuse
 * activation, offer another version or be stopped. Each test starts or reuses the server and
 * resets the main context and the task loop; afterwards it stops the server, so the next test
 * meets one with no users and no recorded requests. Tests cover activation retries across turning
 * the cube off and on, feedback with and without a known user or a network, checking for,
 * downloading and installing an update, resuming a partial download, and statistics held back
 * until activation.
 */
package com.brilezo.cube.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.brilezo.cube.activity.AdviceFeedBackActivity;
import com.brilezo.cube.activity.SetPreferenceActivity;
import com.brilezo.cube.animation.ActivateCache;
import com.brilezo.cube.animation.VersionDownCache;
import com.brilezo.cube.fragment.IconOptionAnimPrefernceCheckbox;
import com.brilezo.floating.view.FloatService;
import com.brilezo.lock.task.TaskManager;
import com.telmerex.androidcube.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The framework's clock, which schedules the app's tasks, at the wall clock's time, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Each screen is entered as after the process was restored, without the launcher.
        AppState.appContext = null;
        // Downloads are written under external storage, so it is reported as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Shutting down and restarting the task loop drops tasks left by an earlier test.
        TaskManager.getInstance().shutdown();
        TaskManager.getInstance().runTasks();
    }

    @After
    public void tearDown() {
        // start() returns a server that is still running, so without this the next test would see
        // this one's users and requests.
        StandInServer.stop();
    }

    /** Text of the latest toast, which the app shows with its own layout. */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // The text is read from the app's own ToastText view inside the toast; the result is null
        // when no toast has been shown.
        return t == null ? null : String.valueOf(((android.widget.TextView) t.getView().findViewById(R.id.ToastText)).getText());
    }

    static int state(Object view) throws Exception {
        // getDeclaredField searches only the object's own class, so a field named state must be
        // declared there and not in a superclass.
        java.lang.reflect.Field f = view.getClass().getDeclaredField("state");
        f.setAccessible(true);
        return f.getInt(view);
    }

    private boolean activated() {
        ActivateCache cache = new ActivateCache(app);
        boolean activated = cache.isActivated();
        // Each call opens its own cache and releases it right after the read.
        cache.release();
        return activated;
    }

    private int count(String path) {
        int n = 0;
        // requests is appended from the server's threads. toArray copies it under the list's lock,
        // so a request arriving during the loop can't disturb it. endsWith counts a path whatever
        // prefix comes before it.
        for (String p : server.requests.toArray(new String[0])) {
            if (p.endsWith(path)) n++;
        }
        return n;
    }

    /** The settings screen's Enable switch flipped, then the screen left. */
    private void flipTheCubeSwitch() {
        ActivityController<SetPreferenceActivity> settings = Robolectric.buildActivity(SetPreferenceActivity.class).setup();
        // The row is found by the preference's class, not by its key.
        row(settings.get(), IconOptionAnimPrefernceCheckbox.class).findViewById(R.id.iconright).performClick();
        settings.pause();
        // Idling the main looper after the pause delivers what leaving the screen posted, such as
        // the stop broadcast or the service start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activationCompletesAfterTheCubeIsTurnedOffAndOnWhileRefused() throws Exception {
        // The requests are counted as follows. The first service sends activation 1, which is
        // refused. The second, after the switch goes off and on, sends 2. The forced retry sends 3
        // and succeeds. The fourth service sends none, so after 300 ms the count is still 3.
        server.refuseActivation = true;
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class).create();
        waitFor(() -> count("/activate") == 1);
        flipTheCubeSwitch();
        // Turning the cube off makes the running service stop itself; the test then destroys it,
        // as the system would.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        flipTheCubeSwitch();
        assertEquals(FloatService.class.getName(), shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(FloatService.class).create();
        waitFor(() -> count("/activate") == 2);
        server.refuseActivation = false;
        // The retry made due now rather than in a minute: the service's task loop runs it.
        TaskManager.getInstance().findTask("activate_retry_task").setStartTime(0);
        waitFor(this::activated);
        ActivateCache cache = new ActivateCache(app);
        // The server hands out ids of the form "u" followed by a number counting from 10000.
        assertTrue(cache.getCode().startsWith("u"));
        cache.release();
        Robolectric.buildService(FloatService.class).create();
        Thread.sleep(300);
        assertEquals(3, count("/activate"));
    }

    private AdviceFeedBackActivity openFeedback() {
        return Robolectric.buildActivity(AdviceFeedBackActivity.class).setup().get();
    }

    @Test
    public void feedbackActivatesFirstThenSendsAndCloses() throws Exception {
        AdviceFeedBackActivity screen = openFeedback();
        View send = screen.findViewById(R.id.advice_btn);
        send.performClick();
        Thread.sleep(200);
        // The first send, with the text still empty, must post no feedback within 200 ms.
        assertEquals(0, count("/feedback/send"));
        ((EditText) screen.findViewById(R.id.advice_text)).setText("More colours");
        ((EditText) screen.findViewById(R.id.advice_contact)).setText("me@example.com");
        send.performClick();
        waitFor(() -> server.feedback.size() == 1);
        waitFor(screen::isFinishing);
        // Feedback carries a user id, so the send activated once before posting the form.
        assertEquals(1, count("/activate"));
        assertEquals("More colours", server.feedback.get(0).get("content"));
        assertEquals(app.getString(R.string.set_advice_send_success), toast());
        // A server that no longer knows the user id refuses the next one.
        StandInServer.stop();
        server = StandInServer.start();
        AdviceFeedBackActivity again = openFeedback();
        ((EditText) again.findViewById(R.id.advice_text)).setText("Hello");
        again.findViewById(R.id.advice_btn).performClick();
        waitFor(() -> app.getString(R.string.set_advice_send_failed).equals(toast()));
        // The new server has no users and answers 20002. After that refusal the button is enabled
        // again and the screen stays open for another try.
        assertTrue(again.findViewById(R.id.advice_btn).isEnabled());
        assertFalse(again.isFinishing());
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
        // With no active network the send stops before any request, even activation.
        assertEquals(0, count("/activate"));
    }

    /**
     * Returns a freshly built view of the first adapter item that is an instance of type; it
     * throws when the screen has none.
     */
    private static View row(SetPreferenceActivity settings, Class<?> type) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + type);
    }

    private View versionRow(SetPreferenceActivity settings) {
        return row(settings, com.brilezo.cube.fragment.VersionUpdatePrefernce.class);
    }

    /**
     * Sends down, then up, at (1, 1) through dispatchTouchEvent, so the row's own touch handling
     * reacts rather than the list's item click.
     */
    private static void tap(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void versionCheckThenDownloadThenInstall() throws Exception {
        SetPreferenceActivity settings =
                Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
        View row = versionRow(settings);
        tap(row);
        // The server offers version 2, named 1.1. needUpdate is 2 greater than the installed code,
        // which is true here, so the toast names 1.1.
        waitFor(() -> "New version 1.1 found".equals(toast()));
        com.brilezo.cube.widget.UpDateView update = row.findViewById(R.id.version_anim_view);
        // The test waits for state 2 before the click that starts the download, and for state 5
        // before the click that opens the installer.
        waitFor(() -> state(update) == 2);
        update.performClick();
        // The file name matches the last segment of the server's downUrl: AndroidCube_, then the
        // version name, then .apk.
        File apk = new File(Environment.getExternalStorageDirectory(), "AndroidCube/Down/AndroidCube_1.1.apk");
        waitFor(() -> state(update) == 5);
        // The whole 48 KiB body must arrive unchanged.
        assertArrayEquals(server.updateBytes, Files.readAllBytes(apk.toPath()));
        update.performClick();
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionIsAlreadyNewest() throws Exception {
        // With version 1 offered, needUpdate compares 1 against the installed code and is false,
        // so the app says it already has the newest version.
        server.updateVersion = 1;
        tap(versionRow(Robolectric.buildActivity(SetPreferenceActivity.class).setup().get()));
        waitFor(() -> app.getString(R.string.verion_nonupdate_tip).equals(toast()));
    }

    @Test
    public void aVersionCheckWithTheServerDownLeavesTheRowReady() throws Exception {
        StandInServer.stop();
        SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
        View row = versionRow(settings);
        Object preference = settings.findPreference("cube_version_update");
        tap(row);
        // Right after the tap the preference is in state 1 while the check runs. The failed
        // request returns it to 0, and the same row works again once the server is back.
        assertEquals(1, state(preference));
        waitFor(() -> state(preference) == 0);
        server = StandInServer.start();
        tap(row);
        waitFor(() -> "New version 1.1 found".equals(toast()));
    }

    /** Resumes the download of url after its first 1000 bytes and returns the file. */
    private File resume(String url) throws Exception {
        // The download's URL and total size are stored first, as a paused download would leave
        // them, and the cache is released before the file is written.
        VersionDownCache cache = new VersionDownCache(app);
        cache.setDownUrl(url);
        cache.setTotalSize(server.updateBytes.length);
        cache.release();
        File dir = new File(Environment.getExternalStorageDirectory(), "AndroidCube/Down");
        dir.mkdirs();
        // The partial file is named after the URL's last segment, e.g. part.apk for
        // .../download/part.apk, and holds the first 1000 bytes.
        File part = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(server.updateBytes, 0, 1000);
        }
        // Initialising the manager is what resumes the stored download here; the wait ends once
        // the manager is no longer active.
        CubeManager.init(app);
        waitFor(() -> !CubeManager.isActive());
        return part;
    }

    @Test
    public void pausedDownloadResumesWithARange() throws Exception {
        File part = resume("http://127.0.0.1:18080/download/part.apk");
        // The body is 48 * 1024 = 49152 bytes. With 1000 bytes already stored, the request asks
        // for bytes=1000-49151, and the server answers 206 with the rest.
        assertEquals("bytes=1000-" + (server.updateBytes.length - 1), server.lastRange);
        assertArrayEquals(server.updateBytes, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileKeepsTheFileWhole() throws Exception {
        // This server listens on a free port the system picks, ignores Range and always answers
        // 200 with the whole body.
        com.sun.net.httpserver.HttpServer whole = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        whole.createContext("/", ex -> {
            ex.sendResponseHeaders(200, server.updateBytes.length);
            ex.getResponseBody().write(server.updateBytes);
            ex.close();
        });
        whole.start();
        try {
            File part = resume("http://127.0.0.1:" + whole.getAddress().getPort() + "/whole.apk");
            // The file must equal the body exactly, so the 1000 stored bytes are not kept in front
            // of the whole body.
            assertArrayEquals(server.updateBytes, Files.readAllBytes(part.toPath()));
        } finally {
            // Stopped in finally, so a failed assertion doesn't leave the port open.
            whole.stop(0);
        }
    }

    @Test
    public void statisticsAreSentOnlyOnceActivated() throws Exception {
        // Pointing the HTTP proxy at the local server sends the statistics requests there,
        // whatever host they name; the server routes them by path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.DEFAULT_PORT));
        // This is the rule the server returns to the statistics client, with sendRule "1" instead
        // of the server's default "0".
        server.rule = "{\"sendRule\":\"1\",\"onlyWifi\":\"0\",\"dataState\":\"1\"}";
        com.brilezo.cube.activate.StatisticsHelper.initStatistics(app);
        TelmerexAgent.getInstance().onEvent("F2");
        // Before activation the event sends nothing within 300 ms.
        Thread.sleep(300);
        assertEquals(0, server.statistics.size());
        DeviceActivator.activate(app);
        TelmerexAgent.getInstance().onEvent("F4", "7");
        waitFor(() -> server.statistics.size() == 1);
        // The event name and its value appear joined by a backquote in the body posted to the
        // timely log path.
        assertTrue(server.statistics.get(0)[1].contains("F4`7"));
        assertEquals("/l/api/log/timely/write", server.statistics.get(0)[0]);
    }
}
