/*
 * Robolectric tests that drive the settings preference screen through its own views and click
 * paths, then check what reached the application: broadcasts, stored preferences and started
 * activities or services. The private helpers find a preference's index by key in the screen's
 * root adapter, build that row's view or send a click through the screen's item-click handler, and
 * pick the latest broadcast for an action. Tests cover the enable switch across pause and resume,
 * the float-mode dialog, the rows that open other screens, the manufacturer-specific rows with
 * their guide screen, and drawing the update icon in every state.
 */
package com.brilezo.cube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilezo.cube.widget.UpDateView;
import com.telmerex.androidcube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Scans the root adapter, which lists every preference including groups, so the index found
     * matches the list row the screen shows. A key that is not on the screen throws AssertionError
     * carrying that key, rather than returning an index that would fail later.
     */
    private int position(SetPreferenceActivity screen, String key) {
        ListAdapter adapter = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) return i;
        }
        throw new AssertionError(key);
    }

    private View row(SetPreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        // Builds a new row view with no view to recycle, so calling it again after a resume gives
        // a row bound to the current state.
        return list.getAdapter().getView(position(screen, key), null, list);
    }

    private void tap(SetPreferenceActivity screen, String key) {
        // Sends the click through the preference screen's item-click handler, as a list tap would,
        // with no clicked view and an id of 0.
        screen.getPreferenceScreen().onItemClick(screen.getListView(), null, position(screen, key), 0);
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Keeps overwriting, so the result is the most recent broadcast with that action; it
            // is null when none was sent.
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void turningTheCubeOffStopsItOnPauseAndOnStartsTheService() {
        ActivityController<SetPreferenceActivity> controller = Robolectric.buildActivity(SetPreferenceActivity.class).setup();
        SetPreferenceActivity screen = controller.get();
        // Setup alone has already sent the hide broadcast.
        assertNotNull(lastBroadcast("com.brilezo.cube.hide_floatview"));
        row(screen, "cube_enable").findViewById(R.id.iconright).performClick();
        controller.pause();
        assertNotNull(lastBroadcast("com.brilezo.cube.stop_cube_run"));
        // The default of true means a missing key fails the check; only a stored false passes.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("cube@set_prefernce", 0).getBoolean("cube_enable", true));
        controller.resume();
        // The second click turns the cube back on, and leaving the screen this time starts the
        // floating service.
        row(screen, "cube_enable").findViewById(R.id.iconright).performClick();
        controller.pause();
        assertEquals("com.brilezo.floating.view.FloatService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void choosingAFloatModeBroadcastsIt() {
        SetPreferenceActivity screen = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
        tap(screen, "cube_float_show_mode");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        // The dialog's list has no item views until they are populated, and performItemClick needs
        // them.
        shadowOf(choices).populateItems();
        shadowOf(choices).performItemClick(0);
        dialog.dismiss();
        // Dismissing and idling the main looper lets posted work run, so the broadcast and the
        // stored value exist before the checks; item 0 gives mode "1".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1", lastBroadcast("com.brilezo.cube.float_view_show_mode_change").getStringExtra("mode"));
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("cube@set_prefernce", 0).getString("cube_float_show_mode", null));
    }

    @Test
    public void eachIntentRowOpensItsScreen() {
        SetPreferenceActivity screen = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
        String[][] rows = {{"cube_favorite_app", "FavoriteAppAcitvity"}, {"cube_app_manager", "AppManagerActivity"},
                {"cube_one_key_lock", "OneKeyCheckActivity"}, {"cube_advice", "AdviceFeedBackActivity"}};
        for (String[] r : rows) {
            tap(screen, r[0]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own row started.
            assertEquals("com.brilezo.cube.activity." + r[1], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        assertNull(screen.findPreference("cube_group_float_view"));
        assertNull(screen.findPreference("cube_email_contact_category"));
    }

    @Test
    public void vendorRowsOpenThePermissionPageAndTheGuide() {
        // The manufacturer is set before the screen is built, since the row title checked below is
        // read during setup.
        ShadowBuild.setManufacturer("Xiaomi");
        SetPreferenceActivity screen = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
        android.widget.TextView title = row(screen, "cube_show_groundrun_view").findViewById(android.R.id.title);
        assertEquals("Background run on Xiaomi", String.valueOf(title.getText()));
        tap(screen, "cube_show_float_view");
        // Intents come back in start order: the guide first, then the app details settings page.
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(R.drawable.guid_floatview, guide.getIntExtra("src", 0));
        FloatGuidActivity shown = Robolectric.buildActivity(FloatGuidActivity.class, guide).setup().get();
        ImageView picture = shown.findViewById(R.id.imgguid);
        // The guide screen shows the drawable passed in its "src" extra, and a tap on that picture
        // closes the screen.
        assertEquals(R.drawable.guid_floatview, shadowOf(picture.getDrawable()).getCreatedFromResId());
        picture.performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void theUpdateIconDrawsEveryState() throws Exception {
        UpDateView view = new UpDateView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 60, 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        // Each of the states 0 to 5 is drawn once. The save count must be the same before and
        // after, so every save in a draw has a matching restore.
        for (int state = 0; state <= 5; state++) {
            view.setState(state);
            view.setProgress(30, 100);
            int saves = canvas.getSaveCount();
            view.draw(canvas);
            assertEquals(saves, canvas.getSaveCount());
        }
    }
}
