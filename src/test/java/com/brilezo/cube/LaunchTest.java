package com.brilezo.cube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilezo.cube.activity.HelpActivity;
import com.brilezo.cube.activity.SetPreferenceActivity;
import com.brilezo.cube.animation.RmsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstLaunchOpensHelpThenSettings() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(HelpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        new RmsSettings(RuntimeEnvironment.getApplication()).enable();
        MainActivity second = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(SetPreferenceActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
