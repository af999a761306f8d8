/*
 * Stand-in for Twitter Kit's TweetComposer (no Twitter app or service here): Builder.show() accepts
 * the tweet, logs it and keeps it as the last tweet (getLastText(), getLastImage()).
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class TweetComposer {

    private static final String TAG = "TweetComposer";

    private static String lastText;
    private static Uri lastImage;

    private TweetComposer() {
    }

    public static synchronized String getLastText() {
        return lastText;
    }

    public static synchronized Uri getLastImage() {
        return lastImage;
    }

    public static class Builder {

        private final Context context;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            synchronized (TweetComposer.class) {
                lastText = text;
                lastImage = image;
            }
            Log.i(TAG, "Tweet from " + context.getClass().getSimpleName() + ": " + text + ", image: " + image);
        }
    }
}
