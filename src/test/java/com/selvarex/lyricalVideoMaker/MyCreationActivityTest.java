/*
 * Opens the my-creations screen the way Home does, through its ivcreation button. The tests check
 * an empty output folder and a folder holding one saved video: which view is visible, the grid
 * cell's file name, playing the video in PlayActivity, sharing it and deleting it.
 * MyCreationActivity is built from the very intent Home started, so it gets the same extras and
 * static state as in the app.
 */
package com.selvarex.lyricalVideoMaker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: My creations, opened from Home's ivcreation. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    private MyCreationActivity open() {
        // Constant.from is static and shared across tests; setting it to 0 first means the later
        // check proves the tap set it to 1, not a leftover value.
        Constant.from = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ivcreation).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(1, Constant.from);
        return Robolectric.buildActivity(MyCreationActivity.class, intent).setup().get();
    }

    @Test
    public void emptyFolderShowsNoData() {
        MyCreationActivity creations = open();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.tvnodata).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.gvvideo).getVisibility());
    }

    @Test
    public void savedVideoPlaysSharesAndDeletes() throws Exception {
        File video = new File(Helper.getOutputPath(RuntimeEnvironment.getApplication()), "clip.mp4");
        // The video is written before the screen opens, because the screen must find it as soon as
        // setup finishes: the grid's count is checked right after open.
        UtilTest.video(video, 1);
        MyCreationActivity creations = open();
        GridView grid = creations.findViewById(R.id.gvvideo);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.tvnodata).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a fresh cell, so its name can be read
        // without laying out the grid.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("clip.mp4", ((TextView) cell.findViewById(R.id.tvvideo)).getText().toString());

        // Tapping position 0 must start PlayActivity with the clip's absolute path in the "path"
        // extra.
        grid.performItemClick(cell, 0, 0);
        Intent intent = shadowOf(creations).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), intent.getStringExtra("path"));

        // PlayActivity is built from that same intent, so it opens the saved file: the video panel
        // and delete button are shown, and the VideoView points at the path.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        assertTrue(play.findViewById(R.id.linearVideo).isShown());
        assertTrue(play.findViewById(R.id.ivdelete).isShown());
        assertEquals(video.getAbsolutePath(), shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoURIString());

        play.findViewById(R.id.ivshare).performClick();
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a Uri whose path names the same file that was saved.
        assertEquals(video, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));

        play.findViewById(R.id.ivdelete).performClick();
        // Delete removes the file, shows the toast and closes the player.
        assertFalse(video.exists());
        assertEquals("Video Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }
}
