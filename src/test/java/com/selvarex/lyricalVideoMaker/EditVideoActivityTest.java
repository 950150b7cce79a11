package com.selvarex.lyricalVideoMaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditVideoActivityTest {

    /** Whether the centre shows the colour and the bottom quarter holds white (text) pixels. */
    static void assertFrame(Bitmap frame, int color, boolean text) {
        int c = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 3);
        assertTrue(Math.abs(Color.red(c) - Color.red(color)) < 40 && Math.abs(Color.green(c) - Color.green(color)) < 40
                && Math.abs(Color.blue(c) - Color.blue(color)) < 40);
        int white = 0;
        for (int y = frame.getHeight() * 3 / 4; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int p = frame.getPixel(x, y);
                if (Color.red(p) > 220 && Color.green(p) > 220 && Color.blue(p) > 220) {
                    white++;
                }
            }
        }
        assertEquals(text, white > 50);
    }

    @Test
    public void optionWritesLyricFramesThenOpensPlay() throws Exception {
        Constant.VIDEO_WIDTH = Constant.VIDEO_HEIGHT = 360;
        Constant.from = 1;
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        TestSupport.MediaProvider media = TestSupport.registerMedia();
        SwapActivity.alBlurPath = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File photo = new File(dir, color + ".jpg");
            media.addPhoto("blur", photo, color, 360, 360);
            SwapActivity.alBlurPath.add(photo.getAbsolutePath());
        }
        Constant.allyrics = new ArrayList<>(Arrays.asList("[00:00.50]One two", "[00:01.00]Three four", "[00:01.50]Five six", "[00:02.00]"));

        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class).setup().get();
        ImageView preview = edit.findViewById(R.id.ivpreview);
        assertFrame(((BitmapDrawable) preview.getDrawable()).getBitmap(), Color.RED, true);

        edit.findViewById(R.id.ivoption).performClick();
        TestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(PlayActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Constant.from);

        // 2.0 s at 8.5 frames a second: 17 frames, numbered without gaps.
        File temp = new File(Helper.getPath(edit), "temp");
        Set<String> expected = new HashSet<>();
        for (int n = 0; n < 17; n++) {
            expected.add("image" + n + ".jpg");
        }
        assertEquals(expected, new HashSet<>(Arrays.asList(temp.list())));

        // Frame n is at n / 8.5 s: 4 (0.47 s) before the first line, 8 and 9 around 1.0 s,
        // 13 (1.53 s) the third line back on photo 0.
        int[][] cases = {{4, Color.RED, 0}, {5, Color.RED, 1}, {8, Color.RED, 1}, {9, Color.BLUE, 1}, {13, Color.RED, 1}};
        for (int[] c : cases) {
            Bitmap frame = BitmapFactory.decodeFile(new File(temp, "image" + c[0] + ".jpg").getPath());
            assertEquals(360 * 360, frame.getWidth() * frame.getHeight());
            assertFrame(frame, c[1], c[2] == 1);
        }
    }
}
