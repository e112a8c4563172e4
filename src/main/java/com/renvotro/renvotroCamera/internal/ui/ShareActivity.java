/*
 * Plays back a finished clip passed in by intent extras, either looping a video with sound or
 * looping a GIF's preview video muted, inside a letterboxed VideoView, and lets the user save a
 * copy to shared storage or send it to other apps. onCreate reads the VideoPath, operation_key,
 * GifPath and notSave extras; operationKey then decides the branch taken by playback, saving and
 * every share handler. Saving runs saveFile, then the saveVideoFile AsyncTask, then addVideo or
 * addGIF, with oneTimeSave and mProgressDialog shared across those steps. Each share handler
 * checks for the target app's launch intent and sends an ACTION_SEND intent carrying a
 * FileProvider URI whose authority is this app's package name. Ads load in onCreate depending on
 * connectivity and a stored priority flag.
 */
package com.renvotro.renvotroCamera.internal.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ConstantFlag;
import com.renvotro.renvotroCamera.internal.MyApplication;
import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;
import com.renvotro.renvotroCamera.internal.ui.network.ConnectivityReceiver;
import com.renvotro.renvotroCamera.internal.ui.utils.Preferen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Handles every click on this screen except the back arrow, which has its own listener.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "ShareActivity";
    /**
     * Both values come from intent extras. operationKey is compared with "Video" and "Gif" during
     * playback and sharing, while saving treats any value other than "Video" as a GIF. It must be
     * non-null before the player is prepared or any button is tapped, because every branch calls
     * equals on it.
     */
    String videoInputPath, operationKey;
    VideoView videoView;
    private ImageView share_messanger, share_whatsapp, share_facebook, share_instagram, share_twitter, save_file, share_more, btn_back;

    private Button btnGetPro;
    private RelativeLayout mLinearVideo;
    /**
     * Stays 0 until the background copy and media-store registration both finish, then becomes 1.
     * saveFile checks it, so a later tap on save shows "File Already Saved" instead of making a
     * second copy. It lives only in this instance, so a new activity starts again at 0.
     */
    private int oneTimeSave = 0;
    private File outpuFolder;
    /**
     * Each saveFile call creates a new dialog. It is dismissed by whichever path ends that save:
     * the already-saved branch, the task's success path or the task's failure path.
     */
    private ProgressDialog mProgressDialog;
    private String gifPath;
    /**
     * A value of 1 hides the save button. An absent extra reads as 0, so the button stays visible.
     */
    private int notSave;
    private Preferen preferen;
    private ImageView btnMoreApp;
    private LinearLayout btngetPro;
    /**
     * Assigned on every onCreate. Because the fields are static, they keep the last assigned value
     * for any reader of the class, even after this activity has finished.
     */
    public static String serverURL, iconURL;
    public static int rateAppFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flags are set before super.onCreate and setContentView, so the
        // layout is inflated into a window that is already fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        setMyFont((ViewGroup) this.findViewById(android.R.id.content));
        // Finishing the editor screen held in the static VideoEditorActivity.videoEditorActivity
        // takes it off the back stack, so pressing back here does not return to it.
        if (VideoEditorActivity.videoEditorActivity != null) {
            VideoEditorActivity.videoEditorActivity.finish();
        }
        preferen = new Preferen(getApplicationContext());
        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        // Ads are requested only while connected. A stored NativePriority of 1 shows adsLayout and
        // loads a native ad into it; any other value hides the layout. An existing shared AdsClass
        // also gets loadPrioRityBaseAds, but a freshly created one skips that call. When offline,
        // the layout is simply hidden.
        if (ConnectivityReceiver.isConnected()) {
            if (MyApplication.adsClass != null) {
                MyApplication.adsClass.loadPrioRityBaseAds();

                if (preferen.getInt(ConstantFlag.NativePriority, 0) == 1) {
                    adsLayout.setVisibility(View.VISIBLE);
                    MyApplication.adsClass.loadGoogleNativeAds(adsLayout, this);
                } else
                    adsLayout.setVisibility(View.GONE);

            } else {
                MyApplication.adsClass = new AdsClass(getApplicationContext());
                if (preferen.getInt(ConstantFlag.NativePriority, 0) == 1) {
                    adsLayout.setVisibility(View.VISIBLE);
                    MyApplication.adsClass.loadGoogleNativeAds(adsLayout, this);
                } else
                    adsLayout.setVisibility(View.GONE);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        serverURL = "http://ads.example/GameWebServices/ManageAds/Services/ManageAds.php?appid=" + getPackageName();
        iconURL = "http://ads.example/GameWebServices/ManageAds/AllIcons/";

        btn_back = (ImageView) findViewById(R.id.btn_back);

        btngetPro = (LinearLayout) findViewById(R.id.btngetPro);
        btngetPro.setOnClickListener(this);

        btnGetPro = (Button) findViewById(R.id.btnGetPro);
        btnGetPro.setOnClickListener(this);

        save_file = (ImageView) findViewById(R.id.btn_save);
        save_file.setOnClickListener(this);

        share_messanger = (ImageView) findViewById(R.id.fb_messanger);
        share_messanger.setOnClickListener(this);
        share_whatsapp = (ImageView) findViewById(R.id.share_whatsapp);
        share_whatsapp.setOnClickListener(this);
        share_facebook = (ImageView) findViewById(R.id.share_facebook);
        share_facebook.setOnClickListener(this);
        share_instagram = (ImageView) findViewById(R.id.share_instagram);
        share_instagram.setOnClickListener(this);
        share_twitter = (ImageView) findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(this);
        share_more = (ImageView) findViewById(R.id.share_more);
        share_more.setOnClickListener(this);

        btnMoreApp = (ImageView) findViewById(R.id.btnMoreApp);
        btnMoreApp.setOnClickListener(this);

        // The extras are read only when a bundle exists. Without one, both paths and the operation
        // key stay null and notSave stays 0.
        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
            operationKey = getIntent().getExtras().getString("operation_key");
            gifPath = getIntent().getExtras().getString("GifPath");
            notSave = getIntent().getExtras().getInt("notSave");
            Log.e(TAG, "Incoming Video File:" + videoInputPath);
        }


        if (notSave == 1)
            save_file.setVisibility(View.GONE);

        videoView = (VideoView) findViewById(R.id.videoview);
        mLinearVideo = (RelativeLayout) findViewById(R.id.layout_surface_view);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoInputPath);
        // The container's size is read when the player is prepared, because by then the layout has
        // been measured and getWidth and getHeight return real pixels rather than 0.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {

                // fit the video into the container keeping its aspect ratio
                final float videoRatio = mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
                final int width = mLinearVideo.getWidth();
                final int height = mLinearVideo.getHeight();
                final float viewRatio = width / (float) height;
                ViewGroup.LayoutParams params = videoView.getLayoutParams();

                // Letterboxes the clip. Example: a 1920x1080 video (ratio 1.778) in a 1080x1920
                // container (ratio 0.5625) takes the first branch, giving width 1080 and height
                // 1080/1.778, truncated to 607. A 720x1280 video (0.5625) in a 1080x1800 container
                // (0.6) takes the else branch, giving width 1800*0.5625, truncated to 1012, and
                // height 1800.
                if (videoRatio > viewRatio) {
                    params.width = width;
                    params.height = (int) (width / videoRatio);
                } else {
                    params.width = (int) (height * videoRatio);
                    params.height = height;
                }
                videoView.setLayoutParams(params);
                // "Video" plays with sound and "Gif" plays muted. With any other key, prepared
                // playback does not start here, though onResume still calls start on the view.
                if (operationKey.equals("Video")) {
                    mediaPlayer.start();
                } else if (operationKey.equals("Gif")) {
                    mediaPlayer.start();
                    mediaPlayer.setVolume(0f, 0f);
                }
            }
        });

        // Restarting on completion makes the clip loop. The GIF branch zeroes the volume again on
        // each pass.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (operationKey.equals("Video")) {
                    mediaPlayer.start();
                } else if (operationKey.equals("Gif")) {
                    mediaPlayer.start();
                    mediaPlayer.setVolume(0f, 0f);
                }

            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Both LoopVid folders are created up front, and saveFile repeats the same check before
        // each save.
        File videoFolder = new File(Environment.getExternalStorageDirectory() + "/LoopVid/video");
        if (!videoFolder.exists()) {
            videoFolder.mkdir();
        }
        File gifFolder = new File(Environment.getExternalStorageDirectory() + "/LoopVid/gif");
        if (!gifFolder.exists()) {
            gifFolder.mkdir();
        }
        // Runs last, after every view and listener has been set up.
        loadSaveButtonAds();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The save ad is requested only when connected, but saveFile runs either way, so saving
        // does not depend on the ad.
        if (id == R.id.btn_save) {
            if (ConnectivityReceiver.isConnected()) {
                showSaveButtonFaceBookAds();
            }

            saveFile(v);

        } else if (id == R.id.share_whatsapp) {
            showRateDialog();
            shareWhatsApp();

        } else if (id == R.id.share_facebook) {
            showRateDialog();
            shareFacebook();
        } else if (id == R.id.share_instagram) {
            showRateDialog();
            shareInstagram();
        } else if (id == R.id.share_twitter) {
            showRateDialog();
            shareTwitter();
        } else if (id == R.id.fb_messanger) {
            showRateDialog();
            sharefbMessanger();
        } else if (id == R.id.share_more) {
            showRateDialog();
            shareVideo();

        } else if (id == R.id.btnMoreApp) {
            moreApp("https://play.google.com/store/apps/dev?id=0000000000000000000");

        } else if (id == R.id.btngetPro) {
            // Both pro views land in getPro, so the store package id is kept in one place.
            getPro();

        } else if (id == R.id.btnGetPro) {
            getPro();
        }
    }

    private void getPro() {
        toGooglePlay("com.belrotor.loopvidpro");
    }

    public void showRateDialog() {
        // The rate prompt is offered only while the stored showRate flag is 0. Even then, it opens
        // only when getRandomNumber(3) returns 0.
        if (preferen.getInt(ConstantFlag.showRate, 0) == 0) {
            int randomNumber = getRandomNumber(3);
            if (randomNumber == 0) {
                showRate();

            }
        }
    }

    public void showRate() {

        final Dialog retedialog = new Dialog(this, R.style.ThemeWithCornersBlack);

        retedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retedialog.setContentView(R.layout.rateapp_dilaog);
        Button btnNothanks = (Button) retedialog.findViewById(R.id.btnNothanks);
        Button btnRateApp = (Button) retedialog.findViewById(R.id.btnRateApp);
        ViewGroup vg = (ViewGroup) retedialog.findViewById(R.id.main);
        setMyFont(vg);
        // "No thanks" only dismisses the dialog. The flag stays 0, so a later share can offer the
        // dialog again.
        btnNothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retedialog.dismiss();
            }
        });

        // Rating opens this app's store page and stores showRate as 1. After that, showRateDialog
        // never opens the dialog again.
        btnRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGooglePlay(getPackageName());
                preferen.putInt(ConstantFlag.showRate, 1);
                retedialog.dismiss();
            }
        });

        retedialog.show();

    }

    private void saveFile(View v) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.apply_loader));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mProgressDialog.setCancelable(false);
        // A throwaway ProgressBar supplies the platform's indeterminate drawable. mutate() gives
        // the dialog its own copy to tint, so the color filter does not spread to other users of
        // that shared drawable state.
        ProgressBar bar = new ProgressBar(this);
        Drawable drawable = bar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.circle_progress_color), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(drawable);
        // The dialog is modal and non-cancelable, so it keeps further taps off the save button
        // until one of the save paths dismisses it.
        mProgressDialog.show();

        // Chooses which source to copy: videoInputPath for "Video", gifPath for any other key. The
        // task writes the copy under LoopVideo, not into outpuFolder.
        if (operationKey.equals("Video")) {
            outpuFolder = new File(Environment.getExternalStorageDirectory() + "/LoopVid/video");
            if (!outpuFolder.exists()) {
                outpuFolder.mkdir();
            }
            if (oneTimeSave == 0) {
                saveVideoFile(videoInputPath, v);
            } else {
                mProgressDialog.dismiss();
                Snackbar.make(v, "File Already Saved", Snackbar.LENGTH_SHORT).show();
            }


        } else {
            outpuFolder = new File(Environment.getExternalStorageDirectory() + "/LoopVid/gif");
            if (!outpuFolder.exists()) {
                outpuFolder.mkdir();
            }
            if (oneTimeSave == 0) {
                saveVideoFile(gifPath, v);
            } else {
                mProgressDialog.dismiss();
                Snackbar.make(v, "File Already Saved", Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The string passed to execute is ignored, because doInBackground never reads its parameters.
     */
    private void saveVideoFile(String videoPath, View v) {
        new saveVideoFile(videoPath, v).execute("");
    }


    /**
     * Registers a copied video with the media store so galleries list it, then asks the scanner to
     * index it.
     */
    public void addVideo(File file) {
        //create content values to put in media
        int duration = 0;
        try {
            // MediaPlayer.create returns null when the file can't be opened. The resulting
            // exception is caught, so the duration column is then written as 0.
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(file.getPath()));
            duration = mp.getDuration();
            mp.release();
        } catch (Exception e) {
            Log.e(TAG, "Exception video duration: ");
        }

        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, which are the units the
        // media store uses for these columns. DATA points the new row at the copied file's
        // absolute path.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Video.Media.TITLE, "My video title");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, (System.currentTimeMillis() / 1000));
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.IS_PENDING, 0);
        values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
        //save to content resolver.
        getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);


        // Both the scan broadcast and MediaScannerConnection are used for the same file. The scan
        // callback only logs the path and the resulting URI.
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        MediaScannerConnection.scanFile(this,
                new String[]{file.getPath()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

    }


    /**
     * Registers a copied GIF with the images collection using only date, MIME type and path, then
     * sends a scan broadcast through galleryAddPic.
     */
    public void addGIF(File file) {
        //create content values to put in media
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        //save to content resolver.
        getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        galleryAddPic(file);
    }

    /**
     * Sends the media-scanner broadcast for a single file URI.
     */
    private void galleryAddPic(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Copies the clip into LoopVideo under a timestamped name, registers the copy with the media
     * store, and then marks the screen as saved. An exception is printed, closes the progress dialog
     * and shows a toast; the task returns true either way.
     */
    private class saveVideoFile extends AsyncTask<String, Void, Boolean> {
        /**
         * videoPath is the source file chosen by saveFile. savedPath is the destination, set
         * inside doInBackground.
         */
        String videoPath;
        String savedPath;
        View v;

        public saveVideoFile(String videoPath, View v) {
            this.videoPath = videoPath;
            this.v = v;

        }

        @Override
        protected Boolean doInBackground(String... param) {
            try {
                FileInputStream in = new FileInputStream(videoPath);

                // mkdirs also creates any missing parent directories. The copy goes to LoopVideo
                // directly under external storage, a different folder from the LoopVid ones
                // prepared in onCreate.
                File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/LoopVideo");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // The name comes from a "Vid_" or "Gif_" prefix, the current time in milliseconds,
                // and an extension chosen by the same "Video" test used for registration. For
                // example, a video becomes LoopVideo/Vid_<millis>.mp4.
                if (operationKey.equals("Video")) {
                    savedPath = folder.getPath() + '/' + "Vid_" + System.currentTimeMillis() + ".mp4";
                } else {

                    savedPath = folder.getPath() + '/' + "Gif_" + System.currentTimeMillis() + ".gif";
                }


                new File(savedPath).createNewFile();
                FileOutputStream out = new FileOutputStream(savedPath);
                // Copies the file in 1024-byte chunks until read returns -1. A 2500-byte file is
                // written as 1024, 1024 and 452 bytes.
                byte[] buff = new byte[1024];
                int read = 0;
                try {
                    while ((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }
                } finally {
                    in.close();
                    out.close();
                }

                if (operationKey.equals("Video")) {
                    addVideo(new File(savedPath));
                } else {
                    addGIF(new File(savedPath));
                }

                // The flag is set only after the copy and the media-store registration have both
                // succeeded. A failure leaves it at 0, so the user can tap save again.
                oneTimeSave = 1;

                mProgressDialog.dismiss();
                Snackbar.make(v, "Video save to Loop Video folder in Gallery.", Snackbar.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
                // The failure path posts its dialog dismissal and toast to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "File not saved.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The Boolean result goes unused, because the task defines no onPostExecute.
            return true;
        }

    }

    /**
     * The generic share sends gifPath as image/gif for "Gif" and videoInputPath as video/mp4 for
     * anything else, each through a system chooser. Only ActivityNotFoundException is caught here.
     */
    public void shareVideo() {
        try {
            Intent intent;
            if (operationKey.equals("Gif")) {
                Uri uri_gif = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(gifPath));
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/gif");
                intent.putExtra(Intent.EXTRA_STREAM, uri_gif);
                startActivity(Intent.createChooser(intent, "Share Gif"));
            } else {
                Uri uri = FileProvider.getUriForFile(
                        ShareActivity.this,
                        getPackageName(),
                        new File(videoInputPath));

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Share with"));


            }

        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    public void shareWhatsApp() {

        Intent waIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        if (waIntent != null) {
            if (operationKey.equals("Gif")) {
                try {
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(gifPath));

                    Intent waIntent1 = new Intent();
                    waIntent1.setAction(Intent.ACTION_SEND);
                    waIntent1.setType("image/gif");
                    waIntent1.putExtra(Intent.EXTRA_STREAM, uri);
                    waIntent1.setPackage("com.whatsapp");

                    startActivity(waIntent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                try {
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(videoInputPath));
                    Intent waIntent1 = new Intent(Intent.ACTION_SEND);
                    waIntent1.setType("video/*");
                    waIntent1.setPackage("com.whatsapp");
                    waIntent1.putExtra(Intent.EXTRA_STREAM, uri);
                    waIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(waIntent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } else {
            Toast.makeText(this, "WhatsApp Not Installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * This follows the same installed-check, but it sends through a chooser limited to the target
     * package by setPackage. The GIF branch also grants read permission on the URI and is not
     * wrapped in try, unlike the video branch.
     */
    public void shareFacebook() {
        Intent fb = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        if (fb != null) {
            Intent shareIntent;


            if (operationKey.equals("Gif")) {
                Uri contentUri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(gifPath));
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setType("image/gif");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(shareIntent, "Share Gif."));
            } else {
                try {

                    Uri contentUri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(videoInputPath));
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            Toast.makeText(this, "Facebook not Installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both branches here send videoInputPath as video/mp4, so a "Gif" operation shares the preview
     * video rather than gifPath. Both go directly to the target package, with exceptions printed.
     */
    public void shareInstagram() {
        Intent instagramIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (instagramIntent != null) {
            if (operationKey.equals("Gif")) {
                try {
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(videoInputPath));

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/mp4");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage("com.instagram.android");

                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {

                try {
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(videoInputPath));

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/mp4");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage("com.instagram.android");

                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, "Instagram not Installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Instead of setPackage, this queries every activity that accepts the ACTION_SEND intent. It
     * targets the first one whose class name contains "twitter" and stops there. If none matches,
     * nothing starts and no message appears. The GIF branch declares image/jpeg as its type.
     */
    public void shareTwitter() {

        Intent twitterIntent = getPackageManager().getLaunchIntentForPackage("com.twitter.android");
        if (twitterIntent != null) {
            if (operationKey.equals("Gif")) {
                Intent tweetIntent;
                try {
                    Uri uriToImage = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(gifPath));
                    tweetIntent = new Intent(Intent.ACTION_SEND);
                    tweetIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                    tweetIntent.setType("image/jpeg");
                    PackageManager pm = this.getPackageManager();
                    List<ResolveInfo> lract = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo ri : lract) {
                        if (ri.activityInfo.name.contains("twitter")) {
                            tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                            startActivity(tweetIntent);
                            break;
                        }

                    }

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                }

            } else {
                Uri contentUri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(videoInputPath));

                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                tweetIntent.setType("video/mp4");
                PackageManager pm = this.getPackageManager();
                List<ResolveInfo> lract = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo ri : lract) {
                    if (ri.activityInfo.name.contains("twitter")) {
                        tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                        startActivity(tweetIntent);
                        break;
                    }
                }

            }
        } else {
            Toast.makeText(this, "Twitter not Installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void sharefbMessanger() {

        Intent fbmessanger = getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
        if (fbmessanger != null) {
            if (operationKey.equals("Gif")) {

                try {
                    Uri uriToImage = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(gifPath));
                    Intent shareIntent2 = new Intent(Intent.ACTION_SEND);
                    shareIntent2.setType("image/gif");
                    shareIntent2.setPackage("com.facebook.orca");
                    shareIntent2.putExtra(Intent.EXTRA_STREAM, uriToImage);
                    shareIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(Intent.createChooser(shareIntent2, "Test"));

                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                }

            } else {
                try {
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), new File(videoInputPath));

                    Intent shareIntent2 = new Intent(Intent.ACTION_SEND);
                    shareIntent2.setType("video/*");
                    shareIntent2.setPackage("com.facebook.orca");
                    shareIntent2.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(Intent.createChooser(shareIntent2, "Test"));
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "Facebook Messanger not Installed.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onPause() {
        // Pausing here and calling start again in onResume keeps playback tied to the screen being
        // visible.
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and releases the view's player once the activity is destroyed.
        videoView.stopPlayback();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed starts finishing the activity first, and the back ad is requested
        // afterward.
        super.onBackPressed();

        showBackAds();
    }
}
