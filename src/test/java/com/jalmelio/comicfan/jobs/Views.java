package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.WallpaperActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** Reading and tapping the screens of the media and commerce jobs. */
final class Views {
    private Views() {
    }

    /** The intent a list's click listener builds for a detail screen. */
    static Intent detail(Class<? extends Activity> type, long id, String kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("id", id);
        intent.putExtra("type", kind);
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last, or null when none is showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void tapDialogOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
        ok.performClick();
        Host.settle(300);
    }

    /** The first shown list that has rows laid out under the view. */
    static RecyclerView filledList(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = filledList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Wallpapers section, first tab (characters): taps the first tile and opens its gallery. */
    static Activity galleryFromWallpapers() {
        Activity wallpapers = Screens.open(WallpaperActivity.class);
        View decor = wallpapers.getWindow().getDecorView();
        assertTrue(Host.until(() -> filledList(decor) != null, 10000));
        Host.settle(300);
        filledList(decor).getChildAt(0).performClick();
        return Screens.openNext();
    }

    /** How many of the signed-in user's activities read "points description". */
    static int activities(String pointsAndDescription) {
        int count = 0;
        for (String entry : SignedIn.descriptions()) {
            if (entry.equals(pointsAndDescription)) {
                count++;
            }
        }
        return count;
    }
}
