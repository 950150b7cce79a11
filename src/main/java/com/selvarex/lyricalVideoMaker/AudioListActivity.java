/*
 * Lists the app's bundled raw audio tracks and, when one is tapped, passes through an interstitial
 * ad step before loading lyrics and copying the track to storage. A tap stores the row in index
 * and sets whichActivitytoStart to 1. showInterstitial then either shows a loaded ad, whose
 * dismiss callback calls replaceScreen, or calls replaceScreen at once. replaceScreen stops the
 * preview, runs a LyricsLoadTask, and in its callback publishes the lyrics, selected position and
 * copied file path through Constant fields before opening EditVideoActivity.
 */
package com.selvarex.lyricalVideoMaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.selvarex.lyricalVideoMaker.adapters.AudioRawAdapter;
import com.selvarex.lyricalVideoMaker.util.AdmobUtil;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;
import com.selvarex.lyricalVideoMaker.util.LyricsLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AudioListActivity extends AppCompatActivity {

    Context context;
    ListView lv;
    LinearLayout lheader;
    TextView header;
    RelativeLayout pbar;
    ImageView ivmore;
    /**
     * Raw resource names in the order reflection returns them; a row position indexes both this
     * list and Constant.audioId, so the two must line up.
     */
    ArrayList<String> alname = new ArrayList<>();


    public final static String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;
    int displayad = 2;
    int whichAdFirst = 2;

    InterstitialAd interstitialAd;
    AdView bannerAdView;
    boolean isActivityLeft;
    AppCompatActivity activity;

    /**
     * Only the value 1 makes replaceScreen act, so an ad dismissed without a prior selection leads
     * nowhere.
     */
    int whichActivitytoStart = 0;
    /**
     * Position of the last tapped row, kept in a field because the ad dismiss callback has no
     * other way to learn it.
     */
    int index;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_list);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        isActivityLeft = false;
        activity = this;
        initInterstitial();

        context = this;
        lv = findViewById(R.id.lvsongs);
        header = findViewById(R.id.my_header_text);
        lheader = findViewById(R.id.lheader);
        pbar = findViewById(R.id.relpbar);
        ivmore = findViewById(R.id.ivoption);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        init();
    }

    int width, height;

    private AudioRawAdapter adapter;

    private void init() {
        // Header height is scaled from a 1920-pixel-tall design: on a 1280-pixel screen 210 * 1280
        // / 1920 = 140 px; multiplying before dividing keeps integer precision.
        lheader.getLayoutParams().height = 210 * height / 1920;
        lheader.setPadding(0, 0, 0, 25 * height / 1920);
        header.setText(R.string.audiolist);
        ivmore.setVisibility(View.INVISIBLE);

        // Cleared first so a repeat call does not list names twice.
        alname.clear();

        // Each public static field of R.raw is one raw resource, so a field name is that
        // resource's name.
        Field[] field = R.raw.class.getFields();               //get all files from raw folder
        for (Field f : field) {
            alname.add(f.getName());
        }

        adapter = new AudioRawAdapter(context, alname);
        lv.setAdapter(adapter);

        // A tap does not navigate directly; it records the row so the same path serves both a
        // shown ad and a missing one.
        lv.setOnItemClickListener((parent, view, position, id) -> {

            index = position;

            whichActivitytoStart = 1;
            showInterstitial();
        });
    }


    /**
     * Creates the interstitial and loads it right away, so an ad may be ready by the first tap; on
     * dismiss it preloads the next ad and continues to the chosen track.
     */
    public void initInterstitial() {
        AudienceNetworkAds.initialize(this);
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadInterstitial();
                replaceScreen(index);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        loadInterstitial();
    }

    /**
     * Requests an ad only when none is loaded; without an ad object it builds one, which also
     * loads.
     */
    public void loadInterstitial() {
        if (interstitialAd != null) {
            if (!interstitialAd.isAdLoaded()) {
                interstitialAd.loadAd();
            }
        } else {
            initInterstitial();
        }
    }

    /**
     * With no ad ready it requests one for next time and navigates at once, so a tap never waits
     * on the ad network.
     */
    public void showInterstitial() {
        if (interstitialAd.isAdLoaded() && interstitialAd != null) {
            interstitialAd.show();
        } else {
            loadInterstitial();
            replaceScreen(index);
        }
    }


    /**
     * Wipes the audio folder first, so at most one copied track sits there, then streams the raw
     * resource into name.mp3 in 1024-byte chunks until read returns -1. Constant.audioPath is set
     * only after the whole copy; an IOException leaves it unchanged.
     */
    private static void copyRAWtoSDCard(Context context, String fileName, int rawId) throws IOException {
        File folder = new File(Helper.getPath(context), "audio");
        Helper.deleteFolder(folder);
        folder.mkdirs();
        File file = new File(folder.getAbsolutePath(), fileName + ".mp3");

        // The output is opened first, so a file that cannot be created leaves no input open.
        FileOutputStream out = new FileOutputStream(file);
        InputStream in = context.getResources().openRawResource(rawId);
        byte[] buff = new byte[1024];
        int read;

        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        // Appending to an empty string yields the file's path, built here from an absolute folder
        // path.
        Constant.audioPath = file + "";
    }

    /**
     * Back button handler; the preview is stopped so audio does not keep playing after the screen
     * closes.
     */
    public void back(View view) {
        if (adapter != null) {
            adapter.stopPlaying();
        }
        onBackPressed();
    }


    @Override
    public void onPause() {
        super.onPause();
        isActivityLeft = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is placed again on every resume into the ad container.
        AdmobUtil.adView(this,findViewById(R.id.ad_container));
        isActivityLeft = false;
        ivmore.setVisibility(View.INVISIBLE);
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
        // The ad holds its listener and through it this screen, so it is released with the screen.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }

    private void replaceScreen(int pos) {
        if (whichActivitytoStart == 1) {

            if (adapter != null) {
                adapter.stopPlaying();
            }

            // The callback receives the loaded lyrics; lyrics and position are stored before the
            // copy, so they are set even when the copy fails.
            LyricsLoadTask task = new LyricsLoadTask(context, alname.get(pos), allyrics -> {
                Constant.allyrics = allyrics;
                Constant.selectedAudio = pos;
                try {
                    // Constant.audioId[pos] has to be the raw id of the resource named
                    // alname.get(pos).
                    copyRAWtoSDCard(context, alname.get(pos), Constant.audioId[pos]);
                    pbar.setVisibility(View.GONE);
                    startActivity(new Intent(context, EditVideoActivity.class));
                } catch (IOException e) {
                    e.printStackTrace();
                    pbar.setVisibility(View.GONE);
                    Helper.show(context, "Error while copying audio");
                }
            });
            // The progress view stays up until the lyrics callback hides it, whether or not the
            // copy succeeds.
            pbar.setVisibility(View.VISIBLE);
            task.execute();
        }
    }

    @Override
    public void onBackPressed() {
        if (adapter != null) {
            adapter.stopPlaying();
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Click handler with no action; a view bound to it takes taps without effect.
     */
    public void nothing(View view) {
    }
}
