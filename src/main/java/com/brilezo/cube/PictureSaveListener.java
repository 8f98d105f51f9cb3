/*
 * Runs on the photo pool for each captured JPEG. It decodes the image, halving it when it exceeds
 * the screen, rotates it to match the preview, and saves it at full JPEG quality under
 * AndroidCube/SnapPic, named by the current time in milliseconds. It also draws a 256x256
 * thumbnail, crops it with BitmapLoader, and registers it in TextureCache under the file's path
 * before notifying the observer. A 2005 message is scheduled at the start so the observer gets a
 * tick during the save, and the time the save took becomes the next delay.
 */
package com.brilezo.cube;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.brilezo.app.AppState;
import com.brilezo.c.cache.ObserverHolder;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cache2.TextureResource;
import com.brilezo.cube.threadpool.TaskHandler;
import com.brilezo.cube.threadpool.TaskRequest;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.util.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;

final class PictureSaveListener implements TaskHandler {
    final PictureListener pictureCallback;

    PictureSaveListener(PictureListener callback) {
        this.pictureCallback = callback;
    }

    public final void handle(TaskRequest request) {
        CubeActivity activity = pictureCallback.activity;
        // Without a mounted card, nothing is saved and no tick is scheduled.
        if (!AppUtil.isSdCardMounted()) return;

        activity.handler.sendEmptyMessageDelayed(2005, activity.saveDelay);
        long startTime = System.currentTimeMillis();
        File destDir = AppUtil.getOrCreateDir("/AndroidCube/SnapPic/");
        String fileName = System.currentTimeMillis() + ".jpg";
        File destFile = new File(destDir, fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destFile);
            BitmapFactory.Options options = null;
            byte[] data = (byte[]) request.data;
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // The first decode reads only the dimensions and allocates no pixels.
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, boundsOptions);
            // For any non-zero orientation the height is compared, because after a quarter turn it
            // becomes the width. Example: a 1920x1080 JPEG at 90 degrees on a 720-wide screen
            // compares 1080 > 720, so it is decoded at 960x540.
            int minSide = activity.displayOrientation != 0 ? boundsOptions.outHeight : boundsOptions.outWidth;
            if (minSide > AppState.minScreenSide) {
                options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (activity.displayOrientation != 0) {
                Matrix matrix = new Matrix();
                // Rotating about the centre with the filtered createBitmap gives a new bitmap
                // sized to the rotated bounds. The unrotated one is recycled right after.
                matrix.setRotate(activity.displayOrientation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = newBitmap;
            }

            Canvas canvas = new Canvas();
            Bitmap thumbBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(thumbBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Matrix matrix = new Matrix();
            matrix.reset();
            // The larger of the two scales makes the image cover the whole square. Example:
            // 540x960 gives 256/540 = 0.474 and 256/960 = 0.267, so 0.474 is used and the image is
            // drawn at 256x455, with the rest cut off at the bitmap's edge.
            float scaleX = 256 / (float) bitmap.getWidth();
            float scaleY = 256 / (float) bitmap.getHeight();
            scaleX = Math.max(scaleX, scaleY);
            scaleY = scaleX;
            matrix.postScale(scaleX, scaleY);
            canvas.save();
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();

            Bitmap resultBitmap = BitmapLoader.cropBitmap(thumbBitmap);
            // The full rotated image, not the thumbnail, is what goes into the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // The photo is saved; a later failure must not delete it.
            outputStream = null;
            bitmap.recycle();
            String path = destFile.getAbsolutePath();
            TextureResource res = new TextureResource();
            res.setPath(path);
            res.setBitmap(resultBitmap);
            res.setRetainBitmap(true);
            // The cache entry is keyed by the saved file's absolute path, the same path that is
            // set on the resource.
            TextureCache.addTexture(path, res);
            res.release();
            if (ObserverHolder.observer != null) {
                ObserverHolder.observer.onPictureSaved(res);
            }
            // Measured from just after the tick was scheduled, so the next save's tick waits about
            // as long as this save took.
            activity.saveDelay = (int) (System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save leaves no empty or partial file in the photo folder.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception closeError) {
                }
                destFile.delete();
            }
        }
    }

}
