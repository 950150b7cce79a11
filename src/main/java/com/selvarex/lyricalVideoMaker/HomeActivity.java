/*
 * Serves as the start screen: it resets the project state shared through Constant, deletes the
 * working folder, and then sends the user either into making a new video or into the list of saved
 * ones. Tapping start first checks storage permissions on Android 6.0 and later. It then opens a
 * dialog where the user picks portrait 1080x1920 or square 720x720; the choice is written into
 * Constant before GalleryActivity starts. Opening saved videos goes through an Audience Network
 * interstitial when one is loaded, and both the ad's dismissal callback and the no-ad path end in
 * replaceScreen. It also asks Google Play for a flexible update and offers share, rate, more-apps
 * and privacy actions from a popup menu.
 */
package com.selvarex.lyricalVideoMaker;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.selvarex.lyricalVideoMaker.util.AdmobUtil;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;
import com.selvarex.lyricalVideoMaker.util.RelativePopupWindow;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends AppCompatActivity {

    Context context;
    ImageView ivstart, ivcreation, img_menu ;
    RelativeLayout relposter;
    int width, height;
    /**
     * Request code that links requestPermission to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Name of the private preferences file that holds the ad settings; MyCreationActivity opens a
     * file of the same name.
     */
    public static final String mypreference = "myprefadmob";
    AppCompatActivity activity;
    RelativePopupWindow window;
    SharedPreferences sharedpreferences;
    /**
     * Set false in onCreate and onResume, and true in onPause, onStop and onDestroy, so it follows
     * whether the screen is in the foreground.
     */
    boolean isActivityLeft;
    InterstitialAd interstitialAd;
    /**
     * These defaults of 2 hold only until onCreate reads the stored values, which also fall back
     * to 2 when the keys are absent.
     */
    int displayad = 2, whichAdFirst =2;
    /**
     * Passed to the Play update flow as the request code for the result it delivers back to this
     * activity.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 859;
    private AppUpdateManager appUpdateManager;

    /**
     * Set to 1 by mycreation and never reset; replaceScreen opens nothing while it is still 0.
     */
    int whichActivitytoStart = 0;
    /**
     * requestPermission picks one of these three arrays based on the code that checkPermission
     * returns.
     */
    String[] readWriteStoragePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String[] writeStoragePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] readStoragePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The update query is asynchronous, so the rest of onCreate runs without waiting for its
        // answer.
        checkForUpdate();
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        isActivityLeft = false;
        activity = this;
        displayad = sharedpreferences.getInt("displayad", 2);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst", 2);
        // The interstitial is created and starts loading here, before any click can ask for it.
        initInterstitial();

        context  = this;
        ivstart = findViewById(R.id.ivstart);
        ivcreation = findViewById(R.id.ivcreation);
        relposter = findViewById(R.id.relposter);
        // The screen size in pixels is cached here because showTypeDialog scales its views from
        // it.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // Runtime permissions exist only from API 23; on older versions storage access is granted
        // at install, so the click goes straight to the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ivstart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A code of 0 means both storage permissions are held. Any other code starts a
                    // request, and the dialog then opens from onRequestPermissionsResult instead.
                    if (checkPermission() == 0) {
                        showTypeDialog();
                    } else {
                        requestPermission();
                    }
                }
            });
        } else {
            ivstart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTypeDialog();
                }
            });
        }

        img_menu = findViewById(R.id.img_menu);
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(HomeActivity.this, img_menu);
                popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their visible title text, so these strings must
                        // stay equal to the titles in R.menu.main. A title that matches none of
                        // them does nothing but is still reported as handled.
                        if (item.getTitle().equals("Share")) {
                            Share();
                        } else if (item.getTitle().equals("Rate Us")) {
                            RateUs();
                        }else if (item.getTitle().equals("More Apps")) {
                            MoreApps();
                        }else if (item.getTitle().equals("Privacy Policy")) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.PrivacyPolicy)));
                            startActivity(webIntent);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        init();

    }

    /**
     * Asks Play Core for update information; the success listener runs later on its own. It starts
     * the flexible flow, which lets the user keep using the app during the download, only when an
     * update is available and that type is allowed.
     */
    private void checkForUpdate() {

        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(result -> {
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                try {
                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, this, REQ_CODE_VERSION_UPDATE);
                } catch (IntentSender.SendIntentException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }


    /**
     * Like Share and RateUs, this shows a dialog that cannot be cancelled, so the back key and
     * outside taps do not close it and one of its two buttons must be pressed.
     */
    public void MoreApps() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("More Application");
        alert.setMessage("Hi, Take a Minute to View More Application.");
        alert.setCancelable(false)
                .setPositiveButton("Watch Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The destination address is read from string resources.
                        Uri uri = Uri.parse(getResources().getString(R.string.MoreApps));
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(webIntent);
                        dialog.dismiss();
                    }
                }).setNegativeButton("Remind me later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert11 = alert.create();
        alert11.show();
    }

    public void Share() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("Share");
        alert.setMessage("Hi, Take a Minute to Share This Application.");
        alert.setCancelable(false)
                .setPositiveButton("Share Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        i.putExtra(Intent.EXTRA_SUBJECT, " ");
                        // The shared text is the store page address, built from this app's package
                        // name.
                        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                        // This uses the same key as the blank subject above, so the subject
                        // actually sent is the app name.
                        i.putExtra(
                                Intent.EXTRA_SUBJECT,
                                getResources().getString(R.string.app_name));
                        startActivity(Intent.createChooser(i, "Share link!"));
                        dialog.dismiss();
                    }
                }).setNegativeButton("Remind me later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert11 = alert.create();
        alert11.show();
    }

    public void RateUs() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("Rate Us");
        alert.setMessage("Hi, Take a Minute to Rate This Application and Help to Improve More New Features.");
        alert.setCancelable(false)
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        // Opens this package's store listing in whichever app handles the view
                        // action.
                        webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(webIntent);

                        dialog.dismiss();
                    }
                }).setNegativeButton("Remind me later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert11 = alert.create();
        alert11.show();
    }

    /**
     * Runs clearAll once at creation (onResume runs it again) and creates the popup window kept in
     * window.
     */
    private void init() {
        clearAll();
        window = new RelativePopupWindow(this);
    }

    /**
     * Returns 0 when both permissions are granted, 1 when only write is granted, 2 when only read
     * is granted, and 3 when neither is.
     */
    private int checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
            return 0;
        } else if (result1 == PackageManager.PERMISSION_GRANTED) {
            return 1;
        } else if (result2 == PackageManager.PERMISSION_GRANTED) {
            return 2;
        } else {
            return 3;
        }
    }

    private void requestPermission() {
        // checkPermission is called again for each branch. A code of 0 matches no branch, so
        // nothing is requested.
        if (checkPermission() == 3) {
            ActivityCompat.requestPermissions(this, readWriteStoragePermissions, PERMISSION_REQUEST_CODE);
        } else if (checkPermission() == 1) {
            ActivityCompat.requestPermissions(this, writeStoragePermissions, PERMISSION_REQUEST_CODE);
        } else if (checkPermission() == 2) {
            ActivityCompat.requestPermissions(this, readStoragePermissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first entry of the result decides; with the two-entry array, that entry
                // is the write permission. A grant opens the type dialog directly, while a denial
                // shows a toast and closes this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showTypeDialog();
                } else {
                    Toast.makeText(this, "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Marks MyCreationActivity as the target. It then either shows the loaded ad, with navigation
     * following on dismissal, or navigates right away.
     */
    public void mycreation(View view) {
        whichActivitytoStart = 1;
        if(interstitialAd.isAdLoaded()){
            showInterstitial();
        }else{
            replaceScreen();
        }
    }


    /**
     * Initializes the Audience Network SDK and creates the interstitial with the placement id from
     * resources. Only the dismissal callback acts: it starts loading the next ad and then
     * navigates. Errors are ignored, so a failed load leaves isAdLoaded false and later taps
     * navigate directly.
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
                replaceScreen();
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
     * Requests a new ad only when none is loaded, so a ready ad is never replaced. A null ad
     * object is rebuilt through initInterstitial, which itself starts loading.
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
     * When an ad is ready it is shown, and navigation waits for its dismissal. Otherwise a load is
     * started for next time and navigation happens immediately.
     */
    public void showInterstitial() {
        if (interstitialAd.isAdLoaded() && interstitialAd != null) {
            interstitialAd.show();
        } else {
            loadInterstitial();
            replaceScreen();
        }
    }


    /**
     * Inflates the format-choice layout into a dialog with a transparent theme and sizes its views
     * in proportion to the screen. Each choice closes the dialog, stores the output size and opens
     * GalleryActivity.
     */
    private void showTypeDialog(){
        View alertLayout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_dialog, null, false);
        Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.setContentView(alertLayout);

        ImageView ivFull = alertLayout.findViewById(R.id.ivfull);
        ImageView ivSquare = alertLayout.findViewById(R.id.ivsquare);

        LinearLayout lineardialog = alertLayout.findViewById(R.id.lineardialog);
        LinearLayout lselecttype = alertLayout.findViewById(R.id.lselecttype);

        // Sizes are scaled from a 1080x1920 design using integer division. For example, on a
        // 720x1280 screen the panel is 720*900/1080 = 600 by 1280*700/1920 = 466 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( width * 900 /1080, height * 700/1920);
        params.gravity = Gravity.CENTER;
        lineardialog.setLayoutParams(params);

        // Both images share one params object, so they are always the same size: 435 by 93 pixels
        // on a 720x1280 screen.
        LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams( width * 653 /1080, height * 140/1920);
        ivFull.setLayoutParams(ivparams);
        ivSquare.setLayoutParams(ivparams);

        // Swallow clicks on the selection panel
        lselecttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        ivFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Constant's fields are static, so GalleryActivity and later screens read this
                // output size; it must be set before startActivity.
                Constant.VIDEO_HEIGHT = 1920;
                Constant.VIDEO_WIDTH = 1080;
                startActivity(new Intent(context, GalleryActivity.class));
            }
        });

        ivSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                // The square option produces a 720x720 output.
                Constant.VIDEO_HEIGHT = 720;
                Constant.VIDEO_WIDTH = 720;
                startActivity(new Intent(context, GalleryActivity.class));

            }
        });

        dialog.show();
    }



    /**
     * Resets the project state shared through Constant's static fields. allyrics is cleared but
     * not replaced, so it must already be non-null. It also empties GalleryActivity's static
     * selection when that list exists.
     */
    private void clearAll() {
        Constant.alswap = new ArrayList<>();
        Constant.aldata = new ArrayList<>();

        Constant.fontname = "";
        Constant.fps = 0;
        Constant.from = 0;
        Constant.frame = null;
        Constant.audioPath = null;
        Constant.alswap.clear();
        Constant.aldata.clear();
        Constant.allyrics.clear();
        // Deletes the working folder at Helper.getPath with its contents, so files from an earlier
        // project do not carry over.
        Helper.deleteFolder(new File(Helper.getPath(context)));

        if (GalleryActivity.alselected != null) {
            GalleryActivity.alselected.clear();
        }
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

        AdmobUtil.adView( this ,  findViewById(R.id.ad_container));
        // Because this runs on every resume, returning here from any other screen discards the
        // in-progress project state.
        clearAll();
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
     * Sets Constant.from to 1, a value that clearAll resets to 0, and opens MyCreationActivity
     * only after mycreation has set the target.
     */
    private void replaceScreen(){
        if(whichActivitytoStart==1){
            Constant.from = 1;
            startActivity(new Intent(context, MyCreationActivity.class));
        }
    }

    /**
     * Replaces the default back action with a confirmation dialog. Yes calls finishAffinity, which
     * finishes this activity and those below it in the task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("Exit");
        alert.setMessage("Do you really want to exit?");
        alert.setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finishAffinity();
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert11 = alert.create();
        alert11.show();
    }


}
