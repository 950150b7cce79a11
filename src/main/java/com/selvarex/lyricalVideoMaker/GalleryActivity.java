/*
 * Lets the user browse device images by folder and pick exactly Constant.allowedImages of them
 * before opening SwapActivity. A LoadTask reads the folders and the first folder's images off the
 * main thread, then builds the folder strip and a three-column photo grid. Tapping a folder
 * reloads the grid for it, and tapping a photo toggles it in alselected up to the allowed count.
 * The selection list, its strip and the grid adapter are static so the static refreshSelected can
 * reach them, and nothing here clears alselected, so a selection survives re-creating the screen.
 * The option button goes through the same interstitial step as the audio screen.
 */
package com.selvarex.lyricalVideoMaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.selvarex.lyricalVideoMaker.adapters.FolderAdapter;
import com.selvarex.lyricalVideoMaker.adapters.ImageAdapter;
import com.selvarex.lyricalVideoMaker.adapters.SelectedAdapter;
import com.selvarex.lyricalVideoMaker.util.AdmobUtil;
import com.selvarex.lyricalVideoMaker.util.Bucket;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;
import com.selvarex.lyricalVideoMaker.util.RVGridSpacing;
import com.selvarex.lyricalVideoMaker.util.RecyclerTouchListener;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GalleryActivity extends AppCompatActivity {

    Context context;
    LinearLayout lheader;
    TextView header;
    ImageView ivmore;
    RecyclerView rcvfolder;
    /**
     * Static so refreshSelected, which has no instance, can update the grid.
     */
    public static RecyclerView rcvphoto;
    /**
     * Static for the same reason; it stays hidden while nothing is selected.
     */
    public static RecyclerView rcvselected;
    RelativeLayout relpbar;

    public static SelectedAdapter sadapter;

    public final static String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;
    int displayad = 2;
    int whichAdFirst = 2;

    InterstitialAd interstitialAd;
    boolean isActivityLeft;
    AppCompatActivity activity;

    int whichActivitytoStart = 0;

    /**
     * Folders found on the device, filled by LoadTask; folder strip positions index into it.
     */
    ArrayList<Bucket> albucket = new ArrayList<>();
    /**
     * Paths of the folder now shown in the grid; photo tap positions index into it, so it is
     * replaced together with the grid adapter.
     */
    ArrayList<String> alipath = new ArrayList<>();
    /**
     * Chosen paths in tap order; removal matches by string equality and drops the first equal
     * entry.
     */
    public static ArrayList<String> alselected = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        isActivityLeft = false;
        activity = this;
        displayad = sharedpreferences.getInt("displayad", 2);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst", 2);
        initInterstitial();

        context = this;
        header = findViewById(R.id.my_header_text);
        lheader = findViewById(R.id.lheader);
        ivmore = findViewById(R.id.ivoption);
        rcvfolder = findViewById(R.id.rcvfolder);
        rcvphoto = findViewById(R.id.rcvphotos);
        rcvselected = findViewById(R.id.rcvselected);
        relpbar = findViewById(R.id.relpbar);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        forUI();
        init();
    }

    int width, height;

    /**
     * Sizes are scaled from a 1080 x 1920 design; on a 2400-pixel-tall screen the selected strip
     * is 340 * 2400 / 1920 = 425 px high, and 1080 * width / 1080 is the full width.
     */
    private void forUI() {

        lheader.getLayoutParams().height = 210 * height / 1920;
        lheader.setPadding(0, 0, 0, 25 * height / 1920);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1080 * width / 1080, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 5 * height / 1920);
        rcvfolder.setLayoutParams(lp);

        rcvselected.setLayoutParams(new LinearLayout.LayoutParams(1080 * width / 1080, 340 * height / 1920));
        rcvselected.setPadding(0, 42 * height / 1920, 0, 0);
        rcvselected.setVisibility(View.GONE);
    }

    FolderAdapter fadapter;
    public static ImageAdapter iadapter;
    /**
     * Position of the highlighted folder; starts at 0 to match LoadTask opening the first folder.
     */
    public static int fitem;

    private void init() {
        header.setText(R.string.gallery);
        fitem = 0;

        rcvfolder.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rcvfolder.setItemAnimator(new DefaultItemAnimator());

        // Lists stay hidden behind the progress view until LoadTask's onPostExecute swaps them.
        rcvfolder.setVisibility(View.GONE);
        rcvphoto.setVisibility(View.GONE);
        relpbar.setVisibility(View.VISIBLE);

        LoadTask loadTask = new LoadTask();
        loadTask.execute();

        // The selected strip gets its adapter now but stays hidden from forUI until
        // refreshSelected shows it.
        rcvselected.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rcvselected.setItemAnimator(new DefaultItemAnimator());
        sadapter = new SelectedAdapter(context, alselected);
        rcvselected.setAdapter(sadapter);

        setListeners();
    }

    private void setListeners() {

        rcvfolder.addOnItemTouchListener(new RecyclerTouchListener(context, rcvfolder, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The folder's images are queried on the main thread, and alipath is replaced
                // before the new adapter so later photo taps index the new list.
                fitem = position;
                fadapter.notifyDataSetChanged();
                alipath = Helper.getImagesByBucket(context, albucket.get(position).getId());
                iadapter = new ImageAdapter(context, alipath);
                rcvphoto.setAdapter(iadapter);

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        rcvphoto.addOnItemTouchListener(new RecyclerTouchListener(context, rcvphoto, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Selection state is read from the row's overlay visibility, which the adapter is
                // expected to keep in step with alselected.
                RelativeLayout rselected = view.findViewById(R.id.relselected);
                boolean dorefresh = false;

                if (rselected.getVisibility() == View.VISIBLE) {
                    alselected.remove(alipath.get(position));
                    rselected.setVisibility(View.GONE);
                    dorefresh = true;
                } else {
                    // Past the cap nothing changes: with an allowed count of 5 and 5 chosen, a
                    // sixth tap only shows the message.
                    if (alselected.size() < Constant.allowedImages) {
                        alselected.add(alipath.get(position));
                        rselected.setVisibility(View.VISIBLE);
                        dorefresh = true;
                    } else {
                        Helper.show(context, "Select total " + Constant.allowedImages + " images to make a video");
                    }
                }

                if (dorefresh) {
                    refreshSelected(context);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Rebuilds the selected adapter on every change, hides the strip when the list is empty, then
     * redraws the grid so its marks match. It requires iadapter, which exists only after LoadTask
     * has finished.
     */
    public static void refreshSelected(Context context) {
        sadapter = null;
        if (alselected.size() > 0) {
            sadapter = new SelectedAdapter(context, alselected);
            rcvselected.setAdapter(sadapter);
            rcvselected.setVisibility(View.VISIBLE);
        } else {
            rcvselected.setVisibility(View.GONE);
        }
        iadapter.notifyDataSetChanged();
    }

    /**
     * Option button handler; it runs the ad step, and replaceScreen checks the count afterwards.
     */
    public void option(View view) {
        whichActivitytoStart = 1;
        showInterstitial();
    }

    /**
     * Same ad flow as the audio list: load at once, and on dismiss preload again and continue to
     * replaceScreen.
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
                replaceScreen();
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
     * Without a loaded ad it requests one and runs replaceScreen at once, so the button never
     * waits.
     */
    public void showInterstitial() {
        if (interstitialAd.isAdLoaded() && interstitialAd != null) {
            interstitialAd.show();
        } else {
            loadInterstitial();
            replaceScreen();
        }
    }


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
        AdmobUtil.adView(this,findViewById(R.id.ad_container));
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

    private void replaceScreen() {
        if (whichActivitytoStart == 1) {
           // Needs exactly the allowed count; fewer images only show the message and keep the user
           // here.
           if (alselected.size() == Constant.allowedImages) {
                startActivity(new Intent(context, SwapActivity.class));
            } else {
                Helper.show(context, "Select total " + Constant.allowedImages + " images to make a video");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void nothing(View view) {
    }

    /**
     * Queries run in doInBackground and views are touched only in onPostExecute, on the main
     * thread.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            albucket = Helper.getImageBuckets(context);
            // a device without images has no bucket to open
            if (!albucket.isEmpty()) {
                alipath = Helper.getImagesByBucket(context, albucket.get(0).getId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The folder list is placed here rather than in the background, since adapters must be
            // set on the main thread.
            fadapter = new FolderAdapter(context, albucket);
            rcvfolder.setAdapter(fadapter);

            rcvphoto.setLayoutManager(new GridLayoutManager(context, 3));
            int spanCount = 3; // 3 columns
            // Grid gaps scale with width: 33 px at 1080 wide, 33 * 720 / 1080 = 22 px at 720 wide.
            // The decoration is added once, since the task runs once per init.
            int spacing = 33 * getResources().getDisplayMetrics().widthPixels / 1080;
            boolean includeEdge = true;
            rcvphoto.addItemDecoration(new RVGridSpacing(spanCount, spacing, includeEdge));
            iadapter = new ImageAdapter(context, alipath);
            rcvphoto.setAdapter(iadapter);

            // The progress view is hidden and the two lists shown, reversing what init set before
            // the load.
            relpbar.setVisibility(View.GONE);
            rcvfolder.setVisibility(View.VISIBLE);
            rcvphoto.setVisibility(View.VISIBLE);
        }
    }
}
