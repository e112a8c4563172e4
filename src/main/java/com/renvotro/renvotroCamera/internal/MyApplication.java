/*
 * Application subclass that records its own instance at startup for getInstance, and holds the
 * shared AdsClass that SplashScreenActivity assigns.
 */
package com.renvotro.renvotroCamera.internal;

import android.app.Application;

import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;

public class MyApplication extends Application {

    public static AdsClass adsClass;
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }
}
