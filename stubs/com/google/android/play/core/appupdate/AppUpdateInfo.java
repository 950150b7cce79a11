// A small stand-in for the Play in-app update library (com.google.android.play.core), written for
// this project, because no served version of that library has com.google.android.play.core.tasks.Task.
// It holds only the members the app calls; the update info always says no update is available.

package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Result of an update check: no update available, no update type allowed.
 */
public class AppUpdateInfo {

    AppUpdateInfo() {
    }

    public int updateAvailability() {
        return UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return false;
    }
}
