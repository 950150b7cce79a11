/*
 * Drives HomeActivity through Robolectric and checks what the user sees and where each tap leads.
 * It covers the start buttons and ad banner, the popup menu's share, rate, more-apps and privacy
 * links, the exit prompt on back, and the new-video flow with storage permissions granted and
 * denied. Dialog button taps go through press, which idles the main looper so the click listener
 * has run before any assertion. Started activities are read back from the activity's shadow, one
 * at a time, in the order they were started.
 */
package com.selvarex.lyricalVideoMaker;

import android.Manifest;
import android.app.AlertDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;


import com.facebook.ads.AdView;
import com.selvarex.lyricalVideoMaker.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * setup() takes the activity through create, start and resume until it is visible, so its
     * views can be found and clicked at once. JUnit makes a new test instance for each test
     * method, so no test sees an activity another test has changed.
     */
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

    @Test
    public void startShowsButtonsBannerAndPreparesAd() {
        for (int id : new int[]{R.id.ivstart, R.id.ivcreation, R.id.img_menu}) {
            // isShown needs the view and all its parents to be visible and attached, so this also
            // proves the layout is on screen.
            assertTrue(home.findViewById(id).isShown());
        }
        ViewGroup ads = home.findViewById(R.id.ad_container);
        // At startup the banner view is added as the first child of ad_container.
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertNotNull(home.interstitialAd);
        // The interstitial object exists after startup but does not report itself as loaded when
        // the test checks.
        assertFalse(home.interstitialAd.isAdLoaded());
    }

    /** The dialog posts its buttons' clicks to the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without idling, the posted click would not have run yet, and the caller's next assertion
        // would see the state from before the press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the menu and chooses the item whose title equals title; if several match, the last one
     * wins, and if none match, the listener gets null. Every title except Privacy Policy must
     * first raise a confirmation dialog, which is accepted. The method returns the next started
     * intent, or null if nothing was started.
     */
    private Intent pick(String title) {
        home.findViewById(R.id.img_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem chosen = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().equals(title)) {
                chosen = popup.getMenu().getItem(i);
            }
        }
        // The shadow hands back the listener the activity set, so the item is chosen by calling it
        // directly rather than by clicking a shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(chosen);
        if (!title.equals("Privacy Policy")) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog title normally equals the item title; "More Apps" is the one exception.
            // For example, pick("More Apps") expects "More Application", while pick("Share")
            // expects "Share".
            assertEquals(title.equals("More Apps") ? "More Application" : title, shadowOf(dialog).getTitle().toString());
            press(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        // getNextStartedActivity removes the intent it returns, so each later pick sees only the
        // intent its own item started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuItemsOpenTheirIntents() {
        Intent share = pick("Share");
        // Share is wrapped in a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.selvarex.lyricalVideoMaker"));
        assertEquals("https://play.google.com/store/apps/details?id=com.selvarex.lyricalVideoMaker", pick("Rate Us").getDataString());
        // These two links come from string resources, so they are compared with getString instead
        // of fixed text.
        assertEquals(home.getString(R.string.MoreApps), pick("More Apps").getDataString());
        assertEquals(home.getString(R.string.PrivacyPolicy), pick("Privacy Policy").getDataString());
    }

    @Test
    public void backAsksBeforeExit() {
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        // Back shows an Exit dialog instead of closing; the negative button must leave the
        // activity running.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The second back press raises a new dialog, which getLatestAlertDialog now returns; its
        // positive button finishes the activity.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void newVideoWithPermissionsChoosesFormatThenGallery() {
        // With both storage permissions already granted, the start button opens the format dialog
        // and asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.ivstart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivsquare).performClick();
        // VIDEO_WIDTH and VIDEO_HEIGHT are static, so each format choice overwrites the last:
        // square sets 720 by 720, and full then sets 1080 by 1920.
        assertEquals(720, Constant.VIDEO_WIDTH);
        assertEquals(720, Constant.VIDEO_HEIGHT);
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.ivstart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivfull).performClick();
        assertEquals(1080, Constant.VIDEO_WIDTH);
        assertEquals(1920, Constant.VIDEO_HEIGHT);
    }

    @Test
    public void newVideoWithPermissionDeniedClosesScreen() {
        home.findViewById(R.id.ivstart).performClick();
        // Without grants, the start tap records a permission request; the test answers that
        // request itself with two denials.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        home.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied, Please allow to proceed !", ShadowToast.getTextOfLatestToast());
        // A denial shows the toast and closes the screen rather than continuing to the format
        // dialog.
        assertTrue(home.isFinishing());
    }
}
