/*
 * Stand-in for com.google.firebase.auth.UserProfileChangeRequest (Firebase Auth): the profile
 * fields FirebaseUser.updateProfile changes; a field not set on the Builder is left unchanged.
 */
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    final boolean displayNameSet;
    final String displayName;

    private UserProfileChangeRequest(boolean displayNameSet, String displayName) {
        this.displayNameSet = displayNameSet;
        this.displayName = displayName;
    }

    public static class Builder {
        private boolean displayNameSet;
        private String displayName;

        public Builder() {
        }

        public Builder setDisplayName(String displayName) {
            this.displayNameSet = true;
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayNameSet, displayName);
        }
    }
}
