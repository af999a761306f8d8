/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In): a
 * signed-in Google account. Its id is derived from the e-mail address, and its ID token is an
 * unsigned JWT ("alg":"none") whose claims are that id ("sub"), the e-mail and the display name,
 * which the FirebaseAuth stand-in reads back when it signs in with the token.
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String displayName, String email) {
        UUID uuid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
        this.id = Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("iss", "accounts.google.com")
                    .put("sub", id)
                    .put("email", email)
                    .put("name", displayName);
            this.idToken = encode(header) + "." + encode(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject part) {
        return Base64.encodeToString(part.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
