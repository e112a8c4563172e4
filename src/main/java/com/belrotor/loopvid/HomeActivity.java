/*
 * Runs the home screen: it goes fullscreen, seeds first-run preference flags, finds its views and,
 * when online, closes the splash screen, refreshes the ad manager, may load a native ad and starts
 * a background fetch of a JSON list of other apps. getMoreAppList fills moreAppArrayList off the
 * main thread and posts the grid setup back through runOnUiThread. loadFacebookNativeAds starts a
 * load whose callback calls inflateAd, and the two share the activity and nativeAd fields. Button
 * taps route through onClick, and back opens an exit dialog instead of leaving.
 */
package com.belrotor.loopvid;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.renvotro.renvotroCamera.internal.ConstantFlag;
import com.renvotro.renvotroCamera.internal.MyApplication;
import com.renvotro.renvotroCamera.internal.RenvotroCamera;
import com.renvotro.renvotroCamera.internal.ui.BaseActivity;
import com.renvotro.renvotroCamera.internal.ui.MyVideoActivity;
import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;
import com.renvotro.renvotroCamera.internal.ui.network.ConnectivityReceiver;
import com.renvotro.renvotroCamera.internal.ui.utils.Constant;
import com.renvotro.renvotroCamera.internal.ui.utils.Preferen;

