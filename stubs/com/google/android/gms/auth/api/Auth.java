/*
 * Stand-in for com.google.android.gms.auth.api.Auth (Google Sign-In): the sign-in API handle for
 * GoogleApiClient.Builder.addApi and the GoogleSignInApi that makes the sign-in Intent and reads
 * its result.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new SignInApi();

    // Google Sign-In status codes for a failed and a cancelled sign-in.
    private static final int SIGN_IN_FAILED = 12500;
    private static final int SIGN_IN_CANCELLED = 12501;

    private Auth() {
    }

    private static final class SignInApi implements GoogleSignInApi {
        /**
         * This stub ignores the client and the sign-in options it was built with, and the SDK
         * doesn't. Its result reader also takes two plain string extras where the SDK reads a
         * parcelled account and status.
         */
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in was cancelled."));
            }
            String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
            String email = data.getStringExtra(EXTRA_EMAIL);
            if (displayName == null || email == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED,
                        "Sign-in result carries no account name or e-mail."));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(displayName, email), new Status(0, null));
        }
    }
}
