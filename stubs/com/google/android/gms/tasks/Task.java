/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): a task that is
 * already complete, holding either its result or the exception it failed with. Listeners added
 * to it are called at once on the calling thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * The result of a successful task. A failed task throws its exception wrapped in a
     * RuntimeException.
     */
    public TResult getResult() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The exception of a failed task, or null when it succeeded. */
    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    /** The task is complete, so the listener runs now while the activity is still current. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
