/*
 * Runs the making of a video from end to end, and its failure paths. songToSavedVideo goes from
 * the song list to the editor to PlayActivity. It expects an mp4 with a video and an audio stream
 * in the output folder, a media store row for it, an emptied working folder and one notification.
 * It then saves a second copy and deletes a file that has already gone. The other test launches
 * PlayActivity first with no frames, then with frames but with a plain file blocking the output
 * folder. Results arrive asynchronously, so the tests poll with TestSupport.waitFor before they
 * assert. Settings pass between screens through static fields on Constant and SwapActivity, so
 * each test sets these first.
 */
package com.selvarex.lyricalVideoMaker;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {

    /**
     * Polls until some activity start is recorded, then removes and returns it; peek leaves the
     * queue untouched, so get returns that same intent.
     */
    static Intent next(Activity activity) throws InterruptedException {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void songToSavedVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The registered media provider lets the test add photos here and query the saved video
        // back later through the content resolver.
        TestSupport.MediaProvider media = TestSupport.registerMedia();
        // The 720 square size matches the 720 by 720 blur photos added below.
        Constant.VIDEO_WIDTH = Constant.VIDEO_HEIGHT = 720;
        // alBlurPath is static; a new list keeps paths from an earlier run out, so it holds
        // exactly the two photos made here.
        SwapActivity.alBlurPath = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File photo = new File(context.getCacheDir(), "blur" + i + ".jpg");
            media.addPhoto("blur", photo, TestSupport.COLORS[i], 720, 720);
            SwapActivity.alBlurPath.add(photo.getAbsolutePath());
        }
        String work = Helper.getPath(context);
        // The output folder is cleared so that, once the video is made, it holds exactly one file.
        Helper.deleteFolder(new File(Helper.getOutputPath(context)));
        File output = new File(Helper.getOutputPath(context));

        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lvsongs);
        // Chooses the first song; the editor is then built from the intent the list started.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, next(list)).setup().get();
        edit.findViewById(R.id.ivoption).performClick();
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, next(edit)).setup();
        PlayActivity play = controller.get();
        // The user leaves the screen while the video is made.
        controller.pause();
        // While the activity is paused, the video must still finish and the screen must show
        // linearVideo; resume only comes afterwards.
        TestSupport.waitFor(() -> play.findViewById(R.id.linearVideo).getVisibility() == View.VISIBLE);
        controller.resume();

        File[] saved = output.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));
        String path = saved[0].getAbsolutePath();
        // This needs ffprobe on the PATH; it prints one stream type per line, so "video\naudio\n"
        // means one video stream followed by one audio stream.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path).start();
        assertEquals("video\naudio\n", new String(probe.getInputStream().readAllBytes()));
        try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null)) {
            // Exactly one media store row must exist, and its _data column must be the saved path.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(path, c.getString(0));
        }
        String[] left = new File(work).list();
        // list() returns null when the working folder is gone, and an empty array when it exists
        // but is empty; both count as cleaned up.
        assertTrue(left == null || left.length == 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must have been posted for the finished video.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Save and go home keeps a second copy.
        play.findViewById(R.id.ivoption).performClick();
        // Save-and-home starts HomeActivity, and the output folder now holds two files.
        assertEquals(HomeActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, output.list().length);

        // The video was removed meanwhile: deleting it only says so.
        assertTrue(new File(path).delete());
        // Delete on a file that no longer exists only shows the toast, and the screen stays open.
        play.findViewById(R.id.ivdelete).performClick();
        assertEquals("Sorry,Video not Exist", ShadowToast.getTextOfLatestToast());
        assertFalse(play.isFinishing());
    }

    @Test
    public void failedEncodeOrSaveIsShownAndKeepsTheVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // These statics are reset so that values from the other test do not carry over.
        Constant.from = 0;
        Constant.audioPath = "";
        Constant.VIDEO_WIDTH = Constant.VIDEO_HEIGHT = 720;
        File temp = new File(Helper.getPath(context), "temp");
        // With no frames the encoder fails: the screen says so and closes.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Polls until the activity closes itself, then checks the error toast it left.
        TestSupport.waitFor(play::isFinishing);
        assertEquals("Error while creating video", ShadowToast.getTextOfLatestToast());

        // The output folder cannot be made: the video stays in the working folder and plays there.
        temp.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Three 720 by 720 JPEGs named image0 to image2 in temp give the encoder frames at the
            // size set in VIDEO_WIDTH and VIDEO_HEIGHT.
            try (FileOutputStream out = new FileOutputStream(new File(temp, "image" + i + ".jpg"))) {
                Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
            }
        }
        File output = new File(Helper.getOutputPath(context));
        Helper.deleteFolder(output);
        // A plain file now sits where the output folder should be, so that folder cannot be
        // created and the save step fails.
        assertTrue(output.createNewFile());
        PlayActivity second = Robolectric.buildActivity(PlayActivity.class).setup().get();
        TestSupport.waitFor(() -> second.findViewById(R.id.linearVideo).getVisibility() == View.VISIBLE);
        assertEquals("Error while saving video", ShadowToast.getTextOfLatestToast());
        File video = new File(Helper.getPath(context), Constant.videoName + ".mp4");
        // The video is left in the working folder as Constant.videoName plus ".mp4"; it must be
        // non-empty, and the player must show that path.
        assertTrue(video.length() > 0);
        assertEquals(video.getAbsolutePath(), shadowOf((VideoView) second.findViewById(R.id.videoView)).getVideoURIString());
    }
}
