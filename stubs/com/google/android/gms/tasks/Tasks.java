/*
 * Stand-in for com.google.android.gms.tasks.Tasks (Google Play services tasks): makes completed
 * tasks, used by the Firebase stand-ins to answer their calls.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
