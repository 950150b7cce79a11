/*
 * Turns a numbered series of JPEG frames into an MP4 and plays it, or plays an existing video
 * whose path arrives in the "path" intent extra. Which of the two happens depends on the static
 * Constant.from: 0 selects generation, and any other value plays the existing file. Generation
 * runs in a fixed order: onCreate lays out the screen and loads the FFmpeg binary; then
 * generateVideo calls executeOnlyVideo, which runs execFFmpegBinary. Its success handler either
 * goes straight to showVideo or first runs executeWithAudio, and that ends in showVideo. The
 * vidoutpath field is shared by every stage and is rewritten as the video moves from the encoded
 * file to the audio version and then to the saved copy.
 */
package com.selvarex.lyricalVideoMaker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.selvarex.lyricalVideoMaker.util.AdmobUtil;
import com.selvarex.lyricalVideoMaker.util.AudioMovieMaker;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;
import com.selvarex.lyricalVideoMaker.util.Utils;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PlayActivity extends AppCompatActivity {

    Bitmap frame;
    Context context;
    int width, height;
    VideoView videoView;
    /**
     * Always points at the current video: first the encoded file, then the audio file, then the
     * copy in the output folder.
     */
    String vidoutpath;
    /**
     * True from onPause until onResume, so showVideo can post a notification when generation
     * finishes while the screen is not in front.
     */
    boolean pause;
    boolean isActivityLeft = false;
    /**
     * Copied from Constant.from in init; it picks both the mode and where the back button leads.
     */
    int from = 0;

    LinearLayout lprog, lvideo, lheader, lboth, lsingle;
    TextView tvloading, header;
    ProgressBar pbar;
    FFmpeg ffmpeg;
    String[] commandJ;
    File file;
    long vduration;
    public static final String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;
    int displayad = 2, whichAdFirst = 2;
    AppCompatActivity activity;
    ImageView ivback, ivmore, ivdelete, ivshare, ivshares;

    String audioPath = "";
    RelativeLayout relvv;
    /**
     * Defaults to 4 and is replaced by Constant.fps only when that value is non-zero.
     */
    int fps = 4;
    public static String folderpath;

    String ntitle, ntext;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Only from == 1 returns to the previous screen; every other value, including 0 for a
        // fresh video, opens HomeActivity instead.
        if (from == 1) {
            super.onBackPressed();
            finish();
        } else {
            startActivity(new Intent(context, HomeActivity.class));
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        isActivityLeft = false;
        activity = this;
        displayad = sharedpreferences.getInt("displayad", 2);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst", 2);
        context = this;

        lheader = findViewById(R.id.lheader);
        header = findViewById(R.id.my_header_text);
        ivmore = findViewById(R.id.ivoption);
        ivback = findViewById(R.id.ivback);
        videoView = findViewById(R.id.videoView);
        pbar = findViewById(R.id.videopbar);
        tvloading = findViewById(R.id.tv);
        lprog = findViewById(R.id.linearProg);
        lvideo = findViewById(R.id.linearVideo);
        ivdelete = findViewById(R.id.ivdelete);
        ivshare = findViewById(R.id.ivshare);
        ivshares = findViewById(R.id.ivshares);
        relvv = findViewById(R.id.relvv);
        lboth = findViewById(R.id.lineards);
        lsingle = findViewById(R.id.linearsingle);

        // Screen size in pixels, used by forUI to scale the layout.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        forUI();
        init();

    }

    private void forUI() {

        // Sizes are scaled against a reference height of 1920 pixels using integer division. For
        // example, a 1280-pixel screen gives a header height of 1280*210/1920 = 140 and a bottom
        // padding of 1280*25/1920 = 16.
        lheader.getLayoutParams().height = height * 210 / 1920;
        lheader.setPadding(0, 0, 0, height * 25 / 1920);

        LinearLayout.LayoutParams params;

        // A 720-wide video gets a square preview as wide as the screen; otherwise the preview is
        // 1200/1920 of the screen height, for example 1200 px on a 1920-px screen.
        if (Constant.VIDEO_WIDTH == 720) {
            params = new LinearLayout.LayoutParams(width, width);
        } else {
            params = new LinearLayout.LayoutParams(width, height * 1200 / 1920);
        }
        params.setMargins(0, height * 20 / 1920, 0, 0);
        relvv.setLayoutParams(params);
        relvv.setPadding(0, height * 11 / 1920, 0, height * 11 / 1920);
    }

    private void init() {

        header.setText(R.string.preview);

        // The caller must set the static Constant.from before starting this activity, because it
        // is read only here.
        from = Constant.from;
        pause = false;

        // Assigns the ffmpeg field, which execFFmpegBinary uses after generateVideo is called
        // below.
        loadFFmpeg();

        ntitle = context.getString(R.string.app_name);
        ntext = "Lyrical Video Created SuccessFully";

        if (Constant.fps != 0) {
            fps = Constant.fps;
        }
        // Zero starts encoding; any other value plays the file named by the "path" extra, with the
        // delete and share controls shown.
        if (from == 0) {
            ivmore.setVisibility(View.INVISIBLE);
            lboth.setVisibility(View.GONE);
            lsingle.setVisibility(View.VISIBLE);
            generateVideo();
        } else {
            ivmore.setVisibility(View.INVISIBLE);
            ivback.setVisibility(View.VISIBLE);
            lboth.setVisibility(View.VISIBLE);
            lsingle.setVisibility(View.GONE);
            vidoutpath = getIntent().getStringExtra("path");
            showVideo();
        }
    }

    private void generateVideo() {

        ivmore.setVisibility(View.INVISIBLE);

        lprog.setVisibility(View.VISIBLE);
        lvideo.setVisibility(View.GONE);
        tvloading.setText(R.string.createvid);

        // The progress bar advances in fixed steps: 30 here, 45 when FFmpeg starts, then 90 and
        // 100 for a silent video, or 60, 78 and 100 when audio is added.
        pbar.setProgress(0);
        pbar.setMax(100);

        audioPath = Constant.audioPath;
        frame = Constant.frame;
        file = new File(Helper.getPath(context), "temp");
        pbar.setProgress(30);
        executeOnlyVideo();
    }

    private void showVideo() {

        Helper.showLog("CCC", "Video Making Finished");
        // Only freshly generated videos (from == 0) are copied and notified about; opened ones
        // play in place.
        if (from == 0) {
            // The copy must happen before the working folder is deleted below, because
            // the freshly encoded file lies inside that folder. Only freshly generated videos
            // (from == 0) are copied; opened ones play in place.
            String saved = saveFileinFolder();
            // If the copy failed, the working folder holds the only video, so it is kept and the
            // video plays from there.
            if (!saved.equals(vidoutpath)) {
                Helper.deleteFolder(new File(Helper.getPath(context)));
            }
            vidoutpath = saved;
            if (pause) {
                showNotification(context, ntitle, ntext);
            }
        }

        // Swaps the progress panel for the player panel.
        lprog.setVisibility(View.GONE);
        lvideo.setVisibility(View.VISIBLE);

        // vidoutpath is a plain filesystem path, so the parsed URI has no scheme.
        videoView.setVideoURI(Uri.parse(vidoutpath));
        videoView.requestFocus();
        setListeners();

        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }

    private void setListeners() {
        // Playback starts as soon as the player is prepared, and starts again whenever the video
        // size changes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        mp.start();
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

    }

    public void share(View v) {
        // Shares a file-scheme URI built from vidoutpath, which after generation is the saved
        // copy.
        Helper.shareVideo(context, Uri.parse("file:///" + vidoutpath));
    }

    /**
     * Deletes the file vidoutpath points to and closes the screen only if the delete succeeded.
     */
    public void delete(View v) {

        File file = new File(vidoutpath);
        if (!file.exists()) {
            Helper.show(context, "Sorry,Video not Exist");
        } else {
            boolean del = file.delete();
            if (del) {
                Helper.show(context, "Video Deleted");
                finish();
            } else {
                Helper.show(context, "Error while deleting audio");
            }
        }
    }

    /**
     * Saves a copy, clears the working folder once the copy succeeds and opens HomeActivity. This
     * activity is not finished.
     */
    public void option(View v) {
        String saved = saveFileinFolder();
        File folder = new File(Helper.getPath(context));
        // A failed copy keeps the working folder, which may hold the only video.
        if (!saved.equals(vidoutpath)) {
            Helper.deleteFolder(folder);
        }
        startActivity(new Intent(context, HomeActivity.class));
    }

    // Copies the current video into the output folder and returns the new path (or the old one on failure).
    private String saveFileinFolder() {
        // Starts as the current path, so any exception returns it unchanged.
        String vid = vidoutpath;
        try {
            File source = new File(vidoutpath);

            // The name comes from the current time in milliseconds, so each call writes a new file
            // instead of overwriting an earlier copy.
            File dest = new File(Helper.getOutputPath(context), System.currentTimeMillis() + ".mp4");

            Helper.copyFile(source, dest);
            // vid switches to the destination path only once the copy is done, so a failed copy
            // returns the old path.
            vid = dest.getAbsolutePath();
            // Registers the copy with the device gallery.
            Utils.addVideoToGallery(String.valueOf(dest), PlayActivity.this);
        } catch (Exception e) {
            Helper.showLog("EEE", e.toString());
            Helper.show(context, "Error while saving video");
        }
        return vid;
    }

    public void executeOnlyVideo() {

        String path = Helper.getPath(context);

        // The encoded file goes into the working folder under Constant.videoName; showVideo later
        // deletes this folder once the copy succeeds.
        vidoutpath = path + "/" + Constant.videoName + ".mp4";

        String img = new File(path, "temp").getAbsolutePath();
        // FFmpeg reads the frames as a numbered sequence matching image%d.jpg in the temp folder.
        img = img + "/" + "image%d.jpg";

        // "-y" overwrites an existing output, and "-r 272/32" reads the input at 8.5 frames per
        // second, so 85 images give a 10-second clip. Non-720 videos are also scaled to 1080x1920.
        if (Constant.VIDEO_WIDTH == 720) {

            commandJ = new String[]{"-y", "-r", "272/32", "-i", img, "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-preset", "ultrafast", vidoutpath};
        } else {
            commandJ = new String[]{"-y", "-r", "272/32", "-i", img, "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-vf", "scale=1080:1920", "-preset", "ultrafast", vidoutpath};
        }
        execFFmpegBinary(commandJ);

    }

    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Helper.showLog("TTT", "Error : " + s);
                    Helper.show(context, "Error while creating video");
                    // On an encoding failure the user sees an error and the screen closes, so
                    // nothing is played.
                    finish();
                }

                @Override
                public void onSuccess(String s) {
                    // With no audio path, the encoded file is final and plays at once; otherwise
                    // its duration is measured and the audio step follows.
                    if (audioPath == null || TextUtils.isEmpty(audioPath)) {

                        pbar.setProgress(90);
                        tvloading.setText(R.string.vidlast);

                        pbar.setProgress(100);
                        ivmore.setVisibility(View.INVISIBLE);
                        showVideo();

                    } else {
                        pbar.setProgress(60);
                        tvloading.setText(R.string.attachaudio);

                        // Integer division truncates, so 10600 becomes 10; executeWithAudio then
                        // passes 11.
                        vduration = Helper.getDuration(context, vidoutpath) / 1000;

                        Helper.showLog("TTT", vduration + " duration");

                        executeWithAudio();
                    }

                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onStart() {
                    pbar.setProgress(45);
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another FFmpeg command is still running, this one is dropped and the screen
            // closes.
            e.printStackTrace();
            Helper.show(context, "Error while creating video");
            finish();
        }
    }

    public void executeWithAudio() {
        String folder = Helper.getPath(context);
        // Switches vidoutpath to a second name with a "2" suffix before AudioMovieMaker receives
        // it, so the later showVideo plays that file.
        vidoutpath = folder + "/" + Constant.videoName + "2.mp4";

        // The length is one more than the truncated duration, for example 11 for a 10.6 result.
        AudioMovieMaker audioMovieMaker = new AudioMovieMaker(context, audioPath, vidoutpath, vduration + 1, new AudioMovieMaker.VideoResponse() {
                    @Override
                    public void onFinished() {
                        // Both callbacks post to the UI thread because they update views.
                        PlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbar.setProgress(100);
                                ivmore.setVisibility(View.INVISIBLE);
                                showVideo();
                            }
                        });
                    }

                    @Override
                    public void onHalfDone() {
                        PlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbar.setProgress(78);
                                tvloading.setText(R.string.vidlast);
                            }
                        });
                    }
                }
        );
        audioMovieMaker.execute();
    }

    private void loadFFmpeg() {
        ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                    // A load failure is only logged; init still calls generateVideo afterwards.
                    Helper.showLog("FFmpeg Load Failed");
                }

                @Override
                public void onSuccess() {
                    Helper.showLog("FFmpeg Load Successful");
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void back(View v) {
        // Cleared so leaving through this button is not treated as a background pause.
        pause = false;
        onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityLeft = true;
        // Read by showVideo to decide whether to post the "created" notification.
        pause = true;
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad banner is loaded into ad_container on every resume.
        AdmobUtil.adView(this, findViewById(R.id.ad_container));
        isActivityLeft = false;
        pause = false;
        videoView.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityLeft = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityLeft = true;
    }

    /**
     * Posts a notification that opens HomeActivity when tapped. The title and text come from the
     * caller, which here is showVideo with the app name and a fixed message.
     */
    public void showNotification(Context context, String title, String message) {

        Intent resultIntent = new Intent(context, HomeActivity.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification must name a channel, so the channel is created here
            // before notify is called.
            String channelId = "notification_id";

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "notification", NotificationManager.IMPORTANCE_HIGH);
            mBuilder = new Notification.Builder(context, channelId)
                    .setSmallIcon(R.drawable.app_icon)
                    .setChannelId(channelId)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true);
            mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            mBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.app_icon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)

                    .setAutoCancel(true);
            mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        }
        // An accent color is set on Lollipop and later; the small icon is set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.app_icon);
            mBuilder.setColor(context.getResources().getColor(R.color.black));
        } else {
            mBuilder.setSmallIcon(R.drawable.app_icon);
        }
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        if (notificationManager != null) {
            // The ID comes from the current time cast to int, so each call adds a separate
            // notification instead of replacing the last one.
            notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
        }
    }
}
