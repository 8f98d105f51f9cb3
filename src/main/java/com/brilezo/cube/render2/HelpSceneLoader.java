/*
 * Loads the help scene's sprites on a background thread and publishes them into a HelpScene's
 * package fields. run clears loaded, obtains four sprites from ResourceCache and positions them
 * relative to a scaled base point. It then sets loaded and needsRefresh, so the scene's next
 * update starts texture loading and draws the real sprites. The loading sprite is released and
 * nulled only after loaded is set, which stops update from drawing it.
 */
package com.brilezo.cube.render2;

import com.brilezo.app.AppState;
import com.brilezo.cache.ResourceCache;

final class HelpSceneLoader implements Runnable {
    final HelpScene owner;

    HelpSceneLoader(HelpScene owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            this.owner.loaded = false;
            this.owner.needReload = false;
            this.owner.animatingIn = true;
            // For example, a scale of 1.5 puts the base at (360, 600) and places the loading and
            // cube sprites 150 lower, at y 750.
            float baseX = 240.0f * AppState.scale;
            float baseY = 400.0f * AppState.scale;
            float toleranceX = 100.0f * AppState.scale;
            this.owner.loadingSprite = ResourceCache.obtainPersistent(AppState.appContext, "sprite/help/",
                    "tx_load_yuan.bin");
            this.owner.loadingSprite.setOffset(baseX, baseY + toleranceX);
            this.owner.cubeSprite = ResourceCache.obtainPersistent(AppState.appContext, "sprite/help/",
                    "mf_mofang.bin");
            this.owner.cubeSprite.setOffset(baseX, baseY + toleranceX);
            this.owner.backgroundSprite = ResourceCache.obtainPersistent(AppState.appContext, "sprite/help/",
                    "mf_beijing.bin");
            this.owner.backgroundSprite.setOffset(baseX, baseY + 0.0f);
            this.owner.dotSprite = ResourceCache.obtainPersistent(AppState.appContext, "sprite/help/",
                    "mf_baidian.bin");
            // The dot's y depends on the screen's longer side rather than on baseY.
            this.owner.dotSprite.setOffset(baseX, toleranceX + AppState.maxScreenSide * 0.75f);
            this.owner.loaded = true;
            this.owner.needsRefresh = true;
            ResourceCache.release(this.owner.loadingSprite);
            this.owner.loadingSprite = null;
            this.owner.helpStep = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
