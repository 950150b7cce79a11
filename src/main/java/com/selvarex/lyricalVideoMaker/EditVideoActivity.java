/*
 * Builds the lyric preview and the frame sequence of the video. onCreate parses Constant.allyrics
 * and shows the first photo of SwapActivity.alBlurPath with the first lyric line. option runs
 * FrameWriter on a background thread. FrameWriter refills the temp folder with one JPEG per frame
 * and then, back on the main thread, restores the button, sets Constant.from to 0 and opens
 * PlayActivity. Constant.allyrics, Constant.VIDEO_WIDTH/VIDEO_HEIGHT and a non-empty alBlurPath
 * must all be set before this screen starts.
 */
package com.selvarex.lyricalVideoMaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvarex.lyricalVideoMaker.util.AdmobUtil;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lyric screen. Shows the first arranged photo with the first lyric line, and its option button
 * writes the video's frames into Helper.getPath/temp, then opens PlayActivity.
 */
public class EditVideoActivity extends AppCompatActivity {

    /**
     * PlayActivity's ffmpeg command reads the frames at 272/32 frames a second.
     */
    static final double FPS = 272 / 32.0;
    /**
     * Group 1 is the minutes, group 2 the seconds with an optional fraction, and group 3 the rest
     * of the line. For example, "[01:02.50]Hello" gives 62.5 s and "Hello". Tag lines such as
     * "[ar:Name]" fail the digit groups and are skipped.
     */
    private static final Pattern LRC_LINE = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)");

    Context context;
    LinearLayout lheader;
    TextView header;
    ImageView ivmore, ivpreview;
    RelativeLayout relpbar;
    int height;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);

        context = this;
        lheader = findViewById(R.id.lheader);
        header = findViewById(R.id.my_header_text);
        ivmore = findViewById(R.id.ivoption);
        ivpreview = findViewById(R.id.ivpreview);
        relpbar = findViewById(R.id.relpbar);
        height = getResources().getDisplayMetrics().heightPixels;

        // Sizes are scaled from a 1920-px-high design, multiplying before the integer divide: a
        // 1280-px screen gives a header of 210*1280/1920 = 140.
        lheader.getLayoutParams().height = 210 * height / 1920;
        lheader.setPadding(0, 0, 0, 25 * height / 1920);
        header.setText(R.string.lyrics);

        List<Lyric> lyrics = parse(Constant.allyrics);
        // With no timed lines, the preview shows the photo alone, since drawFrame returns before
        // drawing text for "".
        String first = lyrics.isEmpty() ? "" : lyrics.get(0).text;
        ivpreview.setImageBitmap(drawFrame(SwapActivity.alBlurPath.get(0), first));
    }

    public void option(View view) {
        // The button is hidden so it can't be tapped again while frames are still being written;
        // the callback shows it again.
        ivmore.setVisibility(View.INVISIBLE);
        relpbar.setVisibility(View.VISIBLE);
        // The callback runs from onPostExecute, on the main thread, so it may touch views.
        new FrameWriter(new File(Helper.getPath(context), "temp"), () -> {
            relpbar.setVisibility(View.GONE);
            ivmore.setVisibility(View.VISIBLE);
            Constant.from = 0;
            startActivity(new Intent(context, PlayActivity.class));
        }).execute();
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdmobUtil.adView(this, (ViewGroup) findViewById(R.id.ad_container));
    }

    /**
     * One timed line of an .lrc file: its start in seconds and its text.
     */
    static class Lyric {
        final double time;
        final String text;

        Lyric(double time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    /**
     * Reads the "[mm:ss.xx]text" lines in order. Lines without a time are left out.
     */
    static List<Lyric> parse(List<String> lines) {
        List<Lyric> lyrics = new ArrayList<>();
        for (String line : lines) {
            Matcher m = LRC_LINE.matcher(line.trim());
            if (m.matches()) {
                // Minutes times 60 plus seconds: "[3:05]" gives 185.0. The text is trimmed, so
                // "[00:01]" alone gives an empty line.
                lyrics.add(new Lyric(Integer.parseInt(m.group(1)) * 60 + Double.parseDouble(m.group(2)), m.group(3).trim()));
            }
        }
        return lyrics;
    }

    /**
     * A VIDEO_WIDTH x VIDEO_HEIGHT frame of the photo at path with the text near the bottom, white
     * with a dark outline so that it stays readable on any photo, wrapped to the frame's width.
     */
    static Bitmap drawFrame(String path, String text) {
        // Both sizes must already be set above zero, because createBitmap needs positive
        // dimensions.
        int w = Constant.VIDEO_WIDTH, h = Constant.VIDEO_HEIGHT;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // The black background stays visible if the photo can't be decoded.
        canvas.drawColor(Color.BLACK);
        Bitmap photo = BitmapFactory.decodeFile(path);
        if (photo != null) {
            // A null source rect with the whole frame as target stretches the photo to the frame,
            // whatever its aspect ratio.
            canvas.drawBitmap(photo, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
            photo.recycle();
        }
        if (text.isEmpty()) {
            return frame;
        }
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is a fraction of the frame width: a 720-px frame gives 51.4 px text and a
        // 7.2 px outline.
        fill.setTextSize(w / 14f);
        fill.setTextAlign(Paint.Align.CENTER);
        fill.setColor(Color.WHITE);
        fill.setFakeBoldText(true);
        // The outline copies the fill's size, alignment and boldness. It is drawn first and the
        // fill on top, so only the outer part of the stroke shows.
        Paint outline = new Paint(fill);
        outline.setColor(Color.BLACK);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(w / 100f);

        List<String> rows = new ArrayList<>();
        String rest = text;
        while (!rest.isEmpty()) {
            // breakText counts how many characters fit in 90% of the width. If the text doesn't
            // all fit, the cut moves back to the last space. For example, with "hello world foo"
            // and n = 8, the space at 5 makes the row "hello" and leaves "world foo". Without a
            // space past index 0, the word is cut.
            int n = fill.breakText(rest, true, w * 0.9f, null);
            int space = rest.lastIndexOf(' ', n);
            if (n < rest.length() && space > 0) {
                n = space;
            }
            rows.add(rest.substring(0, n).trim());
            rest = rest.substring(n).trim();
        }
        float lineHeight = fill.getFontSpacing();
        // The last row's baseline sits at 88% of the height and earlier rows stack upward. With h
        // = 1280, three rows and a 60 px spacing, the rows are at 1006.4, 1066.4 and 1126.4.
        float y = h * 0.88f - (rows.size() - 1) * lineHeight;
        for (String row : rows) {
            canvas.drawText(row, w / 2f, y, outline);
            canvas.drawText(row, w / 2f, y, fill);
            y += lineHeight;
        }
        return frame;
    }

    /**
     * Writes image0.jpg, image1.jpg, ... into folder: frame n shows the line current at n / FPS
     * seconds over photo alBlurPath[k % size] for line k, or photo 0 alone before the first line.
     * The last line marks the end of the video.
     */
    static class FrameWriter extends AsyncTask<Void, Void, Void> {
        File folder;
        Runnable done;

        FrameWriter(File folder, Runnable done) {
            this.folder = folder;
            this.done = done;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // deleteFolder removes the folder itself too, so mkdirs recreates it. Frames left over
            // from an earlier, longer run are cleared this way.
            Helper.deleteFolder(folder);
            folder.mkdirs();
            List<Lyric> lyrics = parse(Constant.allyrics);
            ArrayList<String> photos = SwapActivity.alBlurPath;
            double end = lyrics.isEmpty() ? 0 : lyrics.get(lyrics.size() - 1).time;
            // With the last line at 10 s, ceil(10*8.5) gives 85 frames, image0 to image84. Every
            // written frame lies before the last line's time, so that line's text is never drawn.
            // With no lyrics, no frames are written.
            int frames = (int) Math.ceil(end * FPS);
            // -2 is a value k never takes (k starts at -1), so frame 0 is always drawn.
            int shown = -2;
            byte[] jpeg = null;
            try {
                for (int n = 0; n < frames; n++) {
                    int k = -1;
                    // k becomes the last line whose time is at or before n/FPS. The scan stops at
                    // the first later line, so lines must be in time order, which parse keeps from
                    // the file. For example, with lines at 0, 2 and 5 s, frame 20 (about 2.35 s)
                    // gives k = 1.
                    while (k + 1 < lyrics.size() && lyrics.get(k + 1).time <= n / FPS) {
                        k++;
                    }
                    if (k != shown) {
                        // Each line is drawn and compressed once, then written for all its frames.
                        Bitmap frame = k < 0 ? drawFrame(photos.get(0), "") : drawFrame(photos.get(k % photos.size()), lyrics.get(k).text);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        frame.recycle();
                        jpeg = out.toByteArray();
                        shown = k;
                    }
                    // Names are numbered from 0 with no padding. An IOException ends the loop
                    // early, keeping the frames already written, and the callback still runs.
                    FileOutputStream file = new FileOutputStream(new File(folder, "image" + n + ".jpg"));
                    file.write(jpeg);
                    file.close();
                }
            } catch (IOException e) {
                Helper.showLog("EEE", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground returns.
            done.run();
        }
    }
}
