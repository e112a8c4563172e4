/*
 * Robolectric tests that run the splash activity, build HomeActivity from the intent it started,
 * and check stored first-run preferences, native ad slots, store and share intents, the exit,
 * promo and rate dialogs, the more-apps grid, the fullscreen ad before the gallery, storage
 * permissions and offline start. setUp starts the ad services server; launch reaches home, and
 * start also waits until the grid has an adapter. waitFor idles the main looper between sleeps so
 * results posted from background threads are delivered, and next consumes started intents one at a
 * time.
 */
package com.belrotor.loopvid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adservices.AdServicesServer;

import com.renvotro.renvotroCamera.internal.ConstantFlag;
import com.renvotro.renvotroCamera.internal.ui.MyVideoActivity;
import com.renvotro.renvotroCamera.internal.ui.model.AdData;
import com.renvotro.renvotroCamera.internal.ui.utils.Preferen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * assertStore appends a package name to this to get the expected store page link.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Application app;
    /**
     * Opens the app's own preferences file, so tests can seed values before launch and read what
     * the app stored.
     */
    private Preferen prefs;

    @Before
    public void setUp() throws Exception {
        AdServicesServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferen(app);
    }

    /**
     * Checks up to 300 times, 50 ms apart, about 15 seconds in all, idling the main looper each
     * round; on timeout it returns quietly and the asserts that follow fail instead.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Launcher -> the intent it starts -> home; online, waits for the services' answers. */
    private HomeActivity start() throws Exception {
        HomeActivity home = launch();
        RecyclerView grid = home.findViewById(R.id.adsrecylarview);
        // An adapter on the grid is taken as the sign that the services' answer has been handled.
        waitFor(() -> grid.getAdapter() != null);
        return home;
    }

    /**
     * Unlike start, it idles the main looper only once and doesn't wait for the services.
     */
    private HomeActivity launch() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Robolectric removes each intent as it returns it, and gives null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStore(String pkg) {
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + pkg, store.getDataString());
    }

    /**
     * Robolectric records the asset path the typeface came from as its family name; a view without
     * a typeface gives null.
     */
    private static String font(TextView view) {
        Typeface typeface = view.getTypeface();
        return typeface == null ? null : shadowOf(typeface).getFontDescription().getFamilyName();
    }

    @Test
    public void startStoresFirstRunPrefsAndShowsNativeAd() throws Exception {
        HomeActivity home = start();
        // The splash's static self-reference shows that it finished after starting home.
        assertTrue(SplashScreenActivity.activity_base_splash.isFinishing());
        assertEquals(1, prefs.getInt(ConstantFlag.oneTime, 0));
        // The -1 default tells a stored 0 apart from a missing key.
        assertEquals(0, prefs.getInt(ConstantFlag.showRate, -1));
        assertEquals(3, prefs.getInt(ConstantFlag.Priority, 0));
        assertEquals(1, prefs.getInt(ConstantFlag.NativePriority, 0));
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.adsLayout)).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.imgLogo).getVisibility());
    }

    @Test
    public void homeButtonsOpenStoreShareAndDeveloperPages() throws Exception {
        HomeActivity home = start();
        home.findViewById(R.id.btnRateApp).performClick();
        assertStore("com.belrotor.loopvid");
        home.findViewById(R.id.btngetPro).performClick();
        assertStore("com.belrotor.loopvidpro");
        home.findViewById(R.id.btnShareApp).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app name and its store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("LoopVid: " + STORE + "com.belrotor.loopvid"));
        home.findViewById(R.id.btnMoreApp).performClick();
        assertTrue(next().getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        // neither store nor browser installed: rating does nothing rather than crash
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.btnRateApp).performClick();
        assertNull(next());
    }

    @Test
    public void backShowsExitDialog() throws Exception {
        HomeActivity home = start();
        home.onBackPressed();
        // The dialog appears only after the looper runs, so the latest dialog is read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("fonts/Exo2-SemiBold.otf", font(exit.findViewById(R.id.btnRate)));
        assertEquals(1, ((ViewGroup) exit.findViewById(R.id.native_ad_container)).getChildCount());
        exit.findViewById(R.id.btnRate).performClick();
        assertStore("com.belrotor.loopvid");
        // Continue only dismisses the dialog; it takes closeApp in a new exit dialog to finish
        // home.
        exit.findViewById(R.id.btnContinue).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // Each back press shows a new dialog, so the latest one is fetched again.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeApp).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void moreAppsGridShowsServiceAppsAndOpensTheirStorePages() throws Exception {
        HomeActivity home = start();
        assertEquals(View.VISIBLE, home.findViewById(R.id.adsLayoutMoreApp).getVisibility());
        RecyclerView grid = home.findViewById(R.id.adsrecylarview);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Measuring and laying out at 1000 by 1000 creates the row views, so the holder lookup
        // below finds position 1 instead of null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        TextView name = second.findViewById(R.id.txtTitle);
        assertEquals("Slow Motion", name.getText().toString());
        assertEquals("fonts/Exo2-SemiBold.otf", font(name));
        second.performClick();
        assertStore("com.example.slowmotion");
    }

    @Test
    public void promoDialogThenRateDialogFromSecondStart() throws Exception {
        // The first run shows only the promo; the rate dialog first shows on a later start.
        start();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertEquals("Slow Motion", ((TextView) promo.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Slow down your videos. Free on Google Play.",
                ((TextView) promo.findViewById(R.id.txtDescription)).getText().toString());
        promo.findViewById(R.id.btnNoThanks).performClick();
        assertFalse(promo.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        HomeActivity home = start();
        // The second start adds a promo at index 1 and then the rate dialog, which is the latest.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btn5StareRate).performClick();
        assertStore("com.belrotor.loopvid");
        // Five stars also stores isRated 1, besides opening the store page and closing the dialog.
        assertEquals(1, prefs.getInt("isRated", 0));
        assertFalse(rate.isShowing());
        promo = ShadowDialog.getShownDialogs().get(1);
        promo.findViewById(R.id.btnFree).performClick();
        assertStore("com.example.slowmotion");
        assertFalse(promo.isShowing());

        // A hand-built promo with forcetotap 1 hides No Thanks, so only a tap on the whole view
        // opens that app's page and closes the dialog.
        AdData forced = new AdData();
        forced.setForcetotap(1);
        forced.setPopupappid("com.example.gifmaker");
        home.adsDialog(forced);
        promo = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, promo.findViewById(R.id.btnNoThanks).getVisibility());
        promo.findViewById(R.id.mainView).performClick();
        assertStore("com.example.gifmaker");
        assertFalse(promo.isShowing());
    }

    @Test
    public void nativeAdsStayEmptyWhenNativePriorityIsZero() throws Exception {
        prefs.putInt(ConstantFlag.oneTime, 1);
        prefs.putInt(ConstantFlag.NativePriority, 0);
        // hold the services' answer (it stores NativePriority) until home has read the stored one
        CountDownLatch hold = new CountDownLatch(1);
        // The serial executor runs one task at a time, so AsyncTasks queued after this blocking
        // task wait until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Log.e("HomeActivityTest", "interrupted", e);
            }
        });
        HomeActivity home = launch();
        // Released only after launch returns, so the checks below see home as built from the
        // stored 0.
        hold.countDown();
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.adsLayout)).getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgLogo).getVisibility());
        RecyclerView grid = home.findViewById(R.id.adsrecylarview);
        waitFor(() -> grid.getAdapter() != null);
        // Stored again because the services' answer may have replaced it, so the exit dialog also
        // reads 0 and leaves its ad container empty.
        prefs.putInt(ConstantFlag.NativePriority, 0);
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = ShadowDialog.getLatestDialog().findViewById(R.id.native_ad_container);
        assertEquals(0, container.getChildCount());
    }

    /**
     * Matches any log line under the AdsClass tag; ShadowLog.clear before each round keeps earlier
     * rounds from matching.
     */
    private static boolean adsLogged(String text) {
        return ShadowLog.getLogsForTag("AdsClass").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void startAloneLoadsTheFullscreenAdShownBeforeGallery() throws Exception {
        // Granted up front, so the gallery tap opens MyVideoActivity instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        prefs.putInt(ConstantFlag.oneTime, 1);
        // Round 0 runs with the server stopped, so the stored 0 stays and no ad is displayed;
        // round 3 restarts it, and the ad is displayed before the gallery opens.
        for (int priority : new int[]{0, 3}) {
            // the service answers 3; while it can't be reached, the stored 0 stays
            if (priority == 0) {
                AdServicesServer.stop();
            } else {
                AdServicesServer.start();
            }
            prefs.putInt(ConstantFlag.Priority, 0);
            ShadowLog.clear();
            HomeActivity home = launch();
            // Waits until the priority-based ad load has been logged before tapping.
            waitFor(() -> adsLogged("loadPrioRityBaseAds"));
            home.findViewById(R.id.btnGallery).performClick();
            Intent gallery = next();
            assertEquals(MyVideoActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals("no", gallery.getStringExtra("IS_BACK"));
            assertEquals(priority != 0, adsLogged("displayed"));
        }
    }

    @Test
    public void galleryAsksForStorageAndOpensMyVideosOnceGranted() throws Exception {
        HomeActivity home = start();
        home.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Both storage permissions are answered as denied.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // a denial is told, not asked again at once
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        // The request itself shows up as a started intent; the null after it shows that the denial
        // started nothing more.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        assertNull(next());
        home = launch();
        home.findViewById(R.id.btnGallery).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        request = shadowOf(home).getLastRequestedPermission();
        // Granted in the app as well, so a permission check after the callback passes.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MyVideoActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void offlineStartFinishesSplashWithoutAdsOrGrid() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: launch runs with the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = launch();
        assertTrue(SplashScreenActivity.activity_base_splash.isFinishing());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.adsLayout)).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.adsLayoutMoreApp).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
