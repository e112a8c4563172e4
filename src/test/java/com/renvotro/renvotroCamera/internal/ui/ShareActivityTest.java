/*
 * Robolectric tests for the share screen. `setUp` uses ffmpeg to make a real one-second mp4 and a
 * GIF from it in the app's external files directory. `start` opens the screen with the clip and,
 * for the "Gif" key, the GIF path as well. The tests cover looping playback and a single save, a
 * failed save, sharing to installed or missing target apps, and the rate prompt, store links and
 * back button.
 */
package com.renvotro.renvotroCamera.internal.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ConstantFlag;
import com.renvotro.renvotroCamera.internal.ui.utils.Preferen;

import adservices.AdServicesServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Each row holds a target package and the toast expected when it is missing; rows line up by
     * index with BUTTONS.
     */
    private static final String[][] APPS = {
            {"com.whatsapp", "WhatsApp Not Installed."}, {"com.facebook.katana", "Facebook not Installed."},
            {"com.instagram.android", "Instagram not Installed."}, {"com.twitter.android", "Twitter not Installed."},
            {"com.facebook.orca", "Facebook Messanger not Installed."}};
    private static final int[] BUTTONS = {R.id.share_whatsapp, R.id.share_facebook, R.id.share_instagram,
            R.id.share_twitter, R.id.fb_messanger};

    private Application app;
    /**
     * Real files made in setUp, so saved copies can be compared byte for byte.
     */
    private File clip, gif;

    @Before
    public void setUp() throws Exception {
        AdServicesServer.start();
        app = RuntimeEnvironment.getApplication();
        clip = new File(app.getExternalFilesDir(null), "video_1.mp4");
        gif = new File(app.getExternalFilesDir(null), "gif_1.gif");
        // The second command reads the clip the first one writes, so the order is fixed; a 160x90
        // test pattern at 10 fps for 1 s becomes the mp4 and then the GIF.
        for (String args : new String[]{"-f lavfi -i testsrc=size=160x90:rate=10 -t 1 " + clip, "-i " + clip + " " + gif}) {
            // Each command is split on single spaces into arguments, and ffmpeg must exit with 0
            // or setUp fails.
            assertEquals(0, new ProcessBuilder(("ffmpeg -v error " + args).split(" ")).inheritIO().start().waitFor());
        }
    }

    /**
     * Builds the share screen with the clip path and the operation key; only the "Gif" key adds
     * GifPath.
     */
    private ShareActivity start(String key) {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("VideoPath", clip.getPath()).putExtra("operation_key", key);
        if (key.equals("Gif")) {
            intent.putExtra("GifPath", gif.getPath());
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** Taps Save and waits for its progress dialog to close. */
    private static void save(View save) throws InterruptedException {
        save.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 300 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    /** Video and GIF: plays in a loop (GIF muted), saves once into LoopVideo, registers the copy. */
    @Test
    public void previewLoopsAndSavesOnce() throws Exception {
        // host's part: a target-28 app's media store takes _data rows, Robolectric's fake refuses them
        ShadowContentResolver.registerProviderInternal("media", null);
        // Gives the clip a 1000 ms duration so that prepare on the test's own player succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (String key : new String[]{"Video", "Gif"}) {
            ShareActivity activity = start(key);
            // The test prepares its own player and passes it to the view's listeners, then checks
            // what the activity did to it.
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(clip.getPath());
            player.prepare();
            player.setVolume(1f, 1f);
            assertEquals(clip.getPath(), shadowOf(activity.videoView).getVideoPath());
            // The prepared listener must start playback.
            shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
            assertTrue(player.isPlaying());
            player.pause();
            // After a pause, completion must start playback again, which keeps the preview
            // looping.
            shadowOf(activity.videoView).getOnCompletionListener().onCompletion(player);
            assertTrue(player.isPlaying());
            // The GIF preview is muted (left volume 0); the video keeps the full volume of 1.
            assertEquals(key.equals("Gif") ? 0f : 1f, ((ShadowMediaPlayer) Shadow.extract(player)).getLeftVolume(), 0f);

            File folder = new File(Environment.getExternalStorageDirectory(), "LoopVideo");
            String pattern = key.equals("Gif") ? "Gif_\\d+.gif" : "Vid_\\d+.mp4";
            File source = key.equals("Gif") ? gif : clip;
            View save = activity.findViewById(R.id.btn_save);
            save(save);
            // Exactly one file matching the key's name pattern, with the same bytes as its source.
            File[] saved = folder.listFiles((dir, name) -> name.matches(pattern));
            assertEquals(1, saved.length);
            assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved[0].toPath()));
            Uri table = key.equals("Gif") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // The copy is registered in the images table for a GIF and the video table otherwise,
            // with DATA set to the saved path.
            assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().stream().anyMatch(s -> s.getUri().equals(table)
                    && saved[0].getPath().equals(s.getContentValues().getAsString(MediaStore.MediaColumns.DATA))));

            // A second tap must write nothing new and only show the snackbar.
            save.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TextView snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals("File Already Saved", snack.getText().toString());
            assertEquals(1, folder.listFiles((dir, name) -> name.matches(pattern)).length);
            // Removes the copy once its checks are done.
            saved[0].delete();
        }
    }

    /** Source gone: the progress dialog closes and a toast tells the save failed. */
    @Test
    public void saveOfMissingFileReportsFailure() throws Exception {
        ShareActivity activity = start("Video");
        // The file is deleted after the screen opens, so the screen still holds the path but the
        // file is gone.
        assertTrue(clip.delete());
        save(activity.findViewById(R.id.btn_save));
        assertEquals("File not saved.", ShadowToast.getTextOfLatestToast());
    }

    /** Installed apps get the clip or GIF through the FileProvider; More opens the chooser. */
    @Test
    public void sharesToInstalledApps() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity for each package is what makes the screen treat that app as
        // installed.
        for (String[] a : APPS) {
            ComponentName c = new ComponentName(a[0], a[0] + ".Main");
            pm.addActivityIfNotPresent(c);
            pm.addIntentFilterForActivity(c, launcher);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        // The fourth package also resolves SEND for both video/mp4 and image/jpeg.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        pm.addResolveInfoForIntent(send.setType("video/mp4"), twitter);
        pm.addResolveInfoForIntent(new Intent(send).setType("image/jpeg"), twitter);
        // A showRate value of 1 is what a Rate tap stores in rateStoreLinksAndBack; it is set here
        // before the share taps.
        new Preferen(app).putInt(ConstantFlag.showRate, 1);

        for (String key : new String[]{"Video", "Gif"}) {
            ShareActivity activity = start(key);
            for (int i = 0; i < APPS.length; i++) {
                activity.findViewById(BUTTONS[i]).performClick();
                Intent started = shadowOf(activity).getNextStartedActivity();
                // Some buttons wrap the SEND in a chooser, so the inner intent is unwrapped.
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                    started = started.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                assertEquals(Intent.ACTION_SEND, started.getAction());
                // The target may be named by an explicit component or only by package.
                String pkg = started.getComponent() != null ? started.getComponent().getPackageName() : started.getPackage();
                assertEquals(APPS[i][0], pkg);
                String stream = started.getParcelableExtra(Intent.EXTRA_STREAM).toString();
                // Files are shared as content URIs under the app's FileProvider authority.
                assertTrue(stream, stream.startsWith("content://com.belrotor.loopvid/"));
                // Instagram takes the mp4 for a GIF export too
                String name = key.equals("Gif") && BUTTONS[i] != R.id.share_instagram ? gif.getName() : clip.getName();
                assertTrue(stream, stream.endsWith("/" + name));
            }
            activity.findViewById(R.id.share_more).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The More chooser wraps a SEND whose stream is the GIF for the "Gif" key and the clip
            // otherwise.
            assertTrue(inner.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith((key.equals("Gif") ? gif : clip).getName()));
        }
    }

    /** No app installed: each share button says so and starts nothing. */
    @Test
    public void missingAppsShowToasts() {
        // Same rate setting as in sharesToInstalledApps; here no target package is registered.
        new Preferen(app).putInt(ConstantFlag.showRate, 1);
        ShareActivity activity = start("Video");
        for (int i = 0; i < APPS.length; i++) {
            activity.findViewById(BUTTONS[i]).performClick();
            assertEquals(APPS[i][1], ShadowToast.getTextOfLatestToast());
        }
        // No button may start anything when its app is missing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Rate prompt (Rate opens the store and stops the prompt), Get pro, More apps, back. */
    @Test
    public void rateStoreLinksAndBack() {
        String store = "https://play.google.com/store/apps/";
        ShareActivity activity = start("Video");
        // Called directly to open the rate dialog.
        activity.showRate();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btnRateApp).performClick();
        assertEquals(store + "details?id=com.belrotor.loopvid",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        // After the Rate tap the stored value is 1.
        assertEquals(1, new Preferen(app).getInt(ConstantFlag.showRate, 0));

        activity.findViewById(R.id.btnGetPro).performClick();
        assertEquals(store + "details?id=com.belrotor.loopvidpro",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btnMoreApp).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith(store + "dev?id="));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
