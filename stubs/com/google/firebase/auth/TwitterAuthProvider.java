/*
 * Stand-in for com.google.firebase.auth.TwitterAuthProvider (Firebase Auth): makes a "twitter.com"
 * credential from a Twitter session's token and secret.
 */
package com.google.firebase.auth;

public class TwitterAuthProvider {
    static final String PROVIDER_ID = "twitter.com";

    private TwitterAuthProvider() {
    }

    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential(PROVIDER_ID, token, secret);
    }
}
