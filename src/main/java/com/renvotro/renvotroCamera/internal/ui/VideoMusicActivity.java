/*
 * Audio picker reached from the editor. It lists tracks from getAudioFiles in a grid and loads the
 * FFmpeg binary up front. A tap on a track runs one FFmpeg command that muxes the original video
 * stream with that track into a new file. On success it closes the open VideoEditorActivity and
 * starts a new one with the new path and the track name; on failure it stays on this screen and
 * shows a toast.
 */
package com.renvotro.renvotroCamera.internal.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.adapter.MusicAdapter;
import com.renvotro.renvotroCamera.internal.ui.model.MusicInfo;
import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;
import com.renvotro.renvotroCamera.internal.ui.utils.SingleCallback;

import java.util.ArrayList;

/**
 * Lists the device's audio tracks; the chosen one replaces the video's sound (padded with
 * silence by apad and cut to the video's length by -shortest) and the editor is reopened with the new file.
 */
public class VideoMusicActivity extends BaseActivity {

    private static final String TAG = "VideoMusicActivity";
    /**
     * Path of the video to change, taken from the VideoPath extra.
     */
    private String videoInputPath;
    /**
     * Set on every tap; the success handler reads it to open the editor on the new file.
     */
    private String outputPath;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);

        videoInputPath = getIntent().getStringExtra("VideoPath");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        // Back presses and outside taps cannot dismiss it; only the success or failure handler
        // does.
        progressDialog.setCancelable(false);

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ArrayList<MusicInfo> musicList = getAudioFiles(this);
        Log.d(TAG, "tracks found: " + musicList.size());
        MusicAdapter musicAdapter = new MusicAdapter(this, musicList);
        musicAdapter.setItemClickCallback(new SingleCallback<Boolean, MusicInfo, Integer>() {
            @Override
            public void onSingleCallback(Boolean selected, MusicInfo musicInfo, Integer position) {
                addMusic(musicInfo);
            }
        });
        GridView gridMusic = (GridView) findViewById(R.id.gridMusic);
        gridMusic.setAdapter(musicAdapter);

        // Loaded at creation so the binary is ready before the first tap. A load failure only
        // shows a toast, and the list stays usable.
        loadFFMpegBinary();
    }

    private void loadFFMpegBinary() {
        try {
            // The null check keeps a single FFmpeg reference for this screen.
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(VideoMusicActivity.this, R.string.device_not_supported, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Log.e(TAG, "loadFFMpegBinary: " + e);
            Toast.makeText(this, R.string.device_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    private void addMusic(final MusicInfo musicInfo) {
        // Each run writes a new file in the app's external files directory, named music_ plus the
        // current time in milliseconds plus .mp4.
        outputPath = getExternalFilesDir(null) + "/music_" + System.currentTimeMillis() + ".mp4";
        // -y overwrites any existing output. The two -map options take video from the first input
        // and audio from the second. -c:v copy keeps the video stream as it is, while the audio is
        // re-encoded to AAC.
        String[] cmd = {"-y", "-i", videoInputPath, "-i", musicInfo.getAudiopath(), "-map", "0:v", "-map", "1:a",
                "-c:v", "copy", "-c:a", "aac", "-af", "apad", "-shortest", outputPath};
        try {
            // If a command is still running, execute throws; the tap is then ignored apart from a
            // log line.
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    // The dialog appears when FFmpeg starts, not at the moment of the tap.
                    progressDialog.show();
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "progress : " + s);
                }

                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);
                    progressDialog.dismiss();
                    Toast.makeText(VideoMusicActivity.this, "Could not add the music", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                    progressDialog.dismiss();
                    // The editor that opened this screen is replaced by one showing the new video.
                    if (VideoEditorActivity.videoEditorActivity != null) {
                        VideoEditorActivity.videoEditorActivity.finish();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("VideoPath", outputPath);
                    intent.putExtra("AUDIONAME", musicInfo.getAudioname());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If an interstitial is shown, the editor starts only when it is dismissed,
                    // after this screen has already finished; the ad helper keeps the activity
                    // reference needed to start it.
                    AdsClass.showFullscreen(VideoMusicActivity.this, VideoEditorActivity.class.getName(), intent);
                    finish();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "addMusic: " + e);
        }
    }
}
