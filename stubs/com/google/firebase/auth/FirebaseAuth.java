/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth): the process-wide sign-in
 * state, with its accounts kept in memory. A credential sign-in completes as a plain local account
 * whose uid is derived from the provider and the credential's id (the "sub" of a Google ID token,
 * a Facebook or Twitter token); a Google ID token also gives the display name and e-mail. E-mail
 * accounts are created and signed in with their password. Each call answers with a completed
 * Task, and every sign-in and sign-out is reported to the AuthStateListeners.
 */
package com.google.firebase.auth;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ProviderProfiles;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static final String PASSWORD_PROVIDER_ID = "password";
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByUid = new HashMap<>();
    /** Accounts that sign in with e-mail and password, by lower-cased e-mail. */
    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is told the current state at once, then of every later change. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String id = credential.token;
        String displayName = null;
        String email = null;
        if (GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            JSONObject claims = idTokenClaims(credential.token);
            id = claims == null ? null : claims.optString("sub", null);
            if (id != null) {
                displayName = claims.optString("name", null);
                email = claims.optString("email", null);
            }
        } else {
            String[] profile = ProviderProfiles.get(credential.provider, credential.token);
            displayName = profile[0];
            email = profile[1];
        }
        if (id == null || id.isEmpty()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed."));
        }
        FirebaseUser user;
        synchronized (this) {
            String uid = uidFor(credential.provider, id);
            user = usersByUid.get(uid);
            if (user == null) {
                user = new FirebaseUser(uid, displayName, email, credential.provider);
                usersByUid.put(uid, user);
            }
            currentUser = user;
        }
        return signedIn(user);
    }

    /** Creates the account and signs it in; fails when the e-mail already has an account. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (this) {
            String key = email.toLowerCase(Locale.US);
            if (usersByEmail.containsKey(key)) {
                return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            }
            // An account that has since moved to another e-mail keeps the uid derived from this
            // one, so a numbered variant is derived instead.
            String uid = uidFor(PASSWORD_PROVIDER_ID, key);
            for (int n = 1; usersByUid.containsKey(uid); n++) {
                uid = uidFor(PASSWORD_PROVIDER_ID, key + "#" + n);
            }
            user = new FirebaseUser(uid, null, email, PASSWORD_PROVIDER_ID);
            user.password = password;
            usersByUid.put(uid, user);
            usersByEmail.put(key, user);
            currentUser = user;
        }
        return signedIn(user);
    }

    /** Fails on an e-mail without an account or a wrong password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (this) {
            user = usersByEmail.get(email.toLowerCase(Locale.US));
            if (user == null) {
                return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier."));
            }
            if (!user.password.equals(password)) {
                return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                        "The password is invalid."));
            }
            currentUser = user;
        }
        return signedIn(user);
    }

    public void signOut() {
        currentUser = null;
        Log.d(TAG, "signed out");
        notifyListeners();
    }

    /** FirebaseUser.updateEmail: fails when another account signs in with that e-mail. */
    synchronized Task<Void> changeEmail(FirebaseUser user, String email) {
        String key = email.toLowerCase(Locale.US);
        FirebaseUser holder = usersByEmail.get(key);
        if (holder != null && holder != user) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        if (user.password != null) {
            usersByEmail.remove(user.getEmail().toLowerCase(Locale.US));
            usersByEmail.put(key, user);
        }
        user.setEmail(email);
        return Tasks.forResult(null);
    }

    /**
     * FirebaseUser.updatePassword: the account can then sign in with its e-mail and this
     * password.
     */
    synchronized Task<Void> changePassword(FirebaseUser user, String password) {
        if (user.getEmail() == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL",
                    "The account has no email address to sign in with."));
        }
        String key = user.getEmail().toLowerCase(Locale.US);
        FirebaseUser holder = usersByEmail.get(key);
        if (holder != null && holder != user) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        user.password = password;
        usersByEmail.put(key, user);
        user.addProvider(PASSWORD_PROVIDER_ID);
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        Log.d(TAG, "signed in " + user.getUid() + " with " + user.getProviders().get(0));
        notifyListeners();
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
    }

    /** The claims of a JWT ID token, or null when it is not one. */
    private static JSONObject idTokenClaims(String idToken) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    /** 28 hex digits of SHA-256 over provider and id. */
    private static String uidFor(String provider, String id) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((provider + ":" + id).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                uid.append(String.format(Locale.US, "%02x", digest[i]));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