import cz.msebera.android.httpclient.client.ClientProtocolException;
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

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Capture media request code.
     */
    private static final int CAPTURE_MEDIA = 368;
    /**
     * The constant TAG.
     */
    private static final String TAG = "HomeActivity";
    /**
     * Set by openCamera and loadFacebookNativeAds, and read by inflateAd for its layout inflater
     * and ad-choices view.
     */
    private Activity activity;
    private ImageView btnCamera;
    private ImageView btnGallery;
    private LinearLayout linearLayout5;
    private ImageView btnRateApp;
    private ImageView btnShareApp;
    private ImageView btnMoreApp;
    private ImageView btngetPro;
    private ImageView imgLogo;
    //app Recyle view
    private RecyclerView adsrecyleview;
    private Adsadapter adsadapter;
    private ArrayList<MoreApp> moreAppArrayList;
    private LinearLayout adsLayoutMoreApp;
    private NativeAd nativeAd;
    private Preferen preferen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set before the content view is attached, so the first layout
        // already runs without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeactivity);


        // When offline none of this runs, so the splash activity is not finished from here and the
        // private ads task never starts.
        if (ConnectivityReceiver.isConnected()) {
            SplashScreenActivity.activity_base_splash.showSplashFullscreenAds();
            SplashScreenActivity.activity_base_splash.finish();
            new getPrivateAdsDialog().execute();
        }

        // Preferences are created before getMoreAppList is launched, which reads them on its
        // background thread; moving this below the list fetch would leave the field null when that
        // task reads it.
        preferen = new Preferen(this);
        // The ad type is overwritten on every launch, unlike the flags below.
        preferen.putString(Constant.type, Constant.facebook);
        // oneTime works as a first-run marker: while it reads as the default 0, it is set to 1 and
        // showRate, Priority and NativePriority get their starting values; later launches skip the
        // block and keep whatever values were stored since.
        if (preferen.getInt(ConstantFlag.oneTime, 0) == 0) {
            preferen.putInt(ConstantFlag.oneTime, 1);
            preferen.putInt(ConstantFlag.showRate, 0);
            preferen.putInt(ConstantFlag.Priority, 3);
            preferen.putInt(ConstantFlag.NativePriority, 1);
        }
        findViews();

        //create the custom font and sets it to parent view
        setMyFont((ViewGroup) this.findViewById(android.R.id.content));

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adsLayout);

        // The ad manager on the application object is created here on first use. Only when it
        // already exists does this launch refresh its data and, if NativePriority is 1, load the
        // native ad into the adsLayout container, so the launch that creates it shows no native
        // ad.
        if (ConnectivityReceiver.isConnected()) {

            if (MyApplication.adsClass != null) {
                MyApplication.adsClass.getAdsManageData(getApplicationContext());
                if (preferen.getInt(ConstantFlag.NativePriority, 0) == 1)
                    loadFacebookNativeAds(HomeActivity.this, adContainer);
            } else {
                MyApplication.adsClass = new AdsClass(getApplicationContext());
            }

            new getMoreAppList("http://moreapps.example/MoreApp/ASP/MoreApps.php?appid=" + getPackageName()).execute();
        }
    }

    /**
     * Downloads and parses the other-apps list on a background thread. It replaces
     * moreAppArrayList at the start of each run, and all view changes are posted with
     * runOnUiThread because doInBackground cannot touch views.
     */
    private class getMoreAppList extends AsyncTask<String, Void, Void> {
        String Content;
        HttpClient Client = new DefaultHttpClient();
        private String url;

        public getMoreAppList(String url) {
            this.url = url;
        }

        /**
         * The arguments passed to execute are ignored; the URL comes from the constructor.
         */
        @Override
        public Void doInBackground(String... strings) {

            try {
                moreAppArrayList = new ArrayList<>();

                HttpGet httpget = new HttpGet(this.url);
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws an
                // HttpResponseException, a kind of ClientProtocolException, for a status of 300 or
                // more, which ends the run with only a printed stack trace and no view change.
                Content = Client.execute(httpget, responseHandler);

                try {
                    // The body must be a JSON array of objects, each holding ID, Name,
                    // Description, Icon and AppID. getString throws on a missing key, which stops
                    // the loop and skips the view update below; for three entries where the second
                    // lacks Icon, the list keeps one entry and the grid is not shown.
                    JSONArray jsonArray = new JSONArray(Content);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MoreApp ma = new MoreApp();
                        ma.setID(jsonObject.getString("ID"));
                        ma.setName(jsonObject.getString("Name"));
                        ma.setDescription(jsonObject.getString("Description"));
                        ma.setIcon(jsonObject.getString("Icon"));
                        ma.setAppID(jsonObject.getString("AppID"));
                        moreAppArrayList.add(ma);
                    }

                    // The grid is set up only when both showpopup and NativePriority are 1. A
                    // showpopup other than 1 hides the section, while showpopup 1 with another
                    // NativePriority leaves the section as it was.
                    if (preferen.getInt(Constant.showpopup, 0) == 1) {
                        if (preferen.getInt(ConstantFlag.NativePriority, 0) == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The section becomes visible only for a non-empty list, but
                                    // the adapter is attached either way; with four columns, ten
                                    // apps fill three rows, the last holding two.
                                    if (moreAppArrayList.size() > 0) {
                                        adsLayoutMoreApp.setVisibility(View.VISIBLE);
                                    }
                                    adsrecyleview.setHasFixedSize(true);
                                    adsadapter = new Adsadapter(moreAppArrayList, HomeActivity.this);
                                    adsrecyleview.setLayoutManager(new GridLayoutManager(HomeActivity.this, 4));
                                    adsrecyleview.setAdapter(adsadapter);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adsLayoutMoreApp.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * adsrecyleview and adsLayoutMoreApp must be set before getMoreAppList posts its UI block,
     * which holds because this runs in onCreate before that task starts.
     */
    private void findViews() {
        btnCamera = (ImageView) findViewById(R.id.btnCamera);
        btnGallery = (ImageView) findViewById(R.id.btnGallery);
        linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
        btnRateApp = (ImageView) findViewById(R.id.btnRateApp);
        btnShareApp = (ImageView) findViewById(R.id.btnShareApp);
        btnMoreApp = (ImageView) findViewById(R.id.btnMoreApp);
        btngetPro = (ImageView) findViewById(R.id.btngetPro);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        adsrecyleview = (RecyclerView) findViewById(R.id.adsrecylarview);
        adsLayoutMoreApp = (LinearLayout) findViewById(R.id.adsLayoutMoreApp);
    }

    @Override
    public void onClick(View v) {
        // The more-apps button opens a fixed developer page, get pro opens the store entry of the
        // separate pro package, and rate opens this app's own entry.
        switch (v.getId()) {
            case R.id.btnCamera:
                openCamera();
                break;
            case R.id.btnGallery:
                openGallery();
                break;
            case R.id.btnShareApp:
                shareapp();
                break;
            case R.id.btnMoreApp:
                moreApp("https://play.google.com/store/apps/dev?id=0000000000000000000");
                break;
            case R.id.btngetPro:
                toGooglePlay("com.belrotor.loopvidpro");
                break;
            case R.id.btnRateApp:
                toGooglePlay(getPackageName());
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }


    /**
     * Storage read and write permissions are requested first. Once they are granted,
     * MyVideoActivity is passed to AdsClass.showFullscreen by class name with IS_BACK set to "no",
     * while a denial only shows a short toast.
     */
    private void openGallery() {
        new TedPermission(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent i = new Intent();
                i.putExtra("IS_BACK", "no");
                AdsClass.showFullscreen(HomeActivity.this, MyVideoActivity.class.getName(), i);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(HomeActivity.this, "Storage permission denied", Toast.LENGTH_SHORT).show();
            }
        })
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();

    }

    /**
     * Back never leaves directly; the exit dialog's close icon is the path that finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        exitAppDialog();
    }

    /**
     * Launches the camera library with its picker and image cropping turned on, handing it
     * CAPTURE_MEDIA as the request code.
     */
    public void openCamera() {
        activity = this;
        new RenvotroCamera(activity, CAPTURE_MEDIA).setShowPicker(true).setVideoFileSize(20).setMediaAction(100)
                .enableImageCropping(true).launchCamera();
    }

    /**
     * Creates a native ad with the unit id from resources, registers the test device id from
     * resources and loads the ad asynchronously. The view is built only in onAdLoaded, while
     * errors and other events are only logged.
     */
    public void loadFacebookNativeAds(Activity activity, LinearLayout nativeAdContainer) {
        this.activity = activity;
        nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.facebook_native_ads_id));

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

                // Callbacks for an ad that is no longer the one held in nativeAd, as after a
                // second call to this method replaced the field, are ignored so a stale ad is not
                // shown.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                inflateAd(nativeAd, nativeAdContainer, 0);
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

    /**
     * Must run after loadFacebookNativeAds has set the activity field, since the inflater is built
     * from it.
     */
    private void inflateAd(NativeAd nativeAd, LinearLayout nativeAdContainer, int type) {

        // Clearing any earlier registration first lets the same NativeAd be bound to a fresh view
        // without keeping old click targets.
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout adView;

        // The ad layout is inflated without attaching and then added, so each call appends another
        // ad view to the container rather than replacing one.
        adView = (LinearLayout) inflater.inflate(R.layout.facebook_native_main, nativeAdContainer, false);

        nativeAdContainer.addView(adView);


        LinearLayout adsChoiceLayout = adView.findViewById(R.id.ad_choices_container);
        // The ad-choices view is inserted at index 0 so it sits before any other children of its
        // container.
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
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are passed as clickable, so taps on the
        // body or social text do not open the ad; media and icon views are given separately in the
        // register call.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // The home logo is hidden once an ad is shown, so the ad takes its place.
        if (imgLogo != null) {
            imgLogo.setVisibility(View.GONE);
        }
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Builds a new exit dialog each time back is pressed: untitled, with a transparent background,
     * not dismissed by touching outside, and with the custom font applied to its main view.
     */
    public void exitAppDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.exit_app);

        TextView btnRate = (TextView) dialog.findViewById(R.id.btnRate);
        TextView btnContinue = (TextView) dialog.findViewById(R.id.btnContinue);
        ImageView closeApp = (ImageView) dialog.findViewById(R.id.closeApp);

        //create the custom font and sets it to parent view
        setMyFont((ViewGroup) dialog.findViewById(R.id.main));

        // A native ad is loaded into the dialog only when online and the native priority flag is
        // 1; otherwise its container stays as the layout defines it.
        if (ConnectivityReceiver.isConnected()) {
            if (preferenc.getInt(Constant.NativePriority, 0) == 1) {
                AdsClass.loadFacebookNativeExitDialog(HomeActivity.this, (NativeAdLayout) dialog.findViewById(R.id.native_ad_container));
            }
        }

        // Close dismisses the dialog and finishes the activity, continue only dismisses, and rate
        // opens the store page and leaves the dialog open.
        closeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGooglePlay(getPackageName());
            }
        });

        dialog.show();
    }
}
