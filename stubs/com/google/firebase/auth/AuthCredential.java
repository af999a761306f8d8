/*
 * Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth): what a provider's
 * getCredential was given (a Google ID token, a Facebook access token, a Twitter token and
 * secret), for FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;
    final String secret;

    AuthCredential(String provider, String token, String secret) {
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }
}
