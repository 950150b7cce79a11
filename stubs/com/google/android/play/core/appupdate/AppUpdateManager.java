// A small stand-in for the Play in-app update library (com.google.android.play.core), written for
// this project, because no served version of that library has com.google.android.play.core.tasks.Task.
// It holds only the members the app calls; the update info always says no update is available.

package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

/**
 * Answers update checks. There is never an update here.
 */
public class AppUpdateManager {

    AppUpdateManager() {
    }

    /** A task that is already complete with info saying no update is available. */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo());
    }

    /** Does nothing: there is no update flow here. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }
}
