package com.selvarex.lyricalVideoMaker.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selvarex.lyricalVideoMaker.R;

/**
 * Banner ads.
 */
public class AdmobUtil {

    /**
     * Replaces what the container holds with a new banner and loads it.
     */
    public static void adView(Activity activity, ViewGroup container) {
        container.removeAllViews();
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }
}
