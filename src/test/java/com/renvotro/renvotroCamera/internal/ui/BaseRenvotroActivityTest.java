/*
 * Robolectric tests for the camera screen, reached the way a user reaches it. The `camera` helper
 * starts the ad server and builds the splash screen. It then builds the home screen from the
 * intent the splash started, grants the given permissions and taps the camera button. The tests
 * check three things: that recording hands the file to the trimmer, that a picked video is
 * resolved to a path for the trimmer, and how the screen asks for its two permissions and reacts
 * to the answer.
 */
package com.renvotro.renvotroCamera.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import com.belrotor.loopvid.HomeActivity;
import com.belrotor.loopvid.SplashScreenActivity;
import com.renvotro.renvotroCamera.R;

import adservices.AdServicesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BaseRenvotroActivityTest {

    /** The host's media store: video 1 has a file path, video 2 has none. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Example: `EXTERNAL_CONTENT_URI` with "1" appended ends in "1" and gets the path row;
            // with "2" appended it gets the "title" row.
            boolean hasPath = uri.getLastPathSegment().equals("1");
            MatrixCursor cursor = new MatrixCursor(new String[]{hasPath ? MediaStore.Video.Media.DATA : "title"});
            cursor.addRow(new Object[]{hasPath ? "/sdcard/DCIM/picked.mp4" : "x"});
            return cursor;
        }

        /**
         * These overrides only make the provider concrete; they return no data and change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Idles the main looper first so that work posted from a click runs before the
     * started-activity queue is read; returns null when nothing was started.
     */
    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The order matters: the ad server starts before the splash screen, and the home screen is
     * built from the intent the splash recorded on the application.
     */
    private static BaseRenvotroActivity camera(String... granted) throws Exception {
        AdServicesServer.start();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Grants before the camera screen is built, so its setup already sees them; with no
        // arguments nothing is granted, which permissionsAskedThenAnswered relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        home.findViewById(R.id.btnCamera).performClick();
        Intent intent = next(home);
        assertEquals(BaseRenvotroActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BaseRenvotroActivity.class, intent).setup().get();
    }

    /**
     * Checks the trimmer target and its two extras; the "NO_LOOPING" extra holds either "LOOPING"
     * or "NO_LOOPING" as the mode string.
     */
    private static void assertTrimmer(Intent trim, String path, String mode) {
        assertEquals(VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(path, trim.getStringExtra("VideoPath"));
        assertEquals(mode, trim.getStringExtra("NO_LOOPING"));
    }

    @Test
    public void recordOpensTrimmer() throws Exception {
        BaseRenvotroActivity activity = camera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btnRecord).performClick();
        // The recorder is private, so it is read by reflection; it is read again after the second
        // record tap because the first one was released on stop.
        Field field = BaseRenvotroActivity.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(activity));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // 20 × 1024 × 1024 = 20,971,520 bytes, a 20 MiB cap on each recording.
        assertEquals(20L * 1024 * 1024, recorder.getMaxFileSize());
        File file = new File(recorder.getOutputPath());
        // The output file must sit directly in the app's external files directory.
        assertEquals(activity.getExternalFilesDir(null), file.getParentFile());

        activity.findViewById(R.id.btnStop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrimmer(next(activity), file.getPath(), "LOOPING");

        activity.findViewById(R.id.btnRecord).performClick();
        recorder = shadowOf((MediaRecorder) field.get(activity));
        // Fires the size-cap event through the recorder's own info listener: reaching the cap must
        // open the trimmer without a stop tap.
        recorder.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        assertTrimmer(next(activity), recorder.getOutputPath(), "LOOPING");
    }

    @Test
    public void pickOpensTrimmer() throws Exception {
        // Puts the Media provider under the authority that MediaStore URIs use, so the activity's
        // content queries reach it.
        Robolectric.buildContentProvider(Media.class).create("media");
        BaseRenvotroActivity activity = camera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ((CheckBox) activity.findViewById(R.id.chkLoop)).setChecked(false);
        activity.findViewById(R.id.btnPick).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());

        // A file URI carries its path directly and needs no query.
        Uri file = Uri.fromFile(new File("/sdcard/Movies/a.mp4"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertTrimmer(next(activity), "/sdcard/Movies/a.mp4", "NO_LOOPING");
        Uri media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(media, "1")));
        assertTrimmer(next(activity), "/sdcard/DCIM/picked.mp4", "NO_LOOPING");
        // Id 2 yields no DATA column, so no trimmer is started and a toast is shown instead.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(media, "2")));
        assertEquals(null, next(activity));
        assertEquals("Video not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsAskedThenAnswered() throws Exception {
        BaseRenvotroActivity activity = camera();
        // No permissions were granted, so creating the screen requested both of them.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        activity.findViewById(R.id.btnRecord).performClick();
        // Before the answer, a record tap must not switch to recording, so the stop button stays
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnStop).getVisibility());
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        activity.findViewById(R.id.btnRecord).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStop).getVisibility());

        // A second instance built from the same intent asks again, because the earlier result only
        // reached the first activity; one denial out of two must finish it with a toast.
        BaseRenvotroActivity denied = Robolectric.buildActivity(BaseRenvotroActivity.class, activity.getIntent()).setup().get();
        assertFalse(denied.isFinishing());
        request = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast());
    }
}
