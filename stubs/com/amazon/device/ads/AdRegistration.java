/* Stand-in for Amazon Mobile Ads' AdRegistration (no Amazon ad service here): keeps the settings it is given. */
package com.amazon.device.ads;

public final class AdRegistration {

    private static String appKey;
    private static boolean loggingEnabled;
    private static boolean testingEnabled;

    private AdRegistration() {
    }

    public static synchronized void setAppKey(String key) {
        appKey = key;
    }

    public static synchronized void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    public static synchronized void enableTesting(boolean enable) {
        testingEnabled = enable;
    }

    static synchronized boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
