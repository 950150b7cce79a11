// A small stand-in for the Play in-app update library (com.google.android.play.core), written for
// this project, because no served version of that library has com.google.android.play.core.tasks.Task.
// It holds only the members the app calls; the update info always says no update is available.

package com.google.android.play.core.install.model;

/**
 * Kinds of update flow.
 */
public final class AppUpdateType {

    public static final int FLEXIBLE = 0;

    private AppUpdateType() {
    }
}
