package com.jalmelio.comicfan.testing;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.jalmelio.comicfan.ComicfanApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part: runs the services the app starts and lets the main looper run, its clock going with the
 * wall clock, until the screen settles.
 */
public final class Host {
    private Host() {
    }

    /** Runs started services and the main looper until nothing is left to do for a while, or the time is up. */
    public static void settle(long maxMillis) {
        long deadline = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        while (System.currentTimeMillis() < deadline && quiet < 15) {
            boolean worked = runStartedServices() | requestsInFlight();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (worked) {
                quiet = 0;
            } else {
                quiet++;
            }
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds or the time is up. */
    public static boolean until(java.util.function.BooleanSupplier condition, long maxMillis) {
        long deadline = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < deadline) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Whether the app's Volley queue still holds requests whose answers have not been delivered. */
    private static boolean requestsInFlight() {
        try {
            Field queueField = ComicfanApplication.class.getDeclaredField("requestQueue");
            queueField.setAccessible(true);
            Object queue = queueField.get(null);
            if (queue == null) {
                return false;
            }
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return !requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean runStartedServices() {
        Application application = RuntimeEnvironment.getApplication();
        boolean worked = false;
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // a bind by action, e.g. the billing service's; its stand-in is reached through bindService
            }
            worked = true;
            try {
                Class<? extends IntentService> type =
                        (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends IntentService> controller = Robolectric.buildService(type, intent).create();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(controller.get(), intent);
                controller.destroy();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return worked;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
