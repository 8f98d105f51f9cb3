/*
 * Builds the cube panel when run: it clears the rotator's ready and retry flags, reads four shader
 * sources into AppState, and builds the cube body mesh. It then creates and initialises the five
 * face objects, loads the background texture and the star field, marks the rotator ready, and
 * starts its animation and rendering. All results go into the rotator's fields or AppState statics
 * rather than being returned. An exception stops the sequence at that step, leaves initialized
 * false and sets restartPending.
 */
package com.brilezo.cleaner.panel;

import com.brilezo.app.AppState;
import com.brilezo.c.render.ShaderUtils;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cache2.TextureResource;
import com.brilezo.cube.effect.StarField;
import com.brilezo.cube.util.LogUtil;
import com.brilezo.floating.view.FloatService;
import com.brilezo.model.MeshCache;
import com.brilezo.model.MeshData;
import com.brilezo.model.ObjModel;

/**
 * 异步初始化任务。
 */
final class CubeInitTask implements Runnable {
    /**
     * The rotator whose fields this task fills in; run() reports success only through
     * rotator.initialized and failure through rotator.restartPending.
     */
    final CubeRotator rotator;

    CubeInitTask(CubeRotator rotator)
    {
        this.rotator = rotator;
    }

    /**
     * 立方体初始化。
     */
    public final void run() {
        try {
            // 重置状态
            rotator.initialized  = false;
            // Clearing restartPending here drops any retry request from an earlier failed run;
            // only the catch block below sets it again.
            rotator.restartPending = false;

            // 初始化shader代码
            // Each read uses AppState.appContext, so that context must be set before this task
            // runs.
            AppState.lightVertexShader = ShaderUtils.readAsset("vertex_light.sh", AppState.appContext.getResources());
            AppState.lightFragmentShader = ShaderUtils.readAsset("frag_light.sh", AppState.appContext.getResources());
            AppState.textureVertexShader = ShaderUtils.readAsset("vertex_tex.sh", AppState.appContext.getResources());
            AppState.textureFragmentShader = ShaderUtils.readAsset("frag_tex.sh", AppState.appContext.getResources());

            rotator.cubeModel = new ObjModel();
            rotator.cubeModel.enableNormals();

            // Takes the mesh from MeshCache when present, otherwise parses it with load(), which
            // also stores it in the cache under the same file name.
            MeshData cubeData = MeshCache.get("cube_body.ob");
            if (cubeData == null) {
                cubeData = MeshCache.load("objres2/", "cube_body.ob");
            }
            rotator.cubeModel.buildFromModel(cubeData, 0.96F, 0, 0, 0);
            // Unloading removes the cache entry and empties the mesh's lists and arrays, so
            // cubeData must not be used after buildFromModel; a later run parses the file again.
            MeshCache.unload("cube_body.ob");

            rotator.negativeFace = new SnapCarousel();
            rotator.negativeFace.init();

            rotator.primaryFace = new AppShortcutPanel();
            rotator.primaryFace.init();

            rotator.secondaryFace = new KittyObject();
            rotator.secondaryFace.init();

            rotator.tertiaryFace = new ToggleManager();
            rotator.tertiaryFace.init();

            rotator.positiveFace = new CleanerItem();
            rotator.positiveFace.init();

            // Runs only after all five faces exist and their init() calls returned.
            CubeRotator.initFaces(rotator);

            rotator.updatePanelRotation();
            rotator.updateActiveFace();

            rotator.backgroundTexture = new TextureResource("ui/cube/cube_background_inuse.jpg");
            // The texture is loaded, registered in TextureCache under its own path, and then
            // release() is called on this reference; the cache keeps its own reference to the
            // object.
            rotator.backgroundTexture.load();
            TextureCache.addTexture(rotator.backgroundTexture.getPath(), rotator.backgroundTexture);
            rotator.backgroundTexture.release();

            StarField.loadRenderer(AppState.appContext);
            StarField.init(AppState.minScreenSide, AppState.maxScreenSide);

            // Set only after every load above has succeeded, and before animation and rendering
            // start, so they never see a half-built cube.
            rotator.initialized = true;

            CubeRotator.startAnimation(rotator);
            CubeRotator.startRendering(rotator);
            FloatService.hideFloatView();
        } catch (Exception e) {
            // Besides logging, the catch sets restartPending and leaves initialized false, which
            // is the only failure signal this task gives.
            e.printStackTrace();
            rotator.restartPending = true;
            LogUtil.logError("Cube.Manager onCreate failed.");
            LogUtil.logThrowable(e);
        }
    }
}
