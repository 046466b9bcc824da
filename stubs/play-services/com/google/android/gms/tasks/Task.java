// Stand-in for Play services' Task (no Google Play services app here).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A task that has already ended, with a result or an exception. As with the real Task, listeners
 * run on the main thread, after the call that added them.
 */
public class Task<T> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception exception;

    /** Stand-in: an ended task; a null exception means success. */
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            mainHandler.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    /** The real Task drops the listener when the activity stops; this one posts it at once. */
    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) {
            mainHandler.post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
