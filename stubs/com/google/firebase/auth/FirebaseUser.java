/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth): a user account kept by the
 * FirebaseAuth stand-in. Its providers list names the provider it signed in with first; its
 * profile, e-mail and password updates change it in place.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final List<String> providers = new ArrayList<>();
    private volatile String displayName;
    private volatile String email;
    /** The e-mail sign-in password, null while the account has none. */
    volatile String password;

    FirebaseUser(String uid, String displayName, String email, String provider) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.providers.add(provider);
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** No provider here supplies a photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    /** Always "firebase", as for every Firebase user. */
    public String getProviderId() {
        return "firebase";
    }

    public List<String> getProviders() {
        synchronized (providers) {
            return Collections.unmodifiableList(new ArrayList<>(providers));
        }
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayNameSet) {
            displayName = request.displayName;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String email) {
        return FirebaseAuth.getInstance().changeEmail(this, email);
    }

    public Task<Void> updatePassword(String password) {
        return FirebaseAuth.getInstance().changePassword(this, password);
    }

    void setEmail(String email) {
        this.email = email;
    }

    void addProvider(String provider) {
        synchronized (providers) {
            if (!providers.contains(provider)) {
                providers.add(provider);
            }
        }
    }
}
