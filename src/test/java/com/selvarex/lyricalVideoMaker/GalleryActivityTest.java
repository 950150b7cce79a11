package com.selvarex.lyricalVideoMaker;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryActivityTest {

    static final String CAP = "Select total 6 images to make a video";
    GalleryActivity gallery;
    RecyclerView folders, photos, selected;
    ArrayList<String> camera = new ArrayList<>();
    String saved;

    @Before
    public void start() throws Exception {
        GalleryActivity.alselected.clear();
        TestSupport.MediaProvider media = TestSupport.registerMedia();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < 7; i++) {
            File file = new File(dir, "Camera/p" + i + ".jpg");
            media.addPhoto("Camera", file, TestSupport.COLORS[i], 64, 48);
            camera.add(file.getAbsolutePath());
        }
        File file = new File(dir, "Saved/q.jpg");
        media.addPhoto("Saved", file, TestSupport.COLORS[7], 64, 48);
        saved = file.getAbsolutePath();
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        folders = gallery.findViewById(R.id.rcvfolder);
        photos = gallery.findViewById(R.id.rcvphotos);
        selected = gallery.findViewById(R.id.rcvselected);
        TestSupport.waitFor(() -> photos.getVisibility() == View.VISIBLE && photos.getChildCount() > 0);
    }

    /**
     * A finger's tap at the centre of the item's view, as the RecyclerView receives it. It comes
     * after the double-tap timeout, so two taps on one spot are not taken for a double tap.
     */
    static View tap(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        View child = rv.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return rv.getLayoutManager().findViewByPosition(position).findViewById(R.id.relselected);
    }

    @Test
    public void selectSixPhotosThenArrange() {
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.tvfname)).getText().toString());
        assertEquals("Saved", ((TextView) folders.getChildAt(1).findViewById(R.id.tvfname)).getText().toString());
        assertEquals(7, photos.getAdapter().getItemCount());

        assertEquals(View.VISIBLE, tap(photos, 2).getVisibility());
        assertEquals(Arrays.asList(camera.get(2)), GalleryActivity.alselected);
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals(1, selected.getAdapter().getItemCount());
        assertEquals(View.GONE, tap(photos, 2).getVisibility());
        assertEquals(0, GalleryActivity.alselected.size());
        assertEquals(View.GONE, selected.getVisibility());

        for (int i = 0; i < 6; i++) {
            assertEquals(View.VISIBLE, tap(photos, i).getVisibility());
        }
        assertEquals(camera.subList(0, 6), GalleryActivity.alselected);
        assertEquals(6, selected.getAdapter().getItemCount());
        gallery.findViewById(R.id.ivoption).performClick();
        assertEquals(SwapActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foldersFewerThanSixAndCap() {
        tap(folders, 1);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tap(photos, 0).getVisibility());
        tap(folders, 0);
        assertEquals(7, photos.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            tap(photos, i);
        }
        gallery.findViewById(R.id.ivoption).performClick();
        assertEquals(CAP, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        tap(photos, 4);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, tap(photos, 5).getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList(saved, camera.get(0), camera.get(1), camera.get(2), camera.get(3), camera.get(4)), GalleryActivity.alselected);
        assertEquals(6, selected.getAdapter().getItemCount());
    }
}
