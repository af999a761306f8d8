package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.MainActivity;
import com.jalmelio.comicfan.cache.UserCache;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.User;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.jalmelio.comicfan.util.UserUtil;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the detail-screen tests do as a user: open a screen, tap a row or a button, read what shows. */
final class Ui {
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    private Ui() {
    }

    /** The home screen, a screen the app's own listeners can start detail screens from. */
    static ComicfanBaseActivity home() {
        return (ComicfanBaseActivity) Screens.open(MainActivity.class);
    }

    /** Runs the click listener (the app's own) and opens the screen it started. */
    static Activity click(View.OnClickListener listener, View view) {
        listener.onClick(view);
        Host.settle(1000);
        return Screens.openNext();
    }

    /** Taps the view (or its clickable ancestor) that shows the text, and opens what it started. */
    static Activity tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Host.settle(1000);
        return Screens.openNext();
    }

    static Activity tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.settle(1000);
        return Screens.openNext();
    }

    /** Waits until the screen's view shows a text, as its data has arrived. */
    static Activity loaded(Activity activity, int id) {
        assertNotNull(activity);
        assertTrue(Host.until(() -> ((TextView) activity.findViewById(id)).length() > 0, 10000));
        return activity;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the fragment of that class on the screen. */
    static View fragment(Activity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /** The title the app bar shows: its collapsing layout draws its own when that is enabled, else the toolbar's shows. */
    static String appBarTitle(Activity activity) {
        Toolbar toolbar = activity.findViewById(com.jalmelio.comicfan.R.id.toolbar);
        CollapsingToolbarLayout bar = (CollapsingToolbarLayout) toolbar.getParent();
        return String.valueOf(bar.isTitleEnabled() ? bar.getTitle() : toolbar.getTitle());
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A row of a list as its adapter makes it, bound to the item at that position. */
    @SuppressWarnings("unchecked")
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of every row of a list, row after row. */
    static List<String> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                texts.addAll(Screens.texts(row(activity, listId, i)));
            }
        }
        return texts;
    }

    static int count(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A new e-mail account signed in to Firebase and to the app, as a new user creates one. */
    static String signIn() {
        String email = "fan" + ACCOUNTS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret-pass");
        UserUtil.getInstance().createAccount((ComicfanApplication) RuntimeEnvironment.getApplication(), "Fan", null);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** The activities the app holds for the signed-in user, as "description/points". */
    static List<String> activities(String uid) {
        User user = UserCache.getInstance().get(uid.toLowerCase());
        List<String> list = new ArrayList<>();
        if (user != null && user.getRecentActivityList() != null) {
            for (RecentActivity activity : user.getRecentActivityList()) {
                list.add(activity.getActivityDescription() + "/" + activity.getPoints());
            }
        }
        return list;
    }

    /** Favorite, share and comment show together for a signed-in user and hide together otherwise. */
    static void assertActions(Activity activity, boolean shown) {
        int[] ids = {com.jalmelio.comicfan.R.id.favorite, com.jalmelio.comicfan.R.id.share, com.jalmelio.comicfan.R.id.comment};
        for (int id : ids) {
            assertEquals(shown, shown(activity, id));
        }
    }

    /** The screen shows the "no additional information" warning, and OK leaves it. */
    static void assertNoInformation(Activity activity, String what) {
        assertTrue(what, Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("There is no"), 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is no additional information for the selected " + what + ".", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(500);
        assertTrue(what, activity.isFinishing());
    }
}
