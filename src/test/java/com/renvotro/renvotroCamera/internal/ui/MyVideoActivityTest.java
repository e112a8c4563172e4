/*
 * Robolectric tests for the saved-videos gallery opened from the home screen's gallery button.
 * `clickGallery` drives the splash-to-home chain, taps the button and idles the looper so that any
 * started activity or permission request is recorded. With storage permission granted, the gallery
 * lists the saved mp4 clips with their durations, and a tap opens the share screen. Without
 * permission, only a request is made.
 */
package com.renvotro.renvotroCamera.internal.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belrotor.loopvid.HomeActivity;
import com.belrotor.loopvid.SplashScreenActivity;
import com.renvotro.renvotroCamera.R;

import adservices.AdServicesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    private HomeActivity clickGallery() throws Exception {
        AdServicesServer.start();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        home.findViewById(com.belrotor.loopvid.R.id.btnGallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Permission granted: LoopVideo's clips, newest first, with mm:ss; a tap opens Share without Save. */
    @Test
    public void galleryListsSavedVideosAndOpensShare() throws Exception {
        // Two mp4 files and one GIF go into LoopVideo under external storage; only the mp4s get a
        // duration.
        File folder = new File(Environment.getExternalStorageDirectory(), "LoopVideo");
        folder.mkdirs();
        String[] names = {"Vid_2.mp4", "Vid_1.mp4", "Gif_3.gif"};
        for (int i = 0; i < 3; i++) {
            File f = new File(folder, names[i]);
            Files.write(f.toPath(), new byte[]{1});
            // i = 0 gives 3,000,000 ms, i = 1 gives 2,000,000 and i = 2 gives 1,000,000, so Vid_2
            // is the newest and is listed first.
            f.setLastModified(3000000L - i * 1000000L);
            if (i < 2) {
                // Durations are 3000 ms for Vid_2 and 65000 ms for Vid_1; the GIF gets none and
                // must not be listed, hence the count of 2.
                ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, i == 0 ? "3000" : "65000");
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent next = shadowOf(clickGallery()).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("no", next.getStringExtra("IS_BACK"));
        MyVideoActivity gallery = Robolectric.buildActivity(MyVideoActivity.class, next).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        // Polls up to 300 times, 50 ms apart (about 15 s), idling the main looper each round until
        // the adapter has rows.
        for (int i = 0; i < 300 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getCount());
        // 3000 ms is 3 s, shown as 00:03; 65000 ms is 1 min 5 s, shown as 01:05.
        String[] shown = {"00:03", "01:05"};
        for (int i = 0; i < 2; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            assertEquals(shown[i], ((TextView) row.findViewById(R.id.videoDuration)).getText().toString());
        }

        // Position 1 is Vid_1, the older clip, so the share screen must play that file.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Video", share.getStringExtra("operation_key"));
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals(View.GONE, shareActivity.findViewById(R.id.btn_save).getVisibility());
        assertEquals(new File(folder, names[1]).getPath(), shadowOf(shareActivity.videoView).getVideoPath());
    }

    /** Without the storage permission the system is asked and the gallery does not open. */
    @Test
    public void galleryNeedsPermission() throws Exception {
        HomeActivity home = clickGallery();
        // Drains every started activity; none may be the gallery.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains("MyVideoActivity"));
        }
        // The system prompt must ask for write storage first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}
