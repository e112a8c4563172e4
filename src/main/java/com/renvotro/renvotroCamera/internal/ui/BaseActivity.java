/*
 * Supplies shared helpers for app activities. onCreate keeps the screen on, opens the preferences
 * wrapper and loads the one typeface that setMyFont later applies across view trees. Other helpers
 * cover filter thumbnails with matching names, asset listing and copying, MediaStore audio queries
 * and video row deletion, an ffmpeg concat list file, bitmap scaling and file removal. Ads come
 * two ways: a full-screen interstitial that loadSaveButtonAds must load before
 * showSaveButtonFaceBookAds can display it, and the getPrivateAdsDialog task, which fetches ad
 * settings over HTTP, stores them in preferences and posts popup and rate dialogs to the UI
 * thread.
 */
package com.renvotro.renvotroCamera.internal.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.loopj.android.http.HttpGet;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.MyApplication;
import com.renvotro.renvotroCamera.internal.ui.model.AdData;
import com.renvotro.renvotroCamera.internal.ui.model.MusicInfo;
import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;
import com.renvotro.renvotroCamera.internal.ui.network.ConnectivityReceiver;
import com.renvotro.renvotroCamera.internal.ui.utils.Constant;
import com.renvotro.renvotroCamera.internal.utils.Preferenc;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so it is null before that runs; the rate dialog and the ad-settings
     * task both read and write through it.
     */
    public Preferenc preferenc;
    /**
     * Loaded once in onCreate from the bundled font asset; getFont and setMyFont return or apply
     * null if called earlier.
     */
    private Typeface typeface;
    /**
     * Stays null until loadSaveButtonAds runs, which is why showSaveButtonFaceBookAds checks it
     * before use.
     */
    private InterstitialAd facebookFullscreenAds;
    private static final String TAG = "BaseActivity";

    /**
     * Returns a new array of 31 drawable ids on each call. It has the same length as
     * getFilterName, so one index can select both a thumbnail and its label.
     */
    public Integer[] getFilterImages() {
        // Order is positional: image6 sits last, so position 6 holds image7, and the name at each
        // position belongs to the drawable at that same position.
        Integer[] FilterImages = {
                R.drawable.image0,
                R.drawable.image1,
                R.drawable.image2,
                R.drawable.image3,
                R.drawable.image4,
                R.drawable.image5,
                R.drawable.image7,
                R.drawable.image8,
                R.drawable.image9,
                R.drawable.image10,
                R.drawable.image11,
                R.drawable.image12,
                R.drawable.image13,
                R.drawable.image14,
                R.drawable.image15,
                R.drawable.image16,
                R.drawable.image17,
                R.drawable.image18,
                R.drawable.image19,
                R.drawable.image20,
                R.drawable.image21,
                R.drawable.image22,
                R.drawable.image23,
                R.drawable.image24,
                R.drawable.image25,
                R.drawable.image26,
                R.drawable.image27,
                R.drawable.image28,
                R.drawable.image29,
                R.drawable.image30,
                R.drawable.image6
        };

        return FilterImages;
    }

    /**
     * Returns 31 labels that line up by index with getFilterImages. Adding or reordering an entry
     * here needs the same change there, or labels shift against thumbnails.
     */
    public String[] getFilterName() {
        String[] FilterName = {
                "Normal",
                "Delicious",
                "Sarurize",
                "Jungle",
                "Sweet",
                "Mono",
                "Dusk",
                "Tone",
                "Natural",
                "Sepia",
                "Mellow",
                "Luv",
                "Soft",
                "Grey",
                "Sketchy",
                "Emerald",
                "Blurry",
                "Erosion",
                "Pixellate",
                "Dots",
                "Post",
                "Zblur",
                "Vignette",
                "Kuwahara",
                "Grain",
                "Lamoish",
                "Saturation",
                "Sharpness",
                "CrossProcess",
                "Greyscale",
                "Duotone",
        };

        return FilterName;

    }

    /**
     * Builds a new interstitial on every call, replacing any previous instance in the field. It
     * then starts an asynchronous load, so the ad is not ready when this method returns.
     */
    public void loadSaveButtonAds() {
        facebookFullscreenAds = new InterstitialAd(BaseActivity.this, getResources().getString(R.string.facebook_fullscreen_ads_id));

        // Registers the id from resources as a test device so the ad library serves test ads to
        // it.
        AdSettings.addTestDevice(getResources().getString(R.string.fbtestID));  //to add test device
        // Create listeners for the Interstitial Ad
        InterstitialAdListener FBinterstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e(TAG, "facebook Interstitial loaded ");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        facebookFullscreenAds.setAdListener(FBinterstitialAdListener);
        facebookFullscreenAds.loadAd();


    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise it starts a fresh load, so
     * the next call may show it. Nothing happens if loadSaveButtonAds was never called.
     */
    public void showSaveButtonFaceBookAds() {
        if (facebookFullscreenAds != null) {
            if (facebookFullscreenAds.isAdLoaded())
                facebookFullscreenAds.show();
            else
                loadSaveButtonAds();
        }
    }

    /**
     * Copies the bundled silent audio asset into the app's external files directory once, skipping
     * the copy when a file with that name already exists there.
     */
    public void copyAssert() {

        File f = new File(getExternalFilesDir(null), "muteAudio1.m4a");
        if (!f.exists()) {
            AssetManager assetManager = getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("audio/" + "muteAudio1.m4a");
                // Points at the same path that the existence check above tested, so later calls
                // find the file and return early.
                File file = new File(getExternalFilesDir(null), "muteAudio1.m4a");
                out = new FileOutputStream(file);
                copyFile(in, out);
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + "muteAudio1.m4a", e);
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Streams in 1 KB chunks until read returns -1, writing only the bytes actually read, so the
     * last partial chunk is not padded. The caller owns and closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /*GO to MORE Apps*/
    public void moreApp(String morelink) {
        // Opens the given link with any app that handles ACTION_VIEW, in a new, history-free
        // document task.
        Uri uri = Uri.parse(morelink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The retry sends the same link without the task flags; a second failure is only
            // printed, so the call never throws for a missing handler.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(morelink)));
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }

    }

    /*Share App*/
    public void shareapp() {
        try {

            // The shared text is the resource string directly followed by the store link for this
            // app's own package name, with no separator added.
            String sharesubject = getResources().getString(R.string.sharetext);

            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, sharesubject + "https://play.google.com/store/apps/details?id=" + this.getPackageName());
            i.setType("text/plain");
            // Wrapped in a chooser so the user picks the target app; any exception is caught and
            // printed.
            startActivity(Intent.createChooser(i, "Share this via"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The keep-screen-on flag is set on the window before super.onCreate, so it applies from
        // the first frame and for the activity's whole life.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        this.preferenc = new Preferenc(getApplicationContext());

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Exo2-SemiBold.otf");
    }

    public Typeface getFont() {
        return typeface;
    }

    /**
     * Walks the view tree depth first. Nested groups are recursed into, and every TextView leaf,
     * including subclasses such as Button and EditText, gets the shared typeface.
     */
    public void setMyFont(ViewGroup viewTree) {

        View view;
        for (int i = 0; i < viewTree.getChildCount(); ++i) {

            view = viewTree.getChildAt(i);

            // The ViewGroup test comes first so containers are descended into rather than treated
            // as leaves.
            if (view instanceof ViewGroup) {
                setMyFont((ViewGroup) view);
            } else if (view instanceof TextView) {

                ((TextView) view).setTypeface(typeface);
            }
        }
    }

    /**
     * Lists the file names under the given asset folder. Returns null both when the folder is
     * empty or missing and when listing throws, so callers must null-check.
     */
    public ArrayList<String> getAllFont(String filepath) {
        String[] mFontsDir;
        AssetManager assets = getAssets();

        ArrayList<String> fonts = null;
        try {
            mFontsDir = assets.list(filepath);
            if (mFontsDir.length == 0) {
                return null;
            }
            fonts = new ArrayList<String>();
            for (int i = 0; i < mFontsDir.length; i++) {
                fonts.add(mFontsDir[i]);
            }
        } catch (IOException e) {
            Log.e("tag", "I/O Exception", e);
            // The list is created only after the listing succeeds, so this path returns null.
            return fonts;
        }

        return fonts;
    }

    //Get assert file from  filepath
    public ArrayList<String> getAssertFile(String filepath) {
        String[] mFileDir;
        AssetManager assets = getAssets();

        ArrayList<String> filelist = null;
        try {
            mFileDir = assets.list(filepath);

            if (mFileDir.length == 0) {
                return null;
            }

            filelist = new ArrayList<String>();
            for (int i = 0; i < mFileDir.length; i++) {
                Log.e(TAG, "getAllFont: " + mFileDir[i]);
                filelist.add(mFileDir[i]);
            }
        } catch (IOException e) {
            Log.e("tag", "I/O Exception", e);
            return filelist;
        }

        return filelist;
    }

    /*Gallery all Audio Get methods*/
    public static ArrayList<MusicInfo> getAudioFiles(Context context) {
        ArrayList<MusicInfo> musicInfo = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.MIME_TYPE};
        ContentResolver cr = context.getContentResolver();
        try {
            Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicInfo music = new MusicInfo();
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    // A zero duration marks entries that report no length; they are dropped before
                    // any other column is read.
                    if (duration != 0l) {
                        music.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        music.setAudiopath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                        music.setCreatetime(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
                        music.setAudioname(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                        music.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                        music.setAlbumid(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        music.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

                        String filepath = music.getAudiopath();
                        File f = new File(filepath);
                        // The MediaStore row can outlive the file, so the path is checked on disk
                        // before the entry is kept.
                        if (f.exists()) {
                            musicInfo.add(music);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicInfo;
    }


    /**
     * Finds the MediaStore video row whose DATA column equals the file's absolute path, then
     * deletes that row through its id URI. The file on disk is not touched here, and no match
     * means nothing is deleted.
     */
    public void deleteVideoContentUri(Context context, File file) {
        try {

            String filePath = file.getAbsolutePath();
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (c != null && c.moveToFirst()) {
                // The id is read before closing, since the cursor cannot be used after close.
                int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                c.close();
                Uri deleteUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        "" + id);
                context.getContentResolver().delete(deleteUri, null, null);
            } else if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteVideoContentUri: " + e);
        }

    }

    /**
     * Writes an ffmpeg concat-demuxer list, one "file '<path>'" line per input, to a new temp file
     * and returns its absolute path. On an I/O error it returns "/" instead of a list path. For
     * example {"/a.mp4","/b.mp4"} gives two lines and a path like .../ffmpeg-list123.txt.
     */
    public static String generateList(String[] inputVideoList) {
        File listFile;
        BufferedWriter out = null;
        try {
            // Each call creates a new uniquely named file in the default temp directory.
            listFile = File.createTempFile("ffmpeg-list", ".txt");
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));
            for (String file : inputVideoList) {
                out.write("file '" + file + "'\n");
                Log.d(TAG, "Writing to list file: file '" + file + "'");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still runs before this return, closing the writer if it was
            // opened.
            return "/";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "Wrote list file to " + listFile.getAbsolutePath());
        return listFile.getAbsolutePath();
    }

    /**
     * Overrides the Context method to take a full path instead of a private file name. An empty
     * path only logs, a missing file leaves the result false, and a null path throws inside the
     * try, is caught, and also returns false.
     */
    @Override
    public boolean deleteFile(String deletepath) {
        boolean deleted = false;
        try {
            if (deletepath.equals("")) {
                Log.e(TAG, "deleteFile: null path but valid");
            } else {
                File removepath = new File(deletepath);
                if (removepath.exists()) {
                    // The result is true only if the file existed and File.delete reported
                    // success.
                    deleted = removepath.delete();
                }
                Log.e(TAG, "deleteFile: " + deletepath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }


    /*Image decode scaled to width*/
    public Bitmap decodeFile(String path, float width) {
        Bitmap sampleBitmap = BitmapFactory.decodeFile(path);
        if (sampleBitmap != null) {
            int scaleWidth = (int) width;
            // The multiplication comes before the division in float, so small ratios are not lost;
            // the result is truncated to int on the next line.
            float aspRatio = sampleBitmap.getHeight() * width / sampleBitmap.getWidth();
            int scaleHeight = (int) aspRatio;
            sampleBitmap = Bitmap.createScaledBitmap(sampleBitmap, scaleWidth,
                    scaleHeight, true);
        }
        return sampleBitmap;
    }


    /*Get Random Number*/
    public int getRandomNumber(int size) {
        Random rn = new Random();
        return rn.nextInt(size);
    }


    /**
     * Acts only when connected. If the shared AdsClass exists it asks it to load ads; otherwise it
     * only creates the instance, so a first call does not request a load here.
     */
    public void showBackAds() {
        if (ConnectivityReceiver.isConnected()) {
            if (MyApplication.adsClass != null) {
                MyApplication.adsClass.loadPrioRityBaseAds();
            } else {
                MyApplication.adsClass = new AdsClass(getApplicationContext());
            }
        }
    }


    /*RATE DIALOG Method*/
    public void rateDialog() {
        // The layout must contain ratingbar, btn5StareRate, btnNoThanks and main; a missing id
        // gives null and the calls below fail.
        final Dialog dialog = new Dialog(BaseActivity.this, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.rateapp_dialog);
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingbar);
        Button btn5StareRate = (Button) dialog.findViewById(R.id.btn5StareRate);
        Button btnNoThanks = dialog.findViewById(R.id.btnNoThanks);
        ViewGroup view = dialog.findViewById(R.id.main);
        // Applies the shared typeface to every text view inside the dialog before it is shown.
        setMyFont(view);

        // The bar shows five stars, but its value is never read: the rate button acts the same
        // whatever is chosen.
        ratingBar.setNumStars(5);
        btn5StareRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's own store page and records isRated as 1 in preferences before
                // dismissing.
                toGooglePlay(getPackageName());
                preferenc.putInt("isRated", 1);
                dialog.dismiss();
            }
        });

        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a popup built from AdData: remote image, title and message, with taps on the button or
     * the whole card opening the promoted app's store page. It cannot be dismissed by back or by
     * touching outside, so it closes only through its buttons.
     */
    public void adsDialog(AdData adData) {
        final Dialog adsDialog = new Dialog(BaseActivity.this);
        adsDialog.setCancelable(false);
        // Must come before setContentView; the platform rejects window feature requests once
        // content has been added.
        adsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adsDialog.setCanceledOnTouchOutside(false);
        adsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adsDialog.setContentView(R.layout.ads_dialog);
        // Set after the content view, widening the dialog to full screen width while its height
        // wraps the content.
        adsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button btnFree = (Button) adsDialog.findViewById(R.id.btnFree);
        ImageView imgLogo = (ImageView) adsDialog.findViewById(R.id.imgLogo);
        TextView txtTitle = (TextView) adsDialog.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) adsDialog.findViewById(R.id.txtDescription);
        TextView btnNoThanks = (TextView) adsDialog.findViewById(R.id.btnNoThanks);
        LinearLayout mainView = adsDialog.findViewById(R.id.mainView);

        ViewGroup vg = adsDialog.findViewById(R.id.main);
        setMyFont(vg);


        // With forcetotap equal to 1 the no-thanks control is hidden, so the only way to close the
        // dialog is to tap through to the store.
        if (adData.getForcetotap() == 1) btnNoThanks.setVisibility(View.GONE);
        // The image path is the ad's popupimage value appended to a fixed icon folder on the ad
        // server; Glide loads it into the logo asynchronously.
        String IMAGEURL = "http://ads.example/MoreApp/ManageAds/AllIcons/" + adData.getPopupimage();

        Glide.with(BaseActivity.this).load(IMAGEURL).into(imgLogo);
        txtTitle.setText(adData.getPopuptitle());
        txtDescription.setText(adData.getPopupmessage());

        btnFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toGooglePlay(adData.getPopupappid());
                adsDialog.dismiss();
            }
        });
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toGooglePlay(adData.getPopupappid());
                adsDialog.dismiss();
            }
        });

        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adsDialog.dismiss();
            }
        });
        adsDialog.show();

    }


    /**
     * Opens the store listing for the given package id in the Play Store app only, by setting its
     * package on the intent. If that app is missing, moreApp retries the same link with any
     * handler, such as a browser.
     */
    public void toGooglePlay(String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setPackage("com.android.vending");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            moreApp("https://play.google.com/store/apps/details?id=" + appId);
        }
    }

    /**
     * Fetches ad settings for this app's package as a JSON array on a background thread. It saves
     * the priority values to preferences and posts the popup and rate dialogs to the UI thread.
     * Being an inner class, it holds the activity for as long as the request runs.
     */
    public class getPrivateAdsDialog extends AsyncTask<String, Void, Void> {
        String Content;
        /**
         * A new HTTP client is created with each task instance and is used for one request.
         */
        HttpClient Client = new DefaultHttpClient();


        @Override
        public Void doInBackground(String... args) {
            try {

                HttpGet httpGet = new HttpGet("http://ads.example/MoreApp/ManageAds/Services/ManageAds.php?appid=" + getPackageName());

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws for error status
                // codes, which lands in the ClientProtocolException catch below.
                Content = Client.execute(httpGet, responseHandler);

                //Now you have complete output returned from your server
                try {
                    // Each element must hold every key read below; a missing key throws
                    // JSONException, which ends the loop and skips the remaining elements.
                    JSONArray jsonResp = new JSONArray(Content);

                    for (int i = 0; i < jsonResp.length(); i++) {

                        JSONObject mainObject = jsonResp.getJSONObject(i);
                        final AdData adData = new AdData();

                        adData.setAppid(mainObject.getString("appid"));
                        adData.setAppname(mainObject.getString("appname"));
                        adData.setAppicon(mainObject.getString("appicon"));
                        adData.setShowpopup(mainObject.getInt("showpopup"));
                        adData.setForcetotap(mainObject.getInt("forcetotap"));
                        adData.setPopupimage(mainObject.getString("popupimage"));
                        adData.setPopuptitle(mainObject.getString("popuptitle"));
                        adData.setPopupappid(mainObject.getString("popupappid"));
                        adData.setPopupmessage(mainObject.getString("popupmessage"));
                        adData.setShowrate(mainObject.getInt("showrate"));
                        adData.setAdspriority(mainObject.getInt("adspriority"));
                        adData.setExtraparameter(mainObject.getString("extraparameter"));
                        // Every element writes the same three keys, so with several elements the
                        // values from the last one are what remain stored.
                        preferenc.putInt(Constant.NativePriority, adData.getShowrate());
                        preferenc.putInt(Constant.Priority, adData.getAdspriority());
                        preferenc.putInt(Constant.showpopup, adData.getShowpopup());
                        Log.e(TAG, "getAdsManageData: Priority: " + adData.getAdspriority() + "  NativePriority: " + adData.getShowrate());

                        // Dialogs must be created on the main thread, so the decisions run there
                        // while parsing continues here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A showpopup of 1 shows the promo dialog; other values show
                                // nothing.
                                if (adData.getShowpopup() == 1) {
                                    adsDialog(adData);
                                }
                                // The rate dialog is skipped the first time showrate is 1 and the
                                // flag is only set; it appears from the second such response on.
                                // For example, launch one stores true and shows nothing, and
                                // launch two reads true and shows the dialog.
                                if (adData.getShowrate() == 1) {
                                    if (preferenc.getBoolean(Constant.No_FistTime, false)) {
                                        Log.e(TAG, "No_FistTime: yes");
                                        rateDialog();
                                    } else {
                                        preferenc.putBoolean(Constant.No_FistTime, true);
                                        Log.e(TAG, "No_FistTime: no");
                                    }
                                }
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

            // Nothing is returned, since all results go to preferences or the UI thread; network
            // errors are only printed.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Adds nothing beyond the base class.
            super.onPreExecute();
        }


    }

}
