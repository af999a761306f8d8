/*
 * Stand-in for com.google.android.gms.appinvite.AppInviteInvitation (App Invites): the
 * IntentBuilder makes the invitation Intent for Play services, carrying what the app gives it
 * in the extras named below.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {
    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    public static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";
    public static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
    public static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
    public static final String EXTRA_EMAIL_HTML_CONTENT = "com.google.android.gms.appinvite.EMAIL_HTML_CONTENT";
    public static final String EXTRA_EMAIL_SUBJECT = "com.google.android.gms.appinvite.EMAIL_SUBJECT";

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION_APP_INVITE);

        public IntentBuilder(CharSequence title) {
            intent.setPackage("com.google.android.gms");
            intent.putExtra(EXTRA_TITLE, title);
        }

        /**
         * The SDK's setMessage throws IllegalArgumentException for a message over its length
         * limit, but this stub stores a message of any length.
         */
        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra(EXTRA_DEEP_LINK, deepLink);
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String htmlContent) {
            intent.putExtra(EXTRA_EMAIL_HTML_CONTENT, htmlContent);
            return this;
        }

        public IntentBuilder setEmailSubject(String subject) {
            intent.putExtra(EXTRA_EMAIL_SUBJECT, subject);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
