// A small stand-in for the Play in-app update library (com.google.android.play.core), written for
// this project, because no served version of that library has com.google.android.play.core.tasks.Task.
// It holds only the members the app calls; the update info always says no update is available.

package com.google.android.play.core.install.model;

/**
 * Values of AppUpdateInfo.updateAvailability().
 */
public final class UpdateAvailability {

    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private UpdateAvailability() {
    }
}
