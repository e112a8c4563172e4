/*
 * Tests the trim screen under Robolectric, using clips made by the ffmpeg on the PATH. open builds
 * the activity from a camera-style intent, seeds the shadow retriever and player for the path, and
 * hands a prepared player to the video view. save moves the two seek bars and taps Save, and next
 * polls until the editor is started or a toast shows. assertEditor and assertOnlyBoxes then
 * inspect the written file, with ffprobe and with a walk of its top-level MP4 boxes. The expected
 * file name and length depend on the mode passed in the NO_LOOPING extra.
 */
package com.renvotro.renvotroCamera.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.videotrim.interfaces.OnTrimVideoListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Merges stderr into stdout and reads everything before waitFor, so a chatty process can't
     * stall on a full pipe. The exit code is ignored and the text is returned.
     */
    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /**
     * A 4 s, 320x240, 15 fps H.264 test pattern, with a 4 s sine track only when sound is true.
     * Each call writes the same clip.mp4 in the test's folder.
     */
    private String clip(boolean sound) throws Exception {
        String path = new File(tmp.getRoot(), "clip.mp4").getPath();
        String video = "testsrc=size=320x240:rate=15:duration=4";
        if (sound) {
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", video, "-f", "lavfi", "-i", "sine=duration=4", "-c:v", "libx264", path);
        } else {
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", video, "-c:v", "libx264", path);
        }
        return path;
    }

    /** Opens the trimmer as the camera screen does; the host's player reports the clip prepared. */
    private VideoTrimmerActivity open(String path, String mode, int durationMs, boolean sound) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The retriever reports audio as "yes", or no value at all for a silent clip.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, sound ? "yes" : null);
        // The shadow player will report durationMs for this path and prepare with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Intent intent = new Intent().putExtra("VideoPath", path).putExtra("NO_LOOPING", mode);
        VideoTrimmerActivity activity = Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
        activity.copyAssert();
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        // The screen's prepared listener is called by hand with a player reporting durationMs, as
        // the host would after loading. A 15000 ms player gives the 15000 cap seen in
        // rangeRulesCancelAndErrors.
        shadowOf((VideoView) activity.findViewById(R.id.trimVideoView)).getOnPreparedListener().onPrepared(mp);
        return activity;
    }

    private static SeekBar bar(VideoTrimmerActivity activity, int id) {
        return (SeekBar) activity.findViewById(id);
    }

    /** Chooses 1 s to 3 s, taps Save and waits for the next screen or a toast. */
    private static Intent save(VideoTrimmerActivity activity) throws Exception {
        return save(activity, 1000);
    }

    private static Intent save(VideoTrimmerActivity activity, int startMs) throws Exception {
        // The end moves to 3000 before the start moves, so startMs 1000 selects 1–3 s (2 s) and 0
        // selects 0–3 s (3 s).
        bar(activity, R.id.trimEndBar).setProgress(3000);
        bar(activity, R.id.trimStartBar).setProgress(startMs);
        activity.findViewById(R.id.trimSave).performClick();
        return next(activity);
    }

    /** Waits for the next screen or a toast. */
    private static Intent next(VideoTrimmerActivity activity) throws Exception {
        Intent next = null;
        // Makes up to 1200 passes of 50 ms, about 60 s, running queued main-thread work each time
        // so that callbacks posted from background work run. A toast also stops the loop and
        // leaves null.
        for (int i = 0; i < 1200 && next == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Checks the editor is opened with the named file, 480 wide, with sound, about the given length. */
    private static void assertEditor(Intent next, String name, double seconds) throws Exception {
        // The source is 320 wide, so width=480 shows the output was scaled. An audio stream is
        // required even for a silent source, as loopWithoutSound relies on.
        assertEquals(VideoEditorActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("VideoPath");
        assertEquals(name, new File(path).getName());
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width:format=duration",
                "-of", "default=nw=1", path);
        assertTrue(probe, probe.contains("width=480") && probe.contains("codec_type=audio"));
        // (?s) lets .* cross lines. Only the format duration is requested, so one "duration=" line
        // matches; for example "duration=6.016000" gives 6.016. The allowed error is 0.7 s.
        double duration = Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertEquals(probe, seconds, duration, 0.7);
    }

    /** Walks the top-level MP4 boxes: they must end exactly at the end of the file. */
    private static void assertOnlyBoxes(String path) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long at = 0;
            while (at < file.length()) {
                file.seek(at);
                // Each box starts with a big-endian 32-bit size, masked to stay unsigned, then a
                // 4-byte type that is skipped. A size of 1 means a 64-bit size follows.
                long size = file.readInt() & 0xffffffffL;
                file.readInt();
                size = size == 1 ? file.readLong() : size;
                // Sizes under 8 fail. This also catches 0, the MP4 form for a box running to the
                // end of the file, and keeps at from standing still.
                assertTrue("box of " + size + " bytes at " + at, size >= 8);
                at += size;
            }
            // The box sizes must sum to the length exactly, so trailing bytes or a box running
            // past the end both fail; for example, boxes of 32 and 1000 bytes need a 1032-byte
            // file.
            assertEquals(file.length(), at);
        }
    }

    @Test
    public void loopWithSoundAfterALongerLoop() throws Exception {
        String clip = clip(true);
        // Looping triples the picked length: 0–3 s gives about 9 s, then 1–3 s gives about 6 s
        // written over the same complate.mp4. The box walk shows that nothing of the longer first
        // file trails the second.
        assertEditor(save(open(clip, "LOOPING", 4000, true), 0), "complate.mp4", 9);
        Intent next = save(open(clip, "LOOPING", 4000, true));
        assertEditor(next, "complate.mp4", 6);
        assertOnlyBoxes(next.getStringExtra("VideoPath"));
    }

    @Test
    public void loopWithoutSound() throws Exception {
        // A silent clip still yields an audio stream and 6 s.
        assertEditor(save(open(clip(false), "LOOPING", 4000, false)), "complate.mp4", 6);
    }

    @Test
    public void noLooping() throws Exception {
        String clip = clip(true);
        // Without looping, the 1–3 s cut is written to scale.mp4 at its own 2 s.
        assertEditor(save(open(clip, "NO_LOOPING", 4000, true)), "scale.mp4", 2);
        // then the whole clip: scale.mp4, kept in this mode, is written again
        VideoTrimmerActivity activity = open(clip, "NO_LOOPING", 4000, true);
        // Calls the screen's trim-listener result directly with the whole clip's Uri, bypassing
        // the bars.
        activity.getResult(Uri.fromFile(new File(clip)));
        assertEditor(next(activity), "scale.mp4", 4);
    }

    @Test
    public void ffmpegFailureToastsAndClosesDialog() throws Exception {
        // Text bytes make ffmpeg fail on the file, while the seeded shadow player still lets the
        // screen open.
        File broken = tmp.newFile("broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a video".getBytes());
        }
        VideoTrimmerActivity activity = open(broken.getPath(), "LOOPING", 4000, true);
        // The toast ends next's loop, so no editor intent comes back, and the saving
        // ProgressDialog must be closed afterwards.
        assertEquals(null, save(activity));
        assertEquals("Failed to save Video", ShadowToast.getTextOfLatestToast());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rangeRulesCancelAndErrors() throws Exception {
        String path = tmp.newFile("a.mp4").getPath();
        // An empty file is enough here: only the bars, listener calls and cancel are exercised,
        // against a 15000 ms player.
        VideoTrimmerActivity activity = open(path, "LOOPING", 15000, true);
        SeekBar start = bar(activity, R.id.trimStartBar);
        SeekBar end = bar(activity, R.id.trimEndBar);
        assertEquals(0, start.getProgress());
        // The span starts at 0–10000 and never exceeds 10000. Setting the end to 14000 drags the
        // start to 4000, and setting the start to 1000 drags the end to 11000. An end of 20000
        // clamps to the 15000 duration and drags the start to 5000. A start of 14900 stops at
        // 14000, 1000 below the end.
        assertEquals(10000, end.getProgress());
        end.setProgress(14000);
        assertEquals(4000, start.getProgress());
        start.setProgress(1000);
        assertEquals(11000, end.getProgress());
        end.setProgress(20000);
        assertEquals(15000, end.getProgress());
        assertEquals(5000, start.getProgress());
        start.setProgress(14900);
        assertEquals(14000, start.getProgress());

        final StringBuilder errors = new StringBuilder();
        // The trimmer is reached through a static field. A recording listener replaces the
        // activity so the callbacks are logged in order.
        VideoTrimmerActivity.mVideoTrimmer.setOnTrimVideoListener(new OnTrimVideoListener() {
            public void getResult(Uri uri) { }
            public void cancelAction() { errors.append("cancel;"); }
            public void onError(String message) { errors.append("error;"); }
            public void onTrimStarted() { errors.append("started;"); }
            public void getPosition(int startMs, int endMs, boolean isAudioFound) { errors.append("position;"); }
        });
        // The retriever now throws for this path, so Save reports onError without any
        // onTrimStarted or getPosition. The view's error listener gives the second error, and
        // Cancel gives cancel.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException());
        activity.findViewById(R.id.trimSave).performClick();
        shadowOf((VideoView) activity.findViewById(R.id.trimVideoView)).getOnErrorListener().onError(null, 1, 0);
        activity.findViewById(R.id.trimCancel).performClick();
        assertEquals("error;error;cancel;", errors.toString());

        // With the activity back as listener, Cancel finishes the screen.
        VideoTrimmerActivity.mVideoTrimmer.setOnTrimVideoListener(activity);
        activity.findViewById(R.id.trimCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
