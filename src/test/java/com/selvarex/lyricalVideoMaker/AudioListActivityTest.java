package com.selvarex.lyricalVideoMaker;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvarex.lyricalVideoMaker.adapters.AudioRawAdapter;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {

    AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
    ListView lv = activity.findViewById(R.id.lvsongs);

    int icon(int row) {
        shadowOf(Looper.getMainLooper()).idle();
        ImageView go = lv.getChildAt(row).findViewById(R.id.ivgo);
        return shadowOf(go.getDrawable()).getCreatedFromResId();
    }

    void tapPlay(int row) {
        lv.getChildAt(row).findViewById(R.id.ivgo).performClick();
    }

    @Test
    public void listsEveryRawSongAndTogglesItsPreview() throws Exception {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            shown.add(((TextView) lv.getChildAt(i).findViewById(R.id.tvlist)).getText().toString());
        }
        Map<String, String> label = Map.of("city_lights", "City lights", "morning_walk", "Morning walk");
        assertEquals(Arrays.stream(R.raw.class.getFields()).map(f -> label.get(f.getName())).collect(Collectors.toList()), shown);

        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        assertEquals(R.drawable.play, icon(0));
        tapPlay(0);
        assertEquals(R.drawable.pause, icon(0));
        tapPlay(0);
        assertEquals(R.drawable.play, icon(0));
        tapPlay(0);
        assertEquals(R.drawable.pause, icon(0));
        Field mp = AudioRawAdapter.class.getDeclaredField("mp");
        mp.setAccessible(true);
        MediaPlayer first = (MediaPlayer) mp.get(lv.getAdapter());
        // Another song takes over: only its row shows pause, and the first player is released.
        tapPlay(1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.drawable.play, icon(0));
        assertEquals(R.drawable.pause, icon(1));
    }

    @Test
    public void tappingSongLoadsLyricsCopiesTrackAndOpensEditor() throws Exception {
        for (int row : new int[]{0, 1}) {
            lv.performItemClick(lv.getChildAt(row), row, 0);
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(EditVideoActivity.class.getName(), next.getComponent().getClassName());
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open("lyrics/morning_walk.lrc")))) {
            in.lines().map(String::trim).filter(l -> !l.isEmpty()).forEach(lines::add);
        }
        assertEquals(lines, Constant.allyrics);

        // Only the last chosen track is kept, byte for byte.
        File audio = new File(Helper.getPath(activity), "audio");
        assertArrayEquals(new String[]{"morning_walk.mp3"}, audio.list());
        File copy = new File(audio, "morning_walk.mp3");
        assertEquals(copy.getAbsolutePath(), Constant.audioPath);
        try (InputStream raw = activity.getResources().openRawResource(R.raw.morning_walk)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }
}
