package com.brilezo.cleaner.panel;

import android.graphics.Bitmap;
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
    final CubeRotator cubeManager;

    CubeInitTask(CubeRotator manager)
    {
        cubeManager = manager;
    }

    /**
     * 立方体初始化。
     */
    public final void run() {
        try {
            // 重置状态
            cubeManager.initialized  = false;
            cubeManager.restartPending = false;

            // 初始化shader代码
            CubeRotator cube = cubeManager;
            // Each read uses AppState.appContext, so that context must be set before this task
            // runs.
            AppState.packageLabel = ShaderUtils.readAsset("vertex_light.sh", AppState.appContext.getResources());
            AppState.packageName = ShaderUtils.readAsset("frag_light.sh", AppState.appContext.getResources());
            AppState.currentPackage = ShaderUtils.readAsset("vertex_tex.sh", AppState.appContext.getResources());
            AppState.currentClass = ShaderUtils.readAsset("frag_tex.sh", AppState.appContext.getResources());

            // 预览位图
            Bitmap y = AppState.previewBitmap;

            cubeManager.sceneRenderer = new ObjModel();
            cubeManager.sceneRenderer.enableNormals();

            // A cached mesh is reused when present; otherwise the mesh is parsed from objres2/.
            MeshData cubeData = MeshCache.get("cube_body.ob");
            if (cubeData == null) {
                cubeData = MeshCache.load("objres2/", "cube_body.ob");
            }
            cubeManager.sceneRenderer.buildFromModel(cubeData, 0.96F, 0, 0, 0);
            // unload empties the shared MeshData, so it comes only after buildFromModel has taken
            // what it needs.
            MeshCache.unload("cube_body.ob");

            cubeManager.negativeFace = new SnapCarousel();
            cubeManager.negativeFace.init();

            cubeManager.primaryFace = new AppShortcutPanel();
            cubeManager.primaryFace.init();

            cubeManager.secondaryFace = new KittyObject();
            cubeManager.secondaryFace.init();

            cubeManager.tertiaryFace = new ToggleManager();
            cubeManager.tertiaryFace.init();

            cubeManager.positiveFace = new CleanerItem();
            cubeManager.positiveFace.init();

            // All five faces are created and initialized before initFaces and the rotation and
            // active-face updates use them.
            CubeRotator.initFaces(cubeManager);

            cubeManager.updatePanelRotation();
            cubeManager.updateActiveFace();

            cubeManager.renderState = new TextureResource("ui/cube/cube_background_inuse.jpg");
            cubeManager.renderState.load();
            // The texture is loaded, stored in the cache under its own path, and then release is
            // called on this reference.
            TextureCache.addTexture(cubeManager.renderState.getPath(), cubeManager.renderState);
            cubeManager.renderState.release();

            StarField.loadRenderer(AppState.appContext);
            StarField.init(AppState.minScreenSide, AppState.maxScreenSide);

            // This is set only after every resource above exists, and before animation and
            // rendering start.
            cubeManager.initialized = true;

            CubeRotator.startAnimation(cubeManager);
            CubeRotator.startRendering(cubeManager);
            FloatService.hideFloatView();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup leaves initialized false and flags a restart.
            cubeManager.restartPending = true;
            LogUtil.logError("Cube.Manager onCreate failed.");
            LogUtil.logThrowable(e);
        }
    }
}
