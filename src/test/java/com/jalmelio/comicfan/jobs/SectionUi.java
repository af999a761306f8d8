package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.factory.JsonFactory;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.jalmelio.comicfan.util.UserUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: picking tabs, finding lists and rows, a signed-in fan, an API that answers nothing. */
final class SectionUi {
    private SectionUi() {
    }

    /** Selects the tab as a user does and returns the page's fragment of the given class. */
    static <T extends Fragment> T tab(Activity activity, int position, Class<T> type) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
        Host.settle(1500);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /** The screen's tab pager adapter. */
    static <T> T adapter(Activity activity, Class<T> type) {
        return type.cast(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
    }

    /**
     * Selects the tab, hands the pager's switchFragment the replacement for it and returns whether the page then holds
     * the replacement in place of the fragment it had.
     */
    static boolean switchShows(Activity activity, int position, Fragment replacement, BiConsumer<Integer, Fragment> switchFragment) {
        tab(activity, position, Fragment.class);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        Fragment old = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        switchFragment.accept(position, replacement);
        Host.settle(1500);
        return replacement.isAdded() && !old.isAdded();
    }

    /**
     * Creates the screen as the host does and returns it with the urls of the requests it started, before they run;
     * then lets it settle.
     */
    static Activity openRecording(Class<? extends Activity> type, List<String> urls) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (service.hasExtra("url")) {
                urls.add(service.getStringExtra("url"));
            }
        }
        Host.settle(3000);
        return activity;
    }

    /** Day headers of a list grouped by day, in list order, for days the given numbers of days from today (UTC). */
    static List<String> days(int... offsets) {
        List<String> days = new ArrayList<>();
        for (int offset : offsets) {
            days.add(LocalDate.now(ZoneOffset.UTC).plusDays(offset).format(DateTimeFormatter.ofPattern("EEEE, MMM d, yyyy", Locale.US)));
        }
        return days;
    }

    /** Lets the screen run and draws its frames, as the display would, until the condition holds or the time is up. */
    static boolean drawUntil(Activity activity, BooleanSupplier condition, long millis) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        return Host.until(() -> {
            decor.draw(new Canvas(bitmap));
            return condition.getAsBoolean();
        }, millis);
    }

    /** Whether the view comes to show the text within a while. */
    static boolean shows(View root, String text) {
        return Host.until(() -> Screens.texts(root).contains(text), 10000);
    }

    /** Selects the tab as a user does and returns the view of the page whose fragment lists the given type. */
    static View page(Activity activity, int position, String type) {
        tab(activity, position, Fragment.class);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && type.equals(fragment.getArguments().getString("type"))) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type + " page");
    }

    /** The first list under the view that has an adapter, once it holds rows (or after the wait). */
    static RecyclerView list(View root) {
        RecyclerView[] found = new RecyclerView[1];
        Host.until(() -> (found[0] = firstList(root)) != null && found[0].getAdapter().getItemCount() > 0, 10000);
        found[0] = firstList(root);
        if (found[0] == null) {
            throw new AssertionError("no list");
        }
        return found[0];
    }

    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The row shown at the adapter position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position + " not shown");
        }
        return holder.itemView;
    }

    /** Lays the list out at its size (at least a phone's screen) as the next frame would. */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 720), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 1280), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
    }

    /** Signs in a fresh e-mail account whose stand-in record holds the given favorites, and loads it as the app does. */
    static void signInWithFavorites(String favoritesJson) {
        FirebaseAuth.getInstance().signOut();
        JsonFactory.getInstance(); // sets up the caches, the user's among them, as any screen's request does
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fan" + System.nanoTime() + "@example.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        try {
            UserSteps.storeRecord(new JSONObject("{\"firebaseUid\":\"" + uid + "\",\"favorites\":" + favoritesJson + "}"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        UserUtil.getInstance().signIn();
    }

    /** An API that answers each request with the body the function gives; while open, the app's setting points at it. */
    static class Api implements AutoCloseable {
        final List<String> requests = new CopyOnWriteArrayList<>();
        private final HttpServer server;
        private final String previous = System.getProperty("comicfan.api");

        Api(Function<URI, String> answer) throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString());
                byte[] body = answer.apply(exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            String host = server.getAddress().getAddress().getHostAddress();
            System.setProperty("comicfan.api", "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort());
        }

        @Override
        public void close() {
            System.setProperty("comicfan.api", previous);
            server.stop(0);
        }
    }

    /** An API that answers every request with no items. */
    static final class EmptyApi extends Api {
        EmptyApi() throws IOException {
            super(uri -> "{\"totalResults\":0}");
        }
    }
}
