/*
 * Turns a chosen video into a short muted clip with FFmpeg and hands it to VideoEditorActivity.
 * onCreate reads the source path and the NO_LOOPING extra, sets up the trimmer view and loads the
 * FFmpeg binary. The trimmer view reports the user's choice through getResult or getPosition, and
 * either one starts the first FFmpeg stage. Each later stage starts from the success callback in
 * execFFmpegBinary, which reads the int flags to pick the next step: scale, then reverse, concat,
 * speed, and finally the MergeVideo task. All stages share the progress dialog and fixed file
 * names under the app's external files directory, so each new run overwrites the last.
 */
package com.renvotro.renvotroCamera.internal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.coremedia.iso.boxes.Container;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ConstantFlag;
import com.renvotro.renvotroCamera.internal.MyApplication;
import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;
import com.renvotro.renvotroCamera.internal.ui.network.ConnectivityReceiver;
import com.renvotro.renvotroCamera.internal.ui.utils.Preferen;
import com.renvotro.renvotroCamera.internal.ui.videotrim.interfaces.OnTrimVideoListener;
import com.renvotro.renvotroCamera.internal.ui.videotrim.view.K4LVideoTrimmerNew;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnTrimVideoListener so the trimmer view can report a confirmed file (getResult), a
 * selected range (getPosition) or a cancel back to this activity.
 */
public class VideoTrimmerActivity extends BaseActivity implements OnTrimVideoListener {

