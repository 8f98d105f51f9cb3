/*
 * Shows a 2x2 grid of app icon cubes for the slots kept by AppUsageTracker. The first init builds
 * four hidden models from one shared mesh. Every init then registers the AppListListener on
 * AppUsageTracker.slots and refreshes them, and the listener assigns textures and makes the models
 * visible. Releasing an icon maps its touchable index to the slot record. The app is launched by
 * explicit component or by package, and an event with its label, package and version is reported.
 * update draws the visible models, while draw only assigns the light shader program.
 */
package com.brilezo.cleaner.panel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.brilezo.app.AppState;
import com.brilezo.c.cache.AppUsageTracker;
import com.brilezo.c.cache.ItemsListener;
import com.brilezo.c.cache.UsageRecord;
import com.brilezo.cache2.TextureResource;
import com.brilezo.model.MeshCache;
import com.brilezo.model.MeshData;
import com.brilezo.model.ObjModel;
import com.brilezo.c.render.MatrixState;
import com.brilezo.render.RenderObject;
import com.brilezo.cube.util.AppUtil;
import com.telmerex.statistics.TelmerexAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app shortcut item.
 *
 * <p>This item uses models, subscribes to notifications, and shows icons.</p>
 */
public final class AppShortcutPanel extends InteractiveObject {
    /**
     * Whether this item is loaded.
     */
    boolean loaded;

    /**
     * Scale when drawing and hit test the icons.
     */
    private float iconScale = 0.96f;

    /**
     * Z-offsets when drawing and hit test the icons.
     */
    private float iconZ = -0.9f;
    /**
     * Listen to app list change notifications.
     */
    ItemsListener listCallback;

    /**
     * Extra object drawn after the icons, not used for hit tests.
     */
    ObjModel extraNode;

    /**
     * The material resources of the icon models.
     */
    List<TextureResource> iconTextures = new ArrayList<TextureResource>(4);

    /**
     * Creates the panel.
     */
    public AppShortcutPanel() {
        // Created once and reused, so each init registers the same listener instance.
        listCallback = new AppListListener(this);
    }

    /**
     * Adds the model for the icon button.
     *
     * @param meshData shared vertex buffer.
     * @param x        x value.
     * @param y        y value.
     */
    private void drawIcon(MeshData meshData, float x, float y) {
        // Icons are the only touchables this panel adds, so an icon's index in touchables equals
        // its slot index in AppUsageTracker.slots. Models start hidden until the listener gives
        // them a texture.
        ObjModel entity = new ObjModel();
        entity.enableNormals();
        entity.buildFromModel(meshData, iconScale, x, y, iconZ);
        addTouchable(entity);
        entity.setVisible(false);
    }

    @Override
    public final void init() {
        try {
            if (!loaded) {
                // The mesh is taken from MeshCache and loaded from objres2/ only when it is
                // absent.
                MeshData meshData = MeshCache.get("cube_icon.ob");
                if (meshData == null) {
                    meshData = MeshCache.load("objres2/", "cube_icon.ob");
                }

                // Creation order fixes the slot layout: 0 top-left, 1 top-right, 2 bottom-left, 3
                // bottom-right.
                drawIcon(meshData, -0.4f, 0.4f);
                drawIcon(meshData, 0.4f, 0.4f);

                drawIcon(meshData, -0.4f, -0.4f);
                drawIcon(meshData, 0.4f, -0.4f);

                // On the first init the full app list is refreshed, and on later inits only the
                // recent tasks are reloaded.
                loaded = true;
                AppUsageTracker.refreshAppList();
            } else {
                AppUsageTracker.loadRecentTasks();
            }
            // The listener is assigned before the refresh so that changes it produces can reach
            // this panel.
            AppUsageTracker.slots.listener = listCallback;
            AppUsageTracker.slots.refresh();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public final void onItemPressed(RenderObject item) {
        super.onItemPressed(item);
    }

    @Override
    public final void onItemReleased(RenderObject item) {
        if (item != null) {
            // A negative index means the released object is not one of the icons, such as
            // extraNode, and is ignored.
            int index = touchables.indexOf(item);
            if (index >= 0) {
                UsageRecord info = AppUsageTracker.slots.get(index);
                // An empty class name, or one with no dot, cannot form a component, so the app is
                // launched by package instead.
                if (TextUtils.isEmpty(info.getClassName())
                        || !info.getClassName().contains(".")) {
                    AppUtil.launchApp(AppState.appContext,
                            info.getPackageName());
                } else {
                    Context context = AppState.appContext;
                    String packageName = info.getPackageName();
                    String className = info.getClassName();
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        // NEW_TASK is needed because the activity is started from the application
                        // context rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName(packageName, className));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtil.launchApp(context, packageName);
                    }
                }
                PackageInfo packageInfo = AppUtil.getPackageInfo(AppState.appContext,
                        info.getPackageName());
                // Stays null when package info is unavailable, so the event's V entry is then
                // null.
                String versionName = null;
                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                }

                String appName = info.getLabel();
                String pkgName = info.getPackageName();
                StringBuilder builder = new StringBuilder("N:");
                builder.append(appName);
                builder.append("`P:");
                builder.append(pkgName);
                builder.append("`V:");
                builder.append(versionName);

                // Sized for the three keys N, P and V.
                HashMap<String, String> keyMap = new HashMap<String, String>(3);
                keyMap.put("N", appName);
                keyMap.put("P", pkgName);

                keyMap.put("V", versionName);
                // Reports event F1 to the statistics agent, with the key map wrapped in a
                // one-element array.
                TelmerexAgent.getInstance().onEvent("F1", new HashMap[]{keyMap});
            }
        }
    }

    @Override
    public final void update() {
        super.update();
        // A hidden item is not drawn. If it is still the selected item, it is released and the
        // press animation is stepped under a translation by the current position, so a slot hidden
        // mid-press does not stay selected.
        for (RenderObject item : drawables) {
            if (item.isVisible()) {
                item.draw();
            } else if (selectedItem == item) {
                MatrixState.pushMatrix();
                MatrixState.translate(0.0f, getPosition());
                releaseSelected();
                animateStep();
                MatrixState.popMatrix();
            }
        }
        // Drawn last and never added to touchables, so it takes no part in hit tests.
        if (extraNode != null) {
            extraNode.draw();
        }
    }

    @Override
    public final void draw() {
        // Only sets the shader program; the actual drawing happens in update.
        for (RenderObject item : drawables) {
            item.setProgram(AppState.lightProgram);
        }
        if (extraNode != null) {
            extraNode.setProgram(AppState.lightProgram);
        }
    }
}
