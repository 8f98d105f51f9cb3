/*
 * Launches the app twice in Robolectric, the way a launcher tap would, and prints a text map of
 * what comes up. It follows each started activity and prints its view or preference tree. It adds
 * the cube's loading state and face types, the help scene's final state, and every started
 * service, with the floating window's size and position. Plain HTTP goes through the JVM proxy
 * properties to a local StandInServer, and external storage is marked mounted first. Both launches
 * share one application and static AppState, so the second run reflects whatever the first stored;
 * nothing is asserted.
 */
package com.brilezo.cube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.floating.view.FloatService;
import com.telmerex.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (README): the app started from its launcher icon, as Android would, with
 * every screen and service that comes up printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Robolectric application shared by both launches; its shadow holds the queues of started
     * activities and services that launch and follow drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        StandInServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.DEFAULT_PORT));
        // Set once, before either launch, so both runs see the same storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("== launcher: first run");
        // Two launches in one test share the application and static state, so the second printout
        // shows the app after a first run has already happened.
        launch();
        System.out.println("== launcher: second run");
        launch();
        StandInServer.stop();
    }

    /**
     * Builds MainActivity, prints it and follows the activity it started, then lets background
     * work settle and lists every service queued since the previous call. setup() drives create,
     * start and resume, so the first started activity is already queued.
     */
    private void launch() throws Exception {
        // Resolved through the package manager like a launcher tap, so the intent carries the
        // launcher component and category the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        print(main);
        follow(shadowOf(main).getNextStartedActivity());
        // The sleep gives background threads from setup time to post their work; idle() then runs
        // what they posted, so services started from those callbacks are queued before the loop
        // below.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // getNextStartedService removes each intent it returns, so this empties the queue and the
        // second launch prints only services started during its own run.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("service started: " + service.getComponent().getShortClassName());
            // Only FloatService is actually created and started (flags 0, start id 1); other
            // services are just named. The idle afterwards lets it add its window.
            if (service.getComponent().getClassName().equals(FloatService.class.getName())) {
                Robolectric.buildService(FloatService.class, service).create().startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
                // The window manager's shadow keeps every view added to it; only FloatView windows
                // are reported, with width and height from their layout params and the x offset
                // from WindowManager.LayoutParams.
                for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
                    if (!(window instanceof com.brilezo.floating.view.FloatView)) continue;
                    System.out.println("  floating icon window " + window.getLayoutParams().width + "x"
                            + window.getLayoutParams().height + " at x=" + ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).x
                            + (window.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
                }
            }
        }
    }

    /**
     * Builds and prints the activity an intent names, then adds detail for two screens picked by
     * simple name: CubeActivity waits for the cube, and HelpActivity plays its scene and recurses
     * into the next screen. A null intent ends the chain.
     */
    private void follow(Intent intent) throws Exception {
        if (intent == null) {
            return;
        }
        // The class comes from the component name, so any started activity can be built;
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        print(screen);
        if (type.getSimpleName().equals("CubeActivity")) {
            // Polls every 50 ms for up to 10000 ms; a cube that is still not loaded is reported as
            // "still loading" instead of failing the run.
            long end = System.currentTimeMillis() + 10000;
            while (!cubeLoaded() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            StringBuilder faces = new StringBuilder();
            for (String face : new String[]{"primaryFace", "secondaryFace", "tertiaryFace", "positiveFace", "negativeFace"}) {
                // Faces are read by reflection from AppState.cubeRotator; a null field prints
                // "none", otherwise its runtime class's simple name, joined with ", ".
                Object o = cubeLoaded() ? field(AppState.cubeRotator, face) : null;
                faces.append(faces.length() == 0 ? "" : ", ").append(o == null ? "none" : o.getClass().getSimpleName());
            }
            System.out.println("  cube: " + (cubeLoaded() ? "loaded" : "still loading") + ", faces: " + faces);
        }
        if (type.getSimpleName().equals("HelpActivity")) {
            // playThrough returns the scene object, whose private "loaded" and "helpStep" fields
            // are read below.
            Object scene = com.brilezo.cube.render2.HelpDriver.playThrough();
            boolean ended = false;
            // Scans every broadcast the application has sent so far, not only those since the help
            // screen opened, and ORs in a match on the end-of-help action.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                ended |= "com.brilezo.cube.end_help_activity".equals(sent.getAction());
            }
            System.out.println("  help scene: loaded " + field(scene, "loaded") + ", page index " + field(scene, "helpStep")
                    + ", end-of-help broadcast " + (ended ? "sent" : "not sent"));
            // Recurses into the screen the help screen started; the chain ends when it started
            // none.
            follow(shadowOf(screen).getNextStartedActivity());
        }
    }

    /**
     * Reads a field declared on the runtime class itself; getDeclaredField does not search
     * superclasses, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * The null check comes first so the reflective read happens only once the rotator exists; the
     * cast unboxes the "initialized" field.
     */
    private static boolean cubeLoaded() throws Exception {
        return AppState.cubeRotator != null && (Boolean) field(AppState.cubeRotator, "initialized");
    }

    private void print(Activity screen) {
        // A screen that called finish during setup is marked, and its views are not printed.
        System.out.println("screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishes at once)" : ""));
        if (screen instanceof PreferenceActivity) {
            CharSequence title = screen.getTitle();
            View bar = screen.getWindow().findViewById(android.R.attr.theme);
            // When the window holds a TextView under that id, its text replaces the activity
            // title.
            if (bar instanceof TextView) title = ((TextView) bar).getText();
            System.out.println("  title bar: " + title);
            printPreferences(((PreferenceActivity) screen).getPreferenceScreen(), "  ");
        } else if (!screen.isFinishing()) {
            printViews(screen.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Depth-first walk: groups print as [title] and indent their children two more spaces; leaf
     * rows print "row: title", plus " - summary" when a summary is set.
     */
    private void printPreferences(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            System.out.println(indent + (p instanceof PreferenceGroup ? "[" + p.getTitle() + "]" : "row: " + p.getTitle()
                    + (p.getSummary() == null ? "" : " - " + p.getSummary())));
            if (p instanceof PreferenceGroup) {
                printPreferences((PreferenceGroup) p, indent + "  ");
            }
        }
    }

    /**
     * Depth-first over the view tree; an invisible view hides its whole subtree. Children keep the
     * parent's indent, so the list comes out flat.
     */
    private void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is printed when its text and hint lengths add up to more than zero, with the
        // hint in brackets.
        if (view instanceof TextView && ((TextView) view).length() + ((TextView) view).getHint().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (((TextView) view).getHint() == null ? "" : " (hint: " + ((TextView) view).getHint() + ")"));
        } else if (!(view instanceof ViewGroup) && !(view instanceof ImageView && view.getContentDescription() == null)) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (view.getContentDescription() == null ? "" : ": " + view.getContentDescription()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
