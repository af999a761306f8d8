/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): the result
 * code of a Play services check or connection.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
