/* Stand-in for the Facebook SDK's FacebookSdk (no Facebook service here): holds the application context. */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Keeps the application context. Like the SDK, which starts itself with the application, it takes
 * the running application's context when no one called {@link #sdkInitialize(Context)} first.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            Context application = ActivityThread.currentApplication();
            if (application == null) {
                throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
            }
            applicationContext = application;
        }
        return applicationContext;
    }
}
