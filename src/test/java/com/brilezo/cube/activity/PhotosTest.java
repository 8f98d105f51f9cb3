/*
 * Tests the snapshot photo list and gallery against files written to AndroidCube/SnapPic before
 * each test. The folder holds three valid JPEGs with staggered modification times, an empty .jpg
 * and a .png, and the list must count exactly three items. The screens fill in the background, so
 * each test waits with waitFor before reading the list and idles the main looper after every
 * action that posts work. The public static helpers jpeg and waitFor are also used by AppsTest.
 */
package com.brilezo.cube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.cube.widget.PicViewPager;
import com.telmerex.androidcube.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    /**
     * SnapPic folder under external storage, made fresh by the setup below.
     */
    private File dir;

    /** A real JPEG, as a camera gives. */
    public static byte[] jpeg(int w, int h) throws Exception {
        // ImageIO encodes an all-zero, hence black, w×h RGB image, so the bytes are a decodable
        // JPEG rather than just a file name.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * Polls every 20 ms, idling the main looper before each retry so posted results reach the UI;
     * after 10000 ms the assertion fails with "timed out". The final idle runs work posted by the
     * step that made the condition true.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void photos() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppState.appContext = RuntimeEnvironment.getApplication();
        // Fixed screen sides of 320 and 470 make updateScale work from the same numbers in every
        // run.
        AppState.minScreenSide = 320;
        AppState.maxScreenSide = 470;
        AppState.updateScale();
        dir = new File(Environment.getExternalStorageDirectory(), "AndroidCube/SnapPic");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        // 1000.jpg, 1001.jpg and 1002.jpg are 3, 2 and 1 minutes old (now − 60000 × (3 − i)), so
        // 1002.jpg is the newest.
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, (1000 + i) + ".jpg");
            Files.write(f.toPath(), jpeg(64, 48));
            f.setLastModified(now - 60000 * (3 - i));
        }
        // Neither of these may appear: a zero-byte .jpg and a .png file holding JPEG bytes.
        new File(dir, "empty.jpg").createNewFile();
        Files.write(new File(dir, "note.png").toPath(), jpeg(8, 8));
    }

    private SnapPicListActvity openList() throws Exception {
        SnapPicListActvity list = Robolectric.buildActivity(SnapPicListActvity.class).setup().get();
        // allItems fills in the background; three items means the scan has finished and both extra
        // files were left out.
        waitFor(() -> list.allItems.size() == 3);
        return list;
    }

    @Test
    public void theListShowsTheJpegsNewestFirst() throws Exception {
        SnapPicListActvity list = openList();
        // Newest first: 1002.jpg at index 0, 1001.jpg at 1, 1000.jpg at 2.
        assertEquals("1002.jpg", list.allItems.get(0).name);
        assertEquals("1000.jpg", list.allItems.get(2).name);
        ListView rows = list.findViewById(R.id.snaplistview);
        TextView name = rows.getAdapter().getView(1, null, rows).findViewById(R.id.txtname);
        assertEquals("1001.jpg", String.valueOf(name.getText()));
    }

    @Test
    public void deletingTwoRemovesThemAndSaysSo() throws Exception {
        SnapPicListActvity list = openList();
        ListView rows = list.findViewById(R.id.snaplistview);
        // After edit, select-all and taps on rows 0 and 2, the delete must remove 1002.jpg and
        // 1000.jpg and keep 1001.jpg, as checked below.
        list.findViewById(R.id.snap_btn_edit).performClick();
        list.findViewById(R.id.snap_btn_allselect).performClick();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 0);
        list.findViewById(R.id.snap_btn_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until both files are gone and a toast exists; the toast uses a custom view whose
        // ToastText holds the count.
        waitFor(() -> !new File(dir, "1000.jpg").exists() && !new File(dir, "1002.jpg").exists() && ShadowToast.getLatestToast() != null);
        assertTrue(new File(dir, "1001.jpg").exists());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText);
        assertEquals("2 photos deleted", String.valueOf(toast.getText()));
    }

    @Test
    public void aRowOpensTheGalleryWhichTurnsPagesAndClosesOnTap() throws Exception {
        SnapPicListActvity list = openList();
        ListView rows = list.findViewById(R.id.snaplistview);
        // Tapping row 1 starts the gallery with "position" 1; its counter shows position + 1 over
        // the total, here "2 / 3".
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", -1));
        SnapPicGalleryActivity gallery = Robolectric.buildActivity(SnapPicGalleryActivity.class, open).setup().get();
        TextView count = gallery.findViewById(R.id.txt_viewpage_num);
        assertEquals("2 / 3", String.valueOf(count.getText()));
        PicViewPager pager = gallery.findViewById(R.id.viewpager);
        // Jumping to the last page must update the counter to "3 / 3" once the looper has run the
        // page change.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 / 3", String.valueOf(count.getText()));
        // Pages the pager lets go of leave it: back and forth, it holds at most the three pages.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(0);
            shadowOf(Looper.getMainLooper()).idle();
            pager.setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three round trips between the ends must leave no more than three child pages behind.
        assertTrue(pager.getChildCount() <= 3);
        // A down and an up at the same point 50 ms apart form a tap, which must finish the
        // gallery.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }
}
