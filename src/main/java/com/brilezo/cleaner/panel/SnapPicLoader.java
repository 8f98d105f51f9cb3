/*
 * Loads the newest saved snapshots into the carousel's pics list, on a thread started by
 * SnapCarousel.init. It keeps non-empty files, sorts them newest first, and keeps as many as pics
 * currently holds, with a minimum of one. Textures whose paths match no kept file are released.
 * pics is then emptied and refilled from TextureCache, or by decoding each file at reduced size
 * and adding it to the cache. If no non-empty file exists, every texture in pics is released and
 * the list cleared.
 */
package com.brilezo.cleaner.panel;

import android.graphics.BitmapFactory;

import com.brilezo.cache2.TextureCache;
import com.brilezo.cache2.TextureResource;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.util.BitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拍照图片加载线程
 */
final class SnapPicLoader implements Runnable {

    final SnapCarousel owner;

    SnapPicLoader(SnapCarousel target) {
        owner = target;
    }

    @Override
    public void run() {
        try {
            File dir = AppUtil.getOrCreateDir("/AndroidCube/SnapPic/");
            List<File> sources = new ArrayList<File>();
            // Files of length 0 are skipped and never decoded.
            for (File src : dir.listFiles()) {
                if (src.length() > 0) {
                    sources.add(src);
                }
            }
            // 如果没有有效图片
            if (sources.size() == 0) {
                // 回收全部缓存
                for (TextureResource texture : owner.pics) {
                    texture.release();
                }
                owner.pics.clear();
            } else {
                // 按照文件修改日期取得最近的
                Collections.sort(sources, new FileModifiedComparator(this));
                List<File> latests = new ArrayList<File>();
                int count = owner.pics.size();
                // An empty pics list still loads one photo. init starts this thread only when pics
                // is empty, so from there exactly the newest file is kept: five files give one.
                if (count == 0) {
                    count = 1;
                }
                for (byte i = 0; i < sources.size() && i < count; i++) {
                    latests.add(sources.get(i));
                }
                sources.clear();

                // 检测当前有哪些已经取消关联的，回收
                for (TextureResource texture : owner.pics) {
                    boolean find = false;
                    for (File latest : latests) {
                        // Textures are matched to files by absolute path; unmatched ones are
                        // released, matched ones stay and are reused below.
                        if (latest.getAbsolutePath().equals(texture.getPath())) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        texture.release();
                    }
                }
                // The list is emptied before refilling, so it ends up holding only textures for
                // the kept files, in newest-first order.
                owner.pics.clear();

                // 逐个加载到缓存
                for (File src : latests) {
                    // A texture already cached under the file's path is reused instead of decoding
                    // the file again.
                    TextureResource drawer = TextureCache.getTexture(src
                            .getAbsolutePath());
                    // 如果当前不存在，需要创建
                    if (drawer == null) {
                        if (src.exists()) {
                            drawer = new TextureResource();
                            drawer.setPath(src.getAbsolutePath());
                            // 读取原图片宽度、高度
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A bounds-only decode reads the width and height without loading
                            // pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(src.getAbsolutePath(),
                                    options);
                            int width = options.outWidth;
                            int height = options.outHeight;
                            // 计算出缩放比例
                            int sample = Math
                                    .min(width / 256, height / 256);
                            options = new BitmapFactory.Options();
                            options.inSampleSize = sample;
                            options.inDither = false;
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            drawer.setRetainBitmap(true);
                            drawer.setBitmap(BitmapLoader.cropBitmap(BitmapFactory.decodeFile(
                                    src.getAbsolutePath(), options)));
                            // 加入缓存
                            TextureCache.addTexture(drawer.getPath(), drawer);
                            drawer.release();
                            owner.pics.add(drawer);
                        } else {
                            // A file removed since listing is skipped, so pics may end up shorter
                            // than the kept list.
                            continue;
                        }
                    } else {
                        owner.pics.add(drawer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