    private static final String TAG ="VideoTrimmerActivity";
    /**
     * Public static, so code outside this class can reach the view; it is assigned from the layout
     * in onCreate.
     */
    public static K4LVideoTrimmerNew mVideoTrimmer;
    private ProgressDialog progressDialog;
    FFmpeg ffmpeg;
    /**
     * Each path is set to a fixed name such as scale.mp4 or speed.mp4 in the external files
     * directory just before the stage that writes or reads it.
     */
    private String videoInputPath,reverseVideoPath,nolooping,scaleVideoPath,mergeVideoPath,speedVideoPath;
    private Preferen preferen;
    /**
     * A stage sets its flag to 1 just before launching FFmpeg and clears the previous one.
     * onSuccess tests them in the order scale, reverse, speed, last merge, so the first flag that
     * is 1 chooses the next stage.
     */
    int flagScaleSuccess,flagReverseSuccess,flagSpeed,flagLastMerge;
    /**
     * Records the current stage number, from 1 for scale to 4 for speed.
     */
    private int checkprogress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen window flag is set before the content view is installed.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_trim_activity_new);

        preferen =new Preferen(getApplicationContext());
        LinearLayout adsLayout=(LinearLayout) findViewById(R.id.adsLayout);
        LinearLayout adsLayout2=(LinearLayout) findViewById(R.id.adsLayout2);

        // Offline, only adsLayout is hidden. Online, an existing AdsClass is reused and fills
        // adsLayout2, or a new one is created and fills adsLayout. In both cases a native ad loads
        // only when the NativePriority preference is 1.
        if (ConnectivityReceiver.isConnected()){
            if (MyApplication.adsClass!=null){
                if (preferen.getInt(ConstantFlag.NativePriority,0)==1) {
                    adsLayout2.setVisibility(View.VISIBLE);
                    MyApplication.adsClass.loadFacebookNativeAds(this, adsLayout2);
                }else {
                    adsLayout2.setVisibility(View.GONE);
                }
            }else {
                MyApplication.adsClass=new AdsClass(getApplicationContext());
                if (preferen.getInt(ConstantFlag.NativePriority,0)==1){
                    adsLayout.setVisibility(View.VISIBLE);
                    MyApplication.adsClass.loadFacebookNativeAds(this, adsLayout);
                }else {
                    adsLayout.setVisibility(View.GONE);
                }
            }
        }else {
            adsLayout.setVisibility(View.GONE);
        }
        // VideoPath is the source file. When NO_LOOPING equals "NO_LOOPING", the pipeline stops
        // after the scale stage and scale.mp4 becomes the result.
        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
            nolooping = getIntent().getExtras().getString("NO_LOOPING");
        }
        mVideoTrimmer = findViewById(R.id.videotrimmer);
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(10);
            mVideoTrimmer.setOnTrimVideoListener(this);
            // The raw file path from the extras is turned into a Uri so the view can play it.
            mVideoTrimmer.setVideoURI(Uri.parse(videoInputPath),getApplicationContext());
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
        // Initialize FFmpeg for logic reverse video
        ffmpeg = FFmpeg.getInstance(this);
        // loadBinary reports through callbacks, so the binary may still be loading when this
        // returns. Commands are only sent later, from the trimmer callbacks.
        loadFFMpegBinary();
    }

    @Override
    public void getResult(final Uri contentUri) {
        File completeVideo = new File(getExternalFilesDir(null) + "/complate.mp4");
        completeVideo.delete();
        deleteTempFile();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startLoopVid(contentUri.getPath().toString(),VideoTrimmerActivity.this );
            }
        });
    }

    @Override
    public void cancelAction() {
        // Cancel goes through onBackPressed, so the back-press ad is also shown.
        onBackPressed();
    }

    @Override
    public void onError(final String message) {
    }

    @Override
    public void onTrimStarted() {
    }

    @Override
    public void getPosition(final int startPosition, final int endPosition,boolean isAudioFound) {
        Log.e(TAG, "getPosition: start "+startPosition+" end "+endPosition+" isaudioFound "+isAudioFound );

        deleteTempFile();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeCutVideoCommand(startPosition,endPosition,isAudioFound,videoInputPath);
            }
        });
    }

    /**
     * Returns before creating a dialog for an activity that is already finishing.
     */
    public void startLoopVid(String fileInputPath,Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
        videoInputPath = fileInputPath;
        scaleVideoPath = getExternalFilesDir(null) + "/scale.mp4";
        try {
            // Re-encodes the whole input: -af volume=0.0 mutes the audio and scale=480:-2 sets the
            // width to 480 with an even height that keeps the aspect ratio. libx264 ultrafast
            // favours speed over size, and -y overwrites any earlier scale.mp4.
            String cmd = "-y -i " + videoInputPath + " -strict experimental -af volume=0.0 -filter:v scale=480:-2 -c:v libx264 -preset ultrafast " + scaleVideoPath;

            Log.e(TAG, "video only");
            String[] command = cmd.split(" ");
            if (command.length != 0) {
                // The flag is set before the command runs so that onSuccess routes to the
                // scale-complete branch.
                flagScaleSuccess = 1;
                checkprogress = 1;
                Log.e(TAG, "startLoopVid: VideoScale");
                Log.e(TAG, "executeCutVideoCommand: VideoScale --------------------------------------------------" );
                progressDialog.setMessage("Processing Video.");
                execFFmpegBinary(command);
            } else {
                progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the same scale.mp4 as startLoopVid, but only for the chosen range, and sets the
     * same flags so the same chain of stages follows.
     */
    public void executeCutVideoCommand(int startMs, int endMs, boolean isAudioFound,String videoPath) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        videoInputPath = videoPath;
        scaleVideoPath = getExternalFilesDir(null) + "/scale.mp4";
        try {
            String[] command ;
            // Used only when the source has no audio. It is then passed as a second input, so the
            // output still gets an audio stream that the speed stage's [0:a] filter can refer to.
            File muteAudio  = new File(getExternalFilesDir(null), "muteAudio1" + ".m4a");
            if (isAudioFound){
                // -ss before -i seeks the input, and -t sets the length. Integer division
                // truncates both values: start 2500 and end 7800 give -ss 2 and -t 5.
                command = new String[]{"-ss", "" + startMs / 1000, "-y", "-i", videoInputPath, "-t", "" + (endMs - startMs) / 1000,"-strict", "experimental", "-af", "volume=0.0", "-filter:v", "scale=480:-2", "-c:v", "libx264", "-preset", "ultrafast" ,scaleVideoPath};
            } else {
                command = new String[]{"-ss", "" + startMs / 1000, "-y", "-i", videoInputPath, "-i", muteAudio.getPath(), "-t", "" + (endMs - startMs) / 1000, "-strict", "experimental", "-af", "volume=0.0", "-filter:v", "scale=480:-2", "-c:v", "libx264", "-preset", "ultrafast",scaleVideoPath};
            }
            flagScaleSuccess = 1;
            checkprogress = 1;

            Log.e(TAG, "executeCutVideoCommand: TrimVideo --------------------------------------------------");
            progressDialog.setMessage("Processing Video.");
            execFFmpegBinary(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load FFmpeg binary.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }

    /**
     * show Dialog Error when FFmpeg isn't supported.
     */
    private void showUnsupportedExceptionDialog() {
        // Not cancelable, and the OK button only closes it. The activity stays open, and commands
        // sent later will fail through execute.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();

    }

    /**
     * Executing ffmpeg binary.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "FAILED with output : " + s);
                    // A failure at any stage closes the dialog and ends the chain, since no
                    // further command is started.
                    progressDialog.dismiss();
                    Toast.makeText(VideoTrimmerActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
                }


                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "SUCCESS with output : " + s);
                    // The flags chain the stages: scale, reverse, concat, speed, then the final merge
                    if (flagScaleSuccess==1){
                        // In no-looping mode scale.mp4 goes straight to the editor. deleteTempFile
                        // keeps scale.mp4 in this mode, so the file survives the cleanup that runs
                        // just before.
                        if (nolooping.equals("NO_LOOPING")){
                            progressDialog.dismiss();
                            deleteTempFile();
                            Intent i = new Intent();
                            i.putExtra("VideoPath",getExternalFilesDir(null) + "/scale.mp4");
                            i.putExtra("operation_key","Video");
                            i.putExtra("finish",true);
                            AdsClass.showFullscreen(VideoTrimmerActivity.this,VideoEditorActivity.class.getName(),i);
                        }else {
                            reverseVideoPath = getExternalFilesDir(null) + "/reverse.mp4";
                            String scaleVideo = getExternalFilesDir(null) + "/scale.mp4";

                            try {

                                // Reverses the video frames of scale.mp4 into reverse.mp4. This
                                // command has no -y, but reverse.mp4 was deleted by deleteTempFile
                                // before the run began, so it does not meet an existing file.
                                String cmd = "-i " + scaleVideo + " -vf reverse -c:v libx264 -preset ultrafast " + reverseVideoPath;

                                Log.e(TAG, "video only");
                                String[] command = cmd.split(" ");
                                if (command.length != 0) {
                                    flagScaleSuccess = 0;
                                    flagReverseSuccess=1;
                                    checkprogress = 2;
                                    Log.e(TAG, "executeCutVideoCommand: VideoReverse --------------------------------------------------");
                                    progressDialog.setMessage("Trimming Video.");
                                    execFFmpegBinary(command);
                                } else {
                                    Toast.makeText(VideoTrimmerActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else if (flagReverseSuccess==1){
                        mergeVideoPath = getExternalFilesDir(null) + "/merge.mp4";
                        String scaleVideo = getExternalFilesDir(null) + "/scale.mp4";
                        String reverseVideo=getExternalFilesDir(null) + "/reverse.mp4";

                        try {

                            // Joins the clips with the concat demuxer, scale first and then
                            // reverse, so the result plays forward and then backward. -safe 0 lets
                            // the list hold absolute paths, and -c copy joins the files without
                            // re-encoding, which works here because both clips come from the same
                            // encoder settings.
                            String cmd = "-f concat -safe 0 -i " + generateList(new String[]{scaleVideo, reverseVideo}) + " -c copy " + mergeVideoPath;

                            Log.e(TAG, "video only");
                            String[] command = cmd.split(" ");
                            if (command.length != 0) {
                                flagReverseSuccess = 0;
                                flagSpeed= 1;
                                checkprogress = 3;
                                Log.e(TAG, "executeCutVideoCommand: VideoMerge --------------------------------------------------");
                                progressDialog.setMessage("Trimming Video.");
                                execFFmpegBinary(command);
                            } else {
                                Toast.makeText(VideoTrimmerActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (flagSpeed==1){
                        speedVideoPath = getExternalFilesDir(null) + "/speed.mp4";
                        String merge = getExternalFilesDir(null) + "/merge.mp4";
                        try {

                            // setpts=0.5*PTS halves the video timestamps and atempo=2.0 doubles
                            // the audio tempo to match. A 10 second merge.mp4 becomes a 5 second
                            // speed.mp4. The video bitrate is held at 5000k.
                            String cmd = "-y -i " + merge + " -strict experimental -filter_complex [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a] -map [v] -map [a] -b:v 5000k -minrate 5000k -maxrate 5000k -vcodec mpeg4 -ab 48000 -ac 2 -ar 22050 -c:v libx264 -preset superfast " + speedVideoPath;
                            Log.e(TAG, "video only");
                            String[] command = cmd.split(" ");
                            if (command.length != 0) {
                                // Clears flagSpeed and sets flagLastMerge, so the next success
                                // runs MergeVideo instead of another FFmpeg command.
                                flagSpeed = 0;
                                flagLastMerge=1;
                                checkprogress = 4;
                                progressDialog.setMessage("");
                                Log.e(TAG, "executeCutVideoCommand: VideoSpeed --------------------------------------------------");
                                progressDialog.setMessage("Preparing Video.");
                                execFFmpegBinary(command);
                            } else {
                                Toast.makeText(VideoTrimmerActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (flagLastMerge==1){
                        Log.e(TAG, "startLoopVid: Video Merge3Time");
                        // The last step uses mp4parser on a background AsyncTask instead of
                        // FFmpeg.
                        new MergeVideo().execute();
                    }
                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, "progress : " + s);
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: "+e );
            e.printStackTrace();
        }
    }

    /**
     * Deletes the fixed-name intermediate files so the next run starts clean. It runs before a new
     * run and again after success. scale.mp4 is kept in NO_LOOPING mode because it is then the
     * delivered result. Any exception is printed and ignored.
     */
    public void deleteTempFile() {

        try {
            File video = new File(getExternalFilesDir(null) + "/video.mp4");
            video.delete();

            File reverseVideo = new File(getExternalFilesDir(null) + "/reverse.mp4");
            reverseVideo.delete();

            File mergeVideo = new File(getExternalFilesDir(null) + "/merge.mp4");
            mergeVideo.delete();

            File speedVideo = new File(getExternalFilesDir(null) + "/speed.mp4");
            speedVideo.delete();

            if (nolooping.equals("NO_LOOPING")){
                Log.e(TAG, "deleteTempFile: " );
            }else {
                File scaleVideo = new File(getExternalFilesDir(null) + "/scale.mp4");
                scaleVideo.delete();
            }

            Log.e(TAG, "deleteTempFile: sucsess");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls super first, then shows the back-press ad from BaseActivity.
        showBackAds();
    }

    /**
     * Takes no parameters. It reads speedVideoPath from the activity and reports failure by
     * returning a message string instead of null.
     */
    public class MergeVideo extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Opens speed.mp4 three times, so the output is three back-to-back copies: a 5
                // second speed.mp4 gives a 15 second complate.mp4.
                Movie[] inMovies = new Movie[]{
                        MovieCreator.build(speedVideoPath),
                        MovieCreator.build(speedVideoPath),
                        MovieCreator.build(speedVideoPath)
                };

                List<Track> videoTracks = new LinkedList<>();
                List<Track> audioTracks = new LinkedList<>();
                // Tracks are sorted by handler type: "soun" for audio and "vide" for video. Tracks
                // of any other type are dropped from the output.
                for (Movie m : inMovies) {
                    for (Track t : m.getTracks()) {
                        if (t.getHandler().equals("soun")) {
                            audioTracks.add(t);
                        }
                        if (t.getHandler().equals("vide")) {
                            videoTracks.add(t);
                        }
                    }
                }
                Movie result = new Movie();
                // AppendTrack joins the samples in list order. An empty list adds no track, so a
                // file with only video still produces an output.
                if (audioTracks.size() > 0) {
                    result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }
                if (videoTracks.size() > 0) {
                    result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                }
                Container out = new DefaultMp4Builder().build(result);
                // getPath can return null. The resulting exception is caught below and reported as
                // "Failed to save Video".
                String path = getPath().getPath();
                // "rw" creates complate.mp4 if it is missing; truncate(0) drops a longer earlier result.
                FileChannel fc = new RandomAccessFile(String.format(path + "/complate" + ".mp4"), "rw").getChannel();
                fc.truncate(0);
                out.writeContainer(fc);
                fc.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Rvg", "exeption" + e);
                // A non-null return tells onPostExecute to show this message and skip opening the
                // editor.
                return "Failed to save Video";
            }
            return null;
        }

        /**
         * Uses the external files directory when external storage is mounted, and the internal
         * files directory otherwise. The directory is created if missing, and null is returned
         * when it can be neither found nor created.
         */
        public File getPath() {
            File f;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                f = getExternalFilesDir(null);
            } else {
                f = getFilesDir();
            }
            if (f.exists() || f.mkdirs()) {
                return f;
            }
            Log.e(TAG, "Failed to create directory.");
            return null;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed build or write ends here, as a failed FFmpeg stage does.
            progressDialog.dismiss();
            if (s != null) {
                Toast.makeText(VideoTrimmerActivity.this, s, Toast.LENGTH_SHORT).show();
                return;
            }
            // If the static dialog on BaseRenvotroActivity is set, it is closed and that class's
            // trimmer view is destroyed.
            if (BaseRenvotroActivity.dialog != null) {
                BaseRenvotroActivity.dialog.dismiss();
                BaseRenvotroActivity.mVideoTrimmer.destroy();
            }
            deleteTempFile();
            // Resets the shared effect selection to 0 before the editor opens.
            ConstantFlag.selectedEffect = 0;
            Intent i = new Intent();
            // The editor receives complate.mp4 as VideoPath, plus the operation key and the finish
            // flag. AdsClass.showFullscreen takes the target class name and this intent to start
            // it.
            i.putExtra("VideoPath",getExternalFilesDir(null) + "/complate.mp4");
            i.putExtra("operation_key","Video");
            i.putExtra("finish",true);

            AdsClass.showFullscreen(VideoTrimmerActivity.this,VideoEditorActivity.class.getName(),i);
        }


    }

}
