/*
 * Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Auth): makes a "google.com"
 * credential from a Google ID token (and access token, unused).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken, null);
    }
}
