/*
 * Ad helper with two roles. For full-screen ads, getAdsManageData fetches priorities from a remote
 * service in the background and stores them with Preferen; loadPrioRityBaseAds then loads one
 * interstitial into a static slot. showFullscreen either shows that ad and defers the next screen
 * until dismissal, or starts the screen at once. For native ads, the three public native loaders
 * all lead to loadNativeAd, which inflates the ad into the given container once it has loaded.
 * Because this state is static, one interstitial and one pending screen start are shared by every
 * caller.
 */
package com.renvotro.renvotroCamera.internal.ui.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.utils.Constant;
import com.renvotro.renvotroCamera.internal.ui.utils.Preferen;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsClass {
    private static final String TAG = "AdsClass";
    /**
     * A single interstitial shared by every caller; null before the first load and whenever the
     * priority is 0.
     */
    private static InterstitialAd fullscreenAd;
    /**
     * One listener instance holds the activity and intent to start after the ad; a second
     * showFullscreen before dismissal overwrites them.
     */
    private static final FullscreenListener fullscreenListener = new FullscreenListener();
    private final Context context;

    public AdsClass(Context context) {
        this.context = context;
    }

    /* Priority 0 means no full-screen ads; any other value loads the Audience Network one. */
    public void loadPrioRityBaseAds() {
        // Reads the value stored by getAdsManageData; 0 when nothing has been stored yet.
        int priority = new Preferen(context).getInt(Constant.Priority, 0);
        Log.e(TAG, "loadPrioRityBaseAds: Priority: " + priority);
        if (priority == 0) {
            // Drops any earlier ad, so showFullscreen starts screens directly from now on.
            fullscreenAd = null;
            return;
        }
        // Each call replaces the previous interstitial with a new one, while the listener stays
        // shared.
        fullscreenAd = new InterstitialAd(context, context.getResources().getString(R.string.facebook_fullscreen_ads_id));
        // Registers the device ID from resources as a test device with the ad SDK.
        AdSettings.addTestDevice(context.getResources().getString(R.string.fbtestID));
        fullscreenAd.setAdListener(fullscreenListener);
        fullscreenAd.loadAd();
    }

    public static void showFullscreen(Activity activity, String className, Intent intent) {
        // The target class is set here, so callers pass an intent without a component.
        intent.setClassName(activity, className);
        // An ad that is absent, still loading or failed counts as not loaded, and the screen is
        // then started at once.
        if (fullscreenAd != null && fullscreenAd.isAdLoaded()) {
            fullscreenListener.activity = activity;
            fullscreenListener.next = intent;
            // The next screen is started in onInterstitialDismissed, not here.
            fullscreenAd.show();
        } else {
            activity.startActivity(intent);
        }
    }

    private static class FullscreenListener implements InterstitialAdListener {
        Activity activity;
        Intent next;

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Log.e(TAG, "Interstitial ad displayed.");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Log.e(TAG, "Interstitial ad dismissed.");
            // activity is null when no start is pending. Clearing both fields after the start
            // prevents the same screen from starting twice.
            if (activity != null) {
                activity.startActivity(next);
                activity = null;
                next = null;
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A load error is only logged; the ad then does not report as loaded, so
            // showFullscreen navigates directly.
            Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.e(TAG, "facebook Interstitial loaded ");
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d(TAG, "Interstitial ad clicked!");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d(TAG, "Interstitial ad impression logged!");
        }
    }

    /**
     * Fetches the ad settings for this package name over HTTP on a background thread, then loads
     * the full-screen ad on the UI thread.
     */
    public void getAdsManageData(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet("http://ads.example/MoreApp/ManageAds/Services/ManageAds.php?appid=" + context.getPackageName());
                    // BasicResponseHandler returns the body as a string and throws an IOException
                    // subclass for status codes of 300 and above.
                    String content = client.execute(httpGet, new BasicResponseHandler());
                    JSONArray jsonResp = new JSONArray(content);
                    Preferen preferen = new Preferen(context);
                    // Every array element writes the same two keys, showrate as NativePriority and
                    // adspriority as Priority, so the last element wins; an empty array stores
                    // nothing.
                    for (int i = 0; i < jsonResp.length(); i++) {
                        JSONObject mainObject = jsonResp.getJSONObject(i);
                        preferen.putInt(Constant.NativePriority, mainObject.getInt("showrate"));
                        preferen.putInt(Constant.Priority, mainObject.getInt("adspriority"));
                        Log.e(TAG, "getAdsManageData: Priority: " + mainObject.getInt("adspriority") + "  NativePriority: " + mainObject.getInt("showrate"));
                    }
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "getAdsManageData: " + e);
                }
                return null;
            }

            /* With or without the service's answer, the full-screen ad follows the stored Priority. */
            @Override
            protected void onPostExecute(Void result) {
                loadPrioRityBaseAds();
            }
        }.execute();
    }

    /**
     * Routes to loadFacebookNativeAds with its two arguments swapped into that method's order.
     */
    public void loadGoogleNativeAds(LinearLayout nativeAdContainer, Activity activity) {
        loadFacebookNativeAds(activity, nativeAdContainer);
    }

    public void loadFacebookNativeAds(Activity activity, LinearLayout nativeAdContainer) {
        loadNativeAd(activity, nativeAdContainer);
    }

    /**
     * Static entry for a NativeAdLayout container; it is accepted because loadNativeAd takes any
     * ViewGroup.
     */
    public static void loadFacebookNativeExitDialog(Activity activity, NativeAdLayout nativeAdContainer) {
        loadNativeAd(activity, nativeAdContainer);
    }

    private static void loadNativeAd(final Activity activity, final ViewGroup nativeAdContainer) {
        // Each call creates and loads a new native ad; nothing is cached between calls.
        final NativeAd nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.facebook_native_ads_id));
        AdSettings.addTestDevice(activity.getResources().getString(R.string.fbtestID));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(TAG, "onMediaDownloaded: ");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "onError: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "facebook Native loaded ");
                // The view is inflated only after the ad loads; on error the container is left
                // unchanged.
                inflateAd(activity, nativeAd, nativeAdContainer);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "onLoggingImpression: ");
            }
        });
        nativeAd.loadAd();
    }

    private static void inflateAd(Activity activity, NativeAd nativeAd, ViewGroup nativeAdContainer) {
        // Clears any earlier view registration before binding the ad to the new views.
        nativeAd.unregisterView();

        LinearLayout adView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.facebook_native_main, nativeAdContainer, false);
        // The inflated view is added to the container without removing the children already in it.
        nativeAdContainer.addView(adView);

        LinearLayout adsChoiceLayout = adView.findViewById(R.id.ad_choices_container);
        // Puts the AdChoices view at index 0, ahead of anything else in its container.
        adsChoiceLayout.addView(new AdChoicesView(activity, nativeAd, true), 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are registered as clickable views; the
        // media and icon views are passed separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }
}
