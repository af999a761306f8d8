/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google Sign-In): the
 * sign-in Intent to start for a result, and the reading of the result Intent that comes back. The
 * Google account chooser is not here: whatever answers the sign-in Intent (the host, a test)
 * returns a result Intent carrying the account's display name and e-mail in the extras named
 * below.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {
    /** Action of the sign-in Intent. */
    String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** String extra of the result Intent: the signed-in account's display name. */
    String EXTRA_DISPLAY_NAME = "displayName";
    /** String extra of the result Intent: the signed-in account's e-mail address. */
    String EXTRA_EMAIL = "email";

    Intent getSignInIntent(GoogleApiClient client);

    /**
     * Succeeds with the account when the Intent carries both a display name and an e-mail;
     * otherwise fails with a status whose message says why.
     */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
