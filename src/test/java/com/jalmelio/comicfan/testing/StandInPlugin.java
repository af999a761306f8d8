package com.jalmelio.comicfan.testing;

import com.android.volley.RequestQueue;
import com.facebook.soloader.SoLoader;
import com.jalmelio.comicfan.ComicfanApplication;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import apiserver.ApiServer;

/**
 * The host's part before each application starts: the API stand-in runs on this machine and the app's one
 * setting points at it, and Fresco's SoLoader is told that no native libraries are unpacked here. Each test is a
 * new start of the app, so the caches and the request queue that a process would lose are dropped too.
 */
public class StandInPlugin implements TestEnvironmentLifecyclePlugin {
    private static final String[] CACHES = {"Character", "Comic", "ComicList", "Episode", "EpisodeList",
            "Game", "Generic", "Movie", "NewsItem", "Publisher", "PublisherList", "Series", "Team", "TeamMembers",
            "TvShow", "User"};
    private static ApiServer server;

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        for (String cache : CACHES) {
            try {
                Field singleton = Class.forName("com.jalmelio.comicfan.cache." + cache + "Cache").getDeclaredField("singleton");
                singleton.setAccessible(true);
                singleton.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            Field queue = ComicfanApplication.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) {
                ((RequestQueue) queue.get(null)).stop();
                queue.set(null, null);
            }
            Field imageLoader = ComicfanApplication.class.getDeclaredField("imageLoader");
            imageLoader.setAccessible(true);
            imageLoader.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        synchronized (StandInPlugin.class) {
            if (server == null) {
                try {
                    server = ApiServer.start();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                System.setProperty("comicfan.api", server.baseUrl());
            }
        }
    }
}
