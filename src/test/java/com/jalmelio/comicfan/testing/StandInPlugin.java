package com.jalmelio.comicfan.testing;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import apiserver.ApiServer;

/**
 * The host's part before each application starts: the API stand-in runs on this machine and the app's one
 * setting points at it, and Fresco's SoLoader is told that no native libraries are unpacked here.
 */
public class StandInPlugin implements TestEnvironmentLifecyclePlugin {
    private static ApiServer server;

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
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
