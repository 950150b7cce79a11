// A small stand-in for the Play in-app update library (com.google.android.play.core), written for
// this project, because no served version of that library has com.google.android.play.core.tasks.Task.
// It holds only the members the app calls; the update info always says no update is available.

package com.google.android.play.core.tasks;

/**
 * A task that is complete from the start: a success listener is called at once with the result.
 */
public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
