/*
 * Lists the files in the app's output folder and shows them in a grid through VideoAdapter, or
 * shows a no-data message when the folder is empty or missing. Tapping an item stores its position
 * in index and opens PlayActivity with that file's absolute path. When an Audience Network
 * interstitial is loaded it is shown first, and its dismissal callback reads the same index. The
 * folder is read only in onCreate, so files added later appear only when the screen is created
 * again.
 */
package com.selvarex.lyricalVideoMaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.selvarex.lyricalVideoMaker.adapters.VideoAdapter;
import com.selvarex.lyricalVideoMaker.util.AdmobUtil;
import com.selvarex.lyricalVideoMaker.util.Helper;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyCreationActivity extends AppCompatActivity {

    ImageView ivmore;
    TextView header, tvnothing;
    LinearLayout lheader;
    GridView gv;
    ProgressBar pbar;
    ArrayList<String> alpath;
    VideoAdapter adapter;
    Context context;
    int width, height;
    /**
     * Uses the same preferences file name as HomeActivity, so both screens read the same ad
     * settings.
     */
    public static final String mypreference = "myprefadmob";
    AppCompatActivity activity;
    SharedPreferences sharedpreferences;
    boolean isActivityLeft;

    InterstitialAd interstitialAd;
    int displayad = 2, whichAdFirst =2;
    /**
     * Set to 1 on the first tap; replaceScreen opens nothing while it is still 0.
     */
    int whichActivitytoStart = 0;
    /**
     * Position of the last tapped item. It is shared by the click handler and the ad's dismissal
     * callback, because the ad is shown asynchronously.
     */
    int index;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        isActivityLeft = false;
        activity = this;
        displayad = sharedpreferences.getInt("displayad", 2);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst", 2);
        initInterstitial();

        context =  this;
        ivmore = findViewById(R.id.ivoption);
        header = findViewById(R.id.my_header_text);
        lheader = findViewById(R.id.lheader);
        gv = findViewById(R.id.gvvideo);
        pbar = findViewById(R.id.pbarmc);
        tvnothing = findViewById(R.id.tvnodata);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // The list must exist before init, which fills it through initoffline.
        alpath = new ArrayList<>();
        init();
    }

    private void init() {
        ViewGroup.LayoutParams header_params = lheader.getLayoutParams();
        // The header is scaled from a height of 210 pixels at 1920; on a 1280 screen it becomes
        // 140, with a bottom padding of 25 becoming 16.
        header_params.height = height * 210 / 1920;
        int pad = height * 25/1920;
        lheader.setPadding(0, 0, 0, pad);

        header.setText(R.string.mycreation);

        // A loading state is shown first. Because initoffline runs synchronously on this thread,
        // it is replaced by the grid or the message before init returns.
        gv.setVisibility(View.GONE);
        pbar.setVisibility(View.VISIBLE);
        tvnothing.setVisibility(View.GONE);
        ivmore.setVisibility(View.INVISIBLE);

        initoffline();

        pbar.setVisibility(View.GONE);
        // An empty list, whether from no files or a missing folder, shows only tvnothing, and no
        // adapter or click listener is set.
        if (alpath.size() == 0) {
            gv.setVisibility(View.GONE);
            pbar.setVisibility(View.GONE);
            tvnothing.setVisibility(View.VISIBLE);
        } else {
            gv.setVisibility(View.VISIBLE);
            tvnothing.setVisibility(View.GONE);
            pbar.setVisibility(View.GONE);
            adapter = new VideoAdapter(context, alpath);
            gv.setAdapter(adapter);

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Saved before the ad is shown, so that its dismissal opens the same item.
                    index = i;
                    whichActivitytoStart = 1;
                    if(interstitialAd.isAdLoaded()){
                        showInterstitial();
                    }else{
                        replaceScreen(index);
                    }
                }
            });
        }
    }

    /**
     * As in HomeActivity, only the dismissal callback acts: it reloads the ad and then opens the
     * item at index.
     */
    public void initInterstitial() {
        AudienceNetworkAds.initialize(this);
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}
            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadInterstitial();
                replaceScreen(index);
            }
            @Override
            public void onError(Ad ad, AdError adError) {}
            @Override
            public void onAdLoaded(Ad ad) {}
            @Override
            public void onAdClicked(Ad ad) {}
            @Override
            public void onLoggingImpression(Ad ad) {}
        };
        interstitialAd.setAdListener(interstitialAdListener);
        loadInterstitial();
    }

    /**
     * Loads only when no ad is ready; a null ad object is rebuilt through initInterstitial.
     */
    public void loadInterstitial() {
        if (interstitialAd != null) {

            if (!interstitialAd.isAdLoaded()){
                interstitialAd.loadAd();
            }
        } else {
            initInterstitial();
        }


    }

    /**
     * Shows a ready ad and leaves navigation to its dismissal; otherwise it starts a load and
     * opens the item immediately.
     */
    public void showInterstitial() {
        if (interstitialAd.isAdLoaded() && interstitialAd != null) {
            interstitialAd.show();
        } else {
            loadInterstitial();
            replaceScreen(index);
        }
    }

    private void initoffline() {
        getVideos();
    }

    /**
     * Clears the list first so repeated calls do not add duplicates. listFiles returns null when
     * the path is missing or is not a directory, which leaves the list empty. Every entry is
     * added, including subfolders, in the unspecified order listFiles returns.
     */
    public void getVideos() {
        alpath.clear();
        File[] files = new File(Helper.getOutputPath(context)).listFiles();
        if (files != null) {
            for (File path : files) {
                alpath.add(path.getAbsolutePath());
            }
        }
    }


    /**
     * Click handler for the header's back control; it uses the same path as the system back key.
     */
    public void back(View view) {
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
        isActivityLeft = false;
        // The banner is loaded into ad_container again on each resume.
        AdmobUtil.adView( this ,  findViewById(R.id.ad_container));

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
    }

    /**
     * position indexes alpath, and PlayActivity receives that file's absolute path under the
     * "path" extra.
     */
    private void replaceScreen(int position){
        if(whichActivitytoStart==1){
            Intent i = new Intent(context, PlayActivity.class);
            i.putExtra("path", alpath.get(position));
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
