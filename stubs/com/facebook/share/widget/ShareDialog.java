/*
 * Stand-in for the Facebook SDK's ShareDialog (no Facebook app or service here): show() accepts
 * the content, logs it and keeps it as the last shared content (getLastSharedContent()).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;

public class ShareDialog {

    private static final String TAG = "ShareDialog";

    private static ShareMediaContent lastSharedContent;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareMediaContent content, Mode mode) {
        synchronized (ShareDialog.class) {
            lastSharedContent = content;
        }
        for (SharePhoto photo : content.getMedia()) {
            Log.i(TAG, "Shared from " + activity.getClass().getSimpleName() + " (" + mode + "): photo "
                    + (photo.getBitmap() == null ? "none" : photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight())
                    + ", caption: " + photo.getCaption());
        }
    }

    public static synchronized ShareMediaContent getLastSharedContent() {
        return lastSharedContent;
    }

    public enum Mode {
        AUTOMATIC
    }
}
