/*
 * Plays the help scene with HelpDriver while a HelpActivity is open. It then checks that the scene
 * loaded and reached step 2 after the two swipes, and that the texture shader source is loaded. It
 * also checks that the end tap started CubeActivity, enabled the stored setting and finished the
 * help screen.
 */
package com.brilezo.cube.render2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.brilezo.app.AppState;
import com.brilezo.cube.CubeActivity;
import com.brilezo.cube.activity.HelpActivity;
import com.brilezo.cube.animation.RmsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpSceneTest {
    @Test
    public void helpLoadsStepsThroughItsPagesAndOpensTheCube() throws Exception {
        // The activity is set up first, so the activity it starts and its finishing can be checked
        // on this instance.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        HelpScene scene = HelpDriver.playThrough();
        assertTrue(scene.loaded);
        assertEquals(2, scene.helpStep);
        assertTrue(AppState.textureVertexShader.contains("aPosition"));
        assertEquals(CubeActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new RmsSettings(RuntimeEnvironment.getApplication()).isEnabled());
        assertTrue(help.isFinishing());
    }
}
