/*
 * Stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Auth): makes a
 * "facebook.com" credential from a Facebook access token.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {
    static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken, null);
    }
}
