/*
 * Ties the camera to the screen lifecycle. The back camera opens only after CAMERA and
 * RECORD_AUDIO are granted, and it is reopened on each resume. Preview starts as soon as both the
 * camera and the preview surface exist, whichever comes last. Recording hands the unlocked camera
 * to a MediaRecorder, and stopping by button or at the size cap relocks it. Recorded clips and
 * gallery picks both end in openTrimmer. onPause frees the recorder and then the camera.
 */
package com.renvotro.renvotroCamera.internal.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.RenvotroCamera;
import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;
import com.renvotro.renvotroCamera.internal.ui.videotrim.view.K4LVideoTrimmerNew;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Camera screen: previews the back camera, records a clip (stopping at the set file size) or picks
 * one from the gallery, and hands it to the trimmer with the chosen loop mode.
 */
public class BaseRenvotroActivity extends BaseActivity {

    private static final String TAG = "BaseRenvotroActivity";
    private static final int PICK_VIDEO = 101;
    public static Dialog dialog;
    public static K4LVideoTrimmerNew mVideoTrimmer;
    private SurfaceView surfaceView;
    private Button btnRecord, btnStop, btnPick;
    private CheckBox chkLoop;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * Path of the clip being recorded; stopRecording reads it once the recorder has stopped.
     */
    private String videoPath;
    /**
     * Maximum recording size in MB, taken from the VIDEO_FILE_SIZE extra; 0 when the extra is
     * absent.
     */
    private int videoFileSize;
    /**
     * granted is set once by the permission callback. surfaceReady follows the surface's create
     * and destroy callbacks. Together they gate openCamera and startPreview.
     */
    private boolean granted, surfaceReady;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before setContentView so the layout is drawn full-screen from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        btnRecord = (Button) findViewById(R.id.btnRecord);
        btnStop = (Button) findViewById(R.id.btnStop);
        btnPick = (Button) findViewById(R.id.btnPick);
        chkLoop = (CheckBox) findViewById(R.id.chkLoop);
        setMyFont((ViewGroup) this.findViewById(android.R.id.content));

        videoFileSize = getIntent().getIntExtra(RenvotroCamera.VIDEO_FILE_SIZE, 0);
        // The gallery button is shown only when the caller asked for the picker.
        btnPick.setVisibility(getIntent().getBooleanExtra(RenvotroCamera.SHOW_PICKER, false) ? View.VISIBLE : View.GONE);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If the camera opened first, preview starts here; otherwise openCamera starts it
                // once the camera is open.
                surfaceReady = true;
                if (camera != null) {
                    startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Until the surface is created again, openCamera opens the camera without starting
                // preview.
                surfaceReady = false;
            }
        });

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                startActivityForResult(intent, PICK_VIDEO);
            }
        });

        // The camera opens only from this callback once both permissions are granted; a denial
        // shows a toast and closes the screen.
        new TedPermission(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                granted = true;
                openCamera();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                permissionDenied();
            }
        })
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .check();
    }

    private void permissionDenied() {
        Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void openCamera() {
        // Returns early when a camera is already held or permission is not granted yet, so the
        // calls from onResume and from the permission callback open it at most once.
        if (camera != null || !granted) {
            return;
        }
        try {
            // Opens the first back-facing camera. It throws RuntimeException when the camera is
            // busy or unavailable; that is logged and camera stays null.
            camera = Camera.open();
            // Rotates the preview by 90 degrees for portrait; the recorder gets the matching
            // orientation hint below.
            camera.setDisplayOrientation(90);
            if (surfaceReady) {
                startPreview();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera: " + e);
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview: " + e);
        }
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        // Each take gets a new file in the app's external files directory, named video_ plus the
        // current time in milliseconds plus .mp4.
        videoPath = new File(getExternalFilesDir(null), "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder can take the camera only after it is unlocked; releaseRecorder locks it
        // again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs its sources set before the output format, and the format before the
        // size, encoders and output file. Reordering these calls makes them throw
        // IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoSize(640, 480);
        // 2000000 bits per second is 2 Mbit/s.
        mediaRecorder.setVideoEncodingBitRate(2000000);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(videoPath);
        // Converts MB to bytes after widening to long: a size of 10 gives 10 × 1024 × 1024 =
        // 10485760 bytes. A limit of 0, the value used when the extra is missing, disables the
        // cap.
        mediaRecorder.setMaxFileSize(videoFileSize * 1024L * 1024L);
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // When the size cap is reached, the clip is finalised and handed on the same way
                // the Stop button does it.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    Log.e(TAG, "onInfo: max file size reached");
                    stopRecording();
                }
            }
        });
        try {
            // prepare must succeed before start. Any failure frees the recorder, relocks the
            // camera and leaves the Record button showing.
            mediaRecorder.prepare();
            mediaRecorder.start();
            btnRecord.setVisibility(View.GONE);
            btnStop.setVisibility(View.VISIBLE);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecording: " + e);
            releaseRecorder();
        }
    }

    private void stopRecording() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            // stop throws RuntimeException when no valid data was recorded, for example right
            // after start. The file is then unusable, so the trimmer is not opened.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecording: " + e);
            releaseRecorder();
            Toast.makeText(this, "Recording failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // The recorder is released and the camera relocked before leaving for the trimmer.
        releaseRecorder();
        openTrimmer(videoPath);
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset followed by release frees the recorder's native resources. Nulling the field
            // turns later calls into no-ops apart from the button reset.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // Locking takes the camera back from the recorder for this activity.
            if (camera != null) {
                camera.lock();
            }
        }
        // The buttons are reset even when no recorder existed, so onPause always leaves Record
        // showing.
        btnRecord.setVisibility(View.VISIBLE);
        btnStop.setVisibility(View.GONE);
    }

    private void releaseCamera() {
        if (camera != null) {
            // Preview stops before release. onResume later reopens the camera through openCamera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openTrimmer(String path) {
        Log.e(TAG, "openTrimmer: " + path);
        Intent i = new Intent();
        i.putExtra("VideoPath", path);
        // The extra is keyed NO_LOOPING but holds either LOOPING or NO_LOOPING, depending on the
        // check box.
        i.putExtra("NO_LOOPING", chkLoop.isChecked() ? "LOOPING" : "NO_LOOPING");
        // showFullscreen sets the target class and starts VideoTrimmerActivity, either after a
        // loaded interstitial is dismissed or immediately.
        AdsClass.showFullscreen(this, VideoTrimmerActivity.class.getName(), i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a URI is handled; a cancelled pick does nothing.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getVideoPath(data.getData());
            if (path != null) {
                openTrimmer(path);
            } else {
                Toast.makeText(this, "Video not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getVideoPath(Uri uri) {
        // file URIs already carry a path; any other URI is resolved through the DATA column of the
        // content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            // providers other than the media store may have no file path column
            int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            // moveToFirst is false on an empty result. path then stays null, and the caller shows
            // Video not found.
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera after onPause released it; before permission is granted, openCamera
        // returns at once.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder goes first because it holds the unlocked camera. A recording in progress is
        // released without stop, so no trimmer opens for it.
        releaseRecorder();
        releaseCamera();
    }
}
