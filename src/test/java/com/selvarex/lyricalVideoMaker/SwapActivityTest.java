/*
 * Drives the photo-reorder screen under Robolectric with real bitmap rendering. start lists four
 * solid-colour photos in a fake media store and hands their paths over through
 * GalleryActivity.alselected before the activity is built. The tests long-press and drag grid
 * cells through touch, which dispatches events and then runs the main looper. They press the
 * option button and wait for relpbar to be gone. They then check the order in SwapActivity.alpath
 * and Constant.alswap, the next activity started, and the 720-pixel frames listed in
 * SwapActivity.alBlurPath.
 */
package com.selvarex.lyricalVideoMaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.selvarex.lyricalVideoMaker.dynamicGrid.DynamicGridView;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes BitmapFactory decoding and getPixel return real pixel values, which
 * assertFrames needs; the fixed screen qualifier keeps the grid layout the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SwapActivityTest {

    /**
     * Absolute paths of the four test photos, in colour order COLORS[0] to COLORS[3]; tests build
     * the expected order by indexing this list.
     */
    ArrayList<String> photos = new ArrayList<>();
    SwapActivity swap;
    DynamicGridView grid;

    @Before
    public void start() throws Exception {
        // These static fields survive between tests, so both are set to 720 before each activity
        // is built; assertFrames expects 720 by 720 frames.
        Constant.VIDEO_WIDTH = Constant.VIDEO_HEIGHT = 720;
        TestSupport.MediaProvider media = TestSupport.registerMedia();
        for (int i = 0; i < 4; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".jpg");
            media.addPhoto("Camera", file, TestSupport.COLORS[i], 64, 48);
            photos.add(file.getAbsolutePath());
        }
        // A new copy is handed over, so changes the screen makes to that list leave photos, which
        // holds the original order, untouched.
        GalleryActivity.alselected = new ArrayList<>(photos);
        swap = Robolectric.buildActivity(SwapActivity.class).setup().get();
        grid = swap.findViewById(R.id.swapgv);
    }

    /**
     * Sends one event at the centre of the cell at adapter position cell, converted to a child
     * index by subtracting the first visible position. It then idles the main looper so any work
     * the event posted has run before the caller asserts.
     */
    void touch(int action, int cell) {
        View child = grid.getChildAt(cell - grid.getFirstVisiblePosition());
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the cell until the long press fires. */
    void longPress(int cell) {
        touch(MotionEvent.ACTION_DOWN, cell);
        // Advances simulated time by the long-press timeout plus a 200 ms margin, so the long
        // press pending from ACTION_DOWN fires and the grid enters edit mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        assertTrue(grid.isEditMode());
    }

    @Test
    public void dragReordersThenWritesFramesInThatOrder() throws Exception {
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            ImageView cell = (ImageView) grid.getChildAt(i);
            // The drag starts only once every cell has a drawable, waiting with the two-minute
            // limit of TestSupport.waitFor.
            TestSupport.waitFor(() -> cell.getDrawable() != null);
        }
        // Dragging cell 0 onto cell 3 and lifting moves the first photo to the end and shifts the
        // others up one place: the order becomes photos 1, 2, 3, 0.
        longPress(0);
        touch(MotionEvent.ACTION_MOVE, 3);
        touch(MotionEvent.ACTION_UP, 3);
        assertFalse(grid.isEditMode());
        List<String> order = Arrays.asList(photos.get(1), photos.get(2), photos.get(3), photos.get(0));
        assertEquals(order, SwapActivity.alpath);
        for (int i = 0; i < 4; i++) {
            assertEquals(order.get(i), grid.getItemAtPosition(i));
        }

        // After the option click, the test waits until relpbar is GONE. It then expects the same
        // order copied to Constant.alswap, AudioListActivity started next, and the frames in the
        // new colour order.
        swap.findViewById(R.id.ivoption).performClick();
        TestSupport.waitFor(() -> swap.findViewById(R.id.relpbar).getVisibility() == View.GONE);
        assertEquals(order, Constant.alswap);
        assertEquals(AudioListActivity.class.getName(), shadowOf(swap).getNextStartedActivity().getComponent().getClassName());
        assertFrames(TestSupport.COLORS[1], TestSupport.COLORS[2], TestSupport.COLORS[3], TestSupport.COLORS[0]);
    }

    /** Frame i is written as image<i>.jpg, 720 square, in the i-th colour. */
    void assertFrames(int... colors) {
        assertEquals(colors.length, SwapActivity.alBlurPath.size());
        for (int i = 0; i < colors.length; i++) {
            File frame = new File(Helper.getPath(swap) + "/blur/image" + i + ".jpg");
            assertEquals(frame.getAbsolutePath(), SwapActivity.alBlurPath.get(i));
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getAbsolutePath());
            assertEquals(720, bitmap.getWidth());
            assertEquals(720, bitmap.getHeight());
            // Samples the centre pixel, (360, 360); each channel may differ from the expected
            // colour by up to 40 to allow for JPEG loss.
            int expected = colors[i], actual = bitmap.getPixel(360, 360);
            assertEquals(Color.red(expected), Color.red(actual), 40);
            assertEquals(Color.green(expected), Color.green(actual), 40);
            assertEquals(Color.blue(expected), Color.blue(actual), 40);
        }
    }

    @Test
    public void unreadablePhotosAreLeftOut() throws Exception {
        // Photos 0 and 2 become three bytes that are not an image. Only colours 1 and 3 are then
        // expected, as image0 and image1, so frame numbers count the frames written, not the
        // source positions.
        for (int i : new int[]{0, 2}) {
            Files.write(Paths.get(photos.get(i)), new byte[]{1, 2, 3});
        }
        swap.findViewById(R.id.ivoption).performClick();
        TestSupport.waitFor(() -> swap.findViewById(R.id.relpbar).getVisibility() == View.GONE);
        assertEquals(AudioListActivity.class.getName(), shadowOf(swap).getNextStartedActivity().getComponent().getClassName());
        assertFrames(TestSupport.COLORS[1], TestSupport.COLORS[3]);
    }

    @Test
    public void backInEditModeOnlyLeavesIt() {
        // The first back press in edit mode should only end edit mode and leave the activity
        // running; the second press finishes it.
        longPress(1);
        swap.onBackPressed();
        assertFalse(grid.isEditMode());
        assertFalse(swap.isFinishing());
        swap.onBackPressed();
        assertTrue(swap.isFinishing());
    }
}
