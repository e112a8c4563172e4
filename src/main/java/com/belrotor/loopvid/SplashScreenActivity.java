/*
 * Launch screen that keeps itself in a static field, builds the app-wide ad helper, and opens
 * HomeActivity straight away. When offline it then closes itself; when online it stays open, and
 * showSplashFullscreenAds remains available to show its full-screen ad.
 */
package com.belrotor.loopvid;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvotro.renvotroCamera.internal.MyApplication;
import com.renvotro.renvotroCamera.internal.ui.BaseActivity;
import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;
import com.renvotro.renvotroCamera.internal.ui.network.ConnectivityReceiver;

public class SplashScreenActivity extends BaseActivity {

    /**
     * HomeActivity shows this screen's full-screen ad and finishes it when online.
     */
    public static SplashScreenActivity activity_base_splash;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, so the static reference is already set when HomeActivity starts.
        activity_base_splash = this;
        copyAssert();
        // Built from the application context so that the static MyApplication.adsClass does not
        // keep this activity alive.
        MyApplication.adsClass = new AdsClass(getApplicationContext());
        loadSaveButtonAds();
        startActivity(new Intent(this, HomeActivity.class));
        // Offline, the splash closes at once; online, it stays open and another screen has to
        // finish it.
        if (!ConnectivityReceiver.isConnected()) {
            finish();
        }
    }

    /**
     * Delegates to the save-button ad display inherited from BaseActivity.
     */
    public void showSplashFullscreenAds() {
        showSaveButtonFaceBookAds();
    }
}
