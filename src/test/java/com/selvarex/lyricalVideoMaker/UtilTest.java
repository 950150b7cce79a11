/*
 * Checks util code against real tools: run starts ffmpeg and ffprobe as processes, so both must be
 * on the PATH. One test makes short red clips, checks Helper.getDuration, has AudioMovieMaker mux
 * a raw song for 2 seconds, and reads the stream durations back with ffprobe. Another matches
 * R.raw fields to Constant.audioId and loads lyrics through LyricsLoadTask. The last lists image
 * buckets from the fake media store in TestSupport.
 */
package com.selvarex.lyricalVideoMaker;

import android.content.Context;
import android.graphics.Color;

import com.selvarex.lyricalVideoMaker.util.AudioMovieMaker;
import com.selvarex.lyricalVideoMaker.util.Bucket;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;
import com.selvarex.lyricalVideoMaker.util.LyricsLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The util rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    Context app = RuntimeEnvironment.getApplication();

    /** Runs a command (ffmpeg, ffprobe) and returns its output; fails on a non-zero exit. */
    static String run(String... command) throws Exception {
        // Merging stderr into stdout leaves one stream to drain, and all of it is read before
        // waitFor. On a non-zero exit, that output becomes the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** A red silent mp4 of the given seconds, its frames made at 272/32 a second as the app reads them. */
    static void video(File file, int seconds) throws Exception {
        // The lavfi colour source makes 64x64 red frames at 272/32 = 8.5 frames a second for the
        // given seconds, encoded as yuv420p H.264.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x64:r=272/32:d=" + seconds,
                "-pix_fmt", "yuv420p", "-vcodec", "libx264", file.getAbsolutePath());
    }

    @Test
    public void videoLengthAndSongMux() throws Exception {
        File short1 = new File(app.getCacheDir(), "one.mp4");
        video(short1, 1);
        long ms = Helper.getDuration(app, short1.getAbsolutePath());
        // A one-second clip must report between 1000 and 1100 ms, leaving room for container
        // rounding.
        assertTrue(ms + " ms", ms >= 1000 && ms <= 1100);

        // This three-second clip sits in Helper.getPath(app) under Constant.videoName. The output
        // checked below must hold a video stream longer than 2.9 s.
        video(new File(Helper.getPath(app), Constant.videoName + ".mp4"), 3);
        File song = new File(app.getCacheDir(), "song.mp3");
        // The first R.raw field's integer value is used as the song's resource id.
        try (InputStream in = app.getResources().openRawResource(R.raw.class.getFields()[0].getInt(null))) {
            Files.copy(in, song.toPath());
        }
        File out = new File(app.getCacheDir(), "out.mp4");
        // The counters are mutable holders that the anonymous callback and the waitFor lambda can
        // both use.
        AtomicInteger half = new AtomicInteger(), done = new AtomicInteger();
        new AudioMovieMaker(app, song.getAbsolutePath(), out.getAbsolutePath(), 2, new AudioMovieMaker.VideoResponse() {
            @Override
            public void onFinished() {
                done.incrementAndGet();
            }

            @Override
            public void onHalfDone() {
                half.incrementAndGet();
            }
        }).execute();
        // Waits for exactly one onFinished; by then onHalfDone must have fired exactly once.
        TestSupport.waitFor(() -> done.get() == 1);
        assertEquals(1, half.get());

        // ffprobe prints one "codec_type,duration" line per stream. After splitting and sorting,
        // "audio,..." comes before "video,...", and substring(6) drops the prefix, for example
        // "audio,2.000000" gives 2.0. Audio must lie in (1.9, 2.05] for the 2 seconds asked, and
        // video must last more than 2.9 s.
        String[] streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration",
                "-of", "csv=p=0", out.getAbsolutePath()).trim().split("\\s+");
        Arrays.sort(streams);
        assertEquals(Arrays.toString(streams), 2, streams.length);
        assertTrue(streams[0], streams[0].startsWith("audio,"));
        double audio = Double.parseDouble(streams[0].substring(6));
        assertTrue(streams[0], audio > 1.9 && audio <= 2.05);
        assertTrue(streams[1], streams[1].startsWith("video,") && Double.parseDouble(streams[1].substring(6)) > 2.9);
    }

    /**
     * Runs LyricsLoadTask, whose callback adds its result list to got, then waits for that first
     * result and returns it.
     */
    private ArrayList<String> lyrics(String song) throws InterruptedException {
        List<ArrayList<String>> got = new ArrayList<>();
        new LyricsLoadTask(app, song, got::add).execute();
        TestSupport.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void songsAreRawFieldsWithTheirLyrics() throws Exception {
        Field[] fields = R.raw.class.getFields();
        // R.raw must have exactly as many fields as Constant.audioId, and field i's value must
        // equal audioId[i].
        assertEquals(fields.length, Constant.audioId.length);
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i].getName(), fields[i].getInt(null), Constant.audioId[i]);
        }
        String song = fields[0].getName();
        List<String> expected;
        // The expected lyrics are the lines of assets lyrics/<song>.lrc, trimmed, with blank lines
        // dropped; there must be more than one.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(app.getAssets().open("lyrics/" + song + ".lrc")))) {
            expected = reader.lines().map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList());
        }
        assertTrue(expected.size() > 1);
        assertEquals(expected, lyrics(song));
        // A song with no lyrics asset yields an empty list rather than a failure.
        assertEquals(new ArrayList<String>(), lyrics("no_such_song"));
    }

    @Test
    public void mediaStoreBuckets() throws Exception {
        // Before any provider is registered, the bucket list is empty.
        assertEquals(0, Helper.getImageBuckets(app).size());
        TestSupport.MediaProvider media = TestSupport.registerMedia();
        File dir = app.getExternalFilesDir(null);
        File a1 = new File(dir, "Camera/a1.jpg"), a2 = new File(dir, "Camera/a2.jpg"), b1 = new File(dir, "Trips/b1.jpg");
        // Insertion order is Camera, Trips, Camera. Two buckets are then expected: Camera first,
        // with a1 as its path, and each bucket's photos in insert order.
        media.addPhoto("Camera", a1, Color.RED, 40, 30);
        media.addPhoto("Trips", b1, Color.BLUE, 40, 30);
        media.addPhoto("Camera", a2, Color.GREEN, 40, 30);
        ArrayList<Bucket> buckets = Helper.getImageBuckets(app);
        assertEquals(2, buckets.size());
        assertEquals("Camera", buckets.get(0).getName());
        assertEquals(a1.getAbsolutePath(), buckets.get(0).getPath());
        assertEquals("Trips", buckets.get(1).getName());
        assertEquals(Arrays.asList(a1.getAbsolutePath(), a2.getAbsolutePath()), Helper.getImagesByBucket(app, buckets.get(0).getId()));
        assertEquals(Arrays.asList(b1.getAbsolutePath()), Helper.getImagesByBucket(app, buckets.get(1).getId()));
    }
}
