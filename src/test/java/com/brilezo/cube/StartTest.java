/*
 * Checks the app's start paths under Robolectric. It covers which screen MainActivity opens on a
 * first and a later launch, which services startup and the boot broadcast start, and that old
 * files leave the log folder while recent ones stay. It also checks that CrashHandler writes a
 * crash file and hands the throwable on to the handler installed before it. The tests share static
 * AppState, so several set a field before acting (scale, helperState) or stop AppState.taskLoop at
 * the end so background work does not carry into later tests.
 */
package com.brilezo.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.brilezo.app.AppState;
import com.brilezo.cube.activity.HelpActivity;
import com.brilezo.cube.activity.SetPreferenceActivity;
import com.brilezo.cube.animation.RmsSettings;
import com.brilezo.cube.receiver.BootReceiver;
import com.brilezo.floating.view.FloatService;
import com.brilezo.lock.helper.HostMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Robolectric application whose shadow records started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchOpensHelpThenSettings() {
        // First launch: MainActivity must start HelpActivity, finish itself and leave
        // AppState.scale above zero.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(HelpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertTrue(AppState.scale > 0);
        // Once RmsSettings is enabled, a second launch must go to SetPreferenceActivity instead of
        // the help screen.
        new RmsSettings(app).enable();
        MainActivity second = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(SetPreferenceActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Drains the shadow's started-service queue into a set of class names; each call returns only
     * services started since the last call, so callers accumulate the results.
     */
    private Set<String> startedServices() {
        Set<String> names = new HashSet<String>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void startupStartsTheServiceTheHelperAndTheLogCleanUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File logs = new File(Environment.getExternalStorageDirectory(), "AndroidCube/Log");
        logs.mkdirs();
        // One file of each name form is backdated 60 days (60 × 24 × 3600 × 1000 = 5,184,000,000
        // ms); the recent pair keeps its creation time. Cleanup must delete the first pair and
        // keep the second.
        File[] old = {new File(logs, "Throw_03_10_4_5 1.txt"), new File(logs, "crash-2020-01-02 03:04:05-1.txt")};
        File[] recent = {new File(logs, "Throw_03_10_4_6 2.txt"), new File(logs, "crash-2026-01-02 03:04:05-2.txt")};
        for (File f : old) {
            f.createNewFile();
            f.setLastModified(System.currentTimeMillis() - 60L * 24 * 3600 * 1000);
        }
        for (File f : recent) f.createNewFile();
        // Reset to 0 before launching; with this value the launch must start HostMonitor as well
        // as FloatService.
        AppState.helperState = 0;
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Set<String> started = new HashSet<String>();
        long end = System.currentTimeMillis() + 10000;
        // Services can be started from background work, so the queue is polled every 50 ms until
        // two names are seen or ten seconds pass.
        while (started.size() < 2 && System.currentTimeMillis() < end) {
            started.addAll(startedServices());
            Thread.sleep(50);
        }
        assertTrue(started.contains(FloatService.class.getName()));
        assertTrue(started.contains(HostMonitor.class.getName()));
        // Deletion also happens in the background; the wait allows five seconds past the service
        // deadline before failing with "the old logs stayed".
        while (old[0].exists() || old[1].exists()) {
            assertTrue("the old logs stayed", System.currentTimeMillis() < end + 5000);
            Thread.sleep(100);
        }
        assertTrue(recent[0].exists() && recent[1].exists());
        AppState.taskLoop.stop();
    }

    @Test
    public void bootStartsTheServiceWithTheScreenSize() {
        // Zeroed first so the later assertion proves the boot receiver itself set the scale.
        AppState.scale = 0;
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(AppState.scale > 0);
        AppState.taskLoop.stop();
    }

    @Test
    public void anUncaughtThrowableIsWrittenToTheCrashLogAndHandedOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Throwable[] handedOn = new Throwable[1];
        // The default handler is installed before CrashHandler is built, so there is an earlier
        // handler to receive the throwable; the one-element array lets the lambda store it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        new CrashHandler(app);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // The uncaught-exception handlers run on the dying thread before it ends, so after join
        // the log file and handedOn are both in place.
        thread.join();
        File[] logs = new File(Environment.getExternalStorageDirectory(), "AndroidCube/Log").listFiles();
        // Exactly one file is expected: named crash-..., containing the exception message.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash-"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath())).contains("boom"));
        assertEquals("boom", handedOn[0].getMessage());
    }
}
