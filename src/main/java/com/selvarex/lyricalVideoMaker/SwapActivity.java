/*
 * Lets the user reorder the images picked in GalleryActivity on a drag-and-drop grid, then turns
 * them into video-sized JPEG frames before opening AudioListActivity. alpath is the same list
 * object as GalleryActivity.alselected, and the drag callback moves entries in it, so the list
 * order follows the grid. A tap on the option button sets whichActivitytoStart to 1. It then shows
 * a loaded interstitial, whose dismissal calls replaceScreen, or calls replaceScreen at once.
 * replaceScreen shares the order through Constant.alswap, empties the blur and temp folders and
 * runs BlurImageCreator, which fills alBlurPath before the next screen opens.
 */
package com.selvarex.lyricalVideoMaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.selvarex.lyricalVideoMaker.dynamicGrid.CheeseDynamicAdapter;
import com.selvarex.lyricalVideoMaker.dynamicGrid.DynamicGridView;
import com.selvarex.lyricalVideoMaker.imageUtil.SCOTT_ScalingUtilities;
import com.selvarex.lyricalVideoMaker.util.AdmobUtil;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SwapActivity extends AppCompatActivity {
    /**
     * Filled by BlurImageCreator in alpath order, one path per source image that could be read, and
     * cleared at the start of each run.
     */
    public static ArrayList<String> alBlurPath = new ArrayList<>();
    /**
     * Absolute path of the blur folder, set by replaceScreen just before the frames are written
     * into it.
     */
    public static String folderpath;
    /**
     * Name of the private preferences file from which onCreate reads displayad and whichAdFirst.
     */
    public static final String mypreference = "myprefadmob";

    /**
     * Image paths in grid order. init points this at GalleryActivity.alselected, and
     * BlurImageCreator reads it from a background thread.
     */
    public static ArrayList<String> alpath = new ArrayList<>();
    AppCompatActivity activity;
    private CheeseDynamicAdapter adapter;
    Context context;
    DynamicGridView dgv;
    TextView header;
    int height;
    InterstitialAd interstitialAd;
    boolean isActivityLeft;
    ImageView ivmore;
    LinearLayout lheader;
    RelativeLayout relpbar;
    SharedPreferences sharedpreferences;
    int width;

    /**
     * Both default to 2 when the preferences file holds no value for them.
     */
    int displayad = 2;
    int whichAdFirst = 2;

    // 1 means the blur images are created and the audio list screen is started
    int whichActivitytoStart = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        isActivityLeft = false;
        activity = this;

        displayad = sharedpreferences.getInt("displayad",2);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst",2);

        initInterstitial();

        context = this;
        header = findViewById(R.id.my_header_text);
        ivmore = findViewById(R.id.ivoption);
        dgv =  findViewById(R.id.swapgv);
        relpbar = findViewById(R.id.relpbar);
        lheader =  findViewById(R.id.lheader);
        // Screen size in pixels, read once and used by forUI to scale sizes from a 1080x1920
        // reference layout.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        forUI();
        init();
    }

    private void forUI() {
        // Example of the scaling: on a 1440-pixel-wide screen the 59-pixel margin becomes
        // 1440*59/1080 = 78, because integer division drops the fraction.
        lheader.getLayoutParams().height = (height * 210) / 1920;
        lheader.setPadding(0, 0, 0, (height * 25) / 1920);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins((width * 59) / 1080, (width * 59) / 1080, (width * 59) / 1080, (width * 59) / 1080);
        dgv.setLayoutParams(layoutParams);
        dgv.setHorizontalSpacing((width * 59) / 1080);
        dgv.setVerticalSpacing((width * 59) / 1080);
    }

    private void init() {
        header.setText(R.string.arrange);
        // The selection list itself is used, not a copy, so the reordering below also reorders
        // GalleryActivity.alselected.
        alpath = GalleryActivity.alselected;
        adapter = new CheeseDynamicAdapter(context, alpath, 2);
        dgv.setAdapter(adapter);
        setListeners();
    }

    private void setListeners() {
        dgv.setOnDropListener(new DynamicGridView.OnDropListener() {
            public void onActionDrop() {
                dgv.stopEditMode();
            }
        });
        dgv.setOnDragListener(new DynamicGridView.OnDragListener() {
            public void onDragStarted(int position) {
                Helper.showLog("" + position);
            }

            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Helper.showLog(oldPosition + " : " + newPosition);

                // Mirrors the grid's move in the backing list. Removing first shifts later items
                // down, so adding at newPosition puts the path where the grid shows it. Example:
                // [A,B,C] moved 0 to 2 gives [B,C], then [B,C,A].
                String path = alpath.get(oldPosition);
                alpath.remove(oldPosition);
                alpath.add(newPosition, path);
            }
        });
        dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
        dgv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A long press enters edit mode on that item so it can be dragged. Returning true
                // marks the long press as handled.
                dgv.startEditMode(position);
                return true;
            }
        });
    }

    /**
     * Click handler for the option button. The flag must be set first, because replaceScreen does
     * nothing unless whichActivitytoStart is 1, and that holds when it is reached from ad
     * dismissal too.
     */
    public void option(View view) {
        whichActivitytoStart = 1;
        if (interstitialAd.isAdLoaded()) {
            showInterstitial();
        } else {
            replaceScreen();
        }
    }

    /**
     * Creates the interstitial with the ad unit id from resources and starts loading it. Of the
     * callbacks, only dismissal acts: it requests the next ad and continues to replaceScreen, so
     * the user moves on after closing the ad.
     */
    public void initInterstitial() {
        AudienceNetworkAds.initialize(this);
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                            loadInterstitial();
                            replaceScreen();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
        loadInterstitial();
    }

    /**
     * Requests an ad only when none is loaded yet, and builds the ad object first when it is
     * missing.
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
     * When the ad is shown, navigation waits for its dismissal callback. Otherwise a new load is
     * requested and navigation continues at once.
     */
    public void showInterstitial() {
        if (interstitialAd.isAdLoaded()) {
            if (interstitialAd != null) {
                interstitialAd.show();
                return;
            }
        }
        loadInterstitial();
        replaceScreen();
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
        // Reloads the banner on each resume. It also shows the option button again, which
        // replaceScreen hides while frames are built.
        AdmobUtil.adView(this, findViewById(R.id.ad_container));
        isActivityLeft = false;
        ivmore.setVisibility(View.VISIBLE);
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
        if (whichActivitytoStart == 1){
            // An invisible view gets no clicks, so the user cannot start a second build while this
            // one runs.
            ivmore.setVisibility(View.INVISIBLE);
            Constant.alswap = alpath;
            String absolutePath = Helper.getPath(context);
            File blurFolder = new File(absolutePath, "blur");
            // Deleting and recreating both folders leaves them empty, so frames from an earlier
            // run cannot mix with this one.
            Helper.deleteFolder(blurFolder);
            blurFolder.mkdirs();
            File tempFolder = new File(absolutePath, "temp");
            Helper.deleteFolder(tempFolder);
            tempFolder.mkdirs();
            folderpath = blurFolder.getAbsolutePath();
            // The task gets this screen's progress overlay and the blur folder. Its callback runs
            // on the main thread once every path has been processed.
            new BlurImageCreator(context, relpbar, blurFolder, new BlurImageCreator.BlurResponse() {
                public void onFinished() {
                    // The audio list opens only when at least one image was written. Otherwise
                    // the screen is handed back to the user with a message.
                    if (alBlurPath.size() != 0) {
                        relpbar.setVisibility(View.GONE);
                        startActivity(new Intent(context, AudioListActivity.class));
                        return;
                    }
                    Helper.showLog("Blur-image path-list : empty");
                    relpbar.setVisibility(View.GONE);
                    ivmore.setVisibility(View.VISIBLE);
                    Helper.show(context, "Selected images could not be read");
                }
            }).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves drag edit mode, and only a second press leaves the screen.
        if (dgv.isEditMode()) {
            dgv.stopEditMode();
        } else {
            super.onBackPressed();
        }
    }

    public void nothing(View view) {
    }

    /**
     * Background task that turns the paths in the static alpath into JPEG frames of
     * Constant.VIDEO_WIDTH by VIDEO_HEIGHT inside folder file. It shows pb while it runs and calls
     * response when done, so alpath must be set before execute.
     */
    public static class BlurImageCreator extends AsyncTask<Void, Void, Void> {
        Context context;
        File file;
        int fileIndex = 0;
        RelativeLayout pb;
        BlurResponse response;

        public BlurImageCreator(Context context, RelativeLayout progressBar, File file, BlurResponse response) {
            this.context = context;
            this.file = file;
            pb = progressBar;
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
            // Clearing here, on the main thread before the background work starts, keeps paths
            // from an earlier run out of the result.
            SwapActivity.alBlurPath.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap = null;
            // The size is read once, so items added to alpath during the run are not processed.
            int size = alpath.size();
            for (int i = 0; i < size; i++) {
                // Cleared on each pass, so an image that fails never reuses the previous bitmap.
                bitmap = null;
                // The branches differ only in that the first image also calls System.gc().
                if (i == 0) {
                    try {
                        // The image is compressed, resized to the video size and center-cropped.
                        // resize and scale then go to ConvetrSameSizeNew, whose result is the
                        // frame. Any exception in these steps leaves bitmap null.
                        Bitmap resize = Helper.resize(new Compressor(context).compressToBitmap(new File(alpath.get(i))), Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        Bitmap scale = SCOTT_ScalingUtilities.scaleCenterCrop(resize, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        bitmap = SCOTT_ScalingUtilities.ConvetrSameSizeNew(context, resize, scale, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        scale.recycle();
                        resize.recycle();
                        System.gc();
                    } catch (Exception e) {
                        Helper.showLog("PPP", e.toString());
                    }
                } else {
                    try {
                        Bitmap resize = Helper.resize(new Compressor(context).compressToBitmap(new File(alpath.get(i))), Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        Bitmap scale = SCOTT_ScalingUtilities.scaleCenterCrop(resize, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        bitmap = SCOTT_ScalingUtilities.ConvetrSameSizeNew(context, resize, scale, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        scale.recycle();
                        resize.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An image that could not be read or compressed is left out of the frames.
                if (bitmap == null) {
                    continue;
                }
                // fileIndex rises once per written image, so the image<n>.jpg names have no gaps.
                File imageFile = new File(file + "/image" + fileIndex + ".jpg");
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                try {
                    // The frame is saved as JPEG at quality 50 of 100. A write failure is only
                    // printed, and the path is still added below and fileIndex still advances.
                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // One path is added per written image, in alpath order.
                SwapActivity.alBlurPath.add(imageFile.getAbsolutePath());
                fileIndex++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the callback can change views directly.
            response.onFinished();
        }

        public interface BlurResponse {
            void onFinished();
        }
    }
}
