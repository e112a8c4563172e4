/*
 * Drives the music screen under Robolectric with media made by an external ffmpeg. Each test
 * writes a silent clip into the temporary folder, registers tracks in the media store with tone
 * files of the same length, then taps grid rows. The work a tap starts finishes asynchronously, so
 * reopened polls until the screen starts the editor, and probe reads the result's stream types and
 * duration with ffprobe. Tracks must be inserted before the screen is built, because its grid is
 * read right after setup and one idle.
 */
package com.renvotro.renvotroCamera.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renvotro.renvotroCamera.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMusicActivityTest {
    /**
     * A fresh root per test, deleted afterwards; every clip path comes from it through file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chosenTrackIsLaidOnTheClipAndTheEditorReopensWithIt() throws Exception {
        String clip = file("complate.mp4");
        // A 2-second, 320x180, 10 fps blue picture with no audio stream, so any sound found in the
        // result can only come from the chosen track.
        VideoEditorActivityTest.ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=320x180:r=10", "-t", "2", "-pix_fmt", "yuv420p", clip);
        // 65 s and 3 s check the minute:second labels "01:05" and "00:03". Morning is both
        // inserted first and modified later (65 against 3), so the expected row order holds
        // whether the list follows insertion order or puts the newest first.
        track("Morning.m4a", 65);
        track("Evening.m4a", 3);

        // the editor's Music tab opens this screen with the clip
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent().putExtra("VideoPath", clip).putExtra("operation_key", "Video").putExtra("finish", true)).setup().get();
        // Opens the Music tab, then taps its add button. Robolectric only records the started
        // activity, so the music screen is built below from that intent and gets the editor's
        // extras.
        editor.findViewById(R.id.btnLayoutMusic).performClick();
        editor.findViewById(R.id.btnAddMusicc).performClick();
        // Takes the recorded intent off Robolectric's queue, so later calls see only activities
        // started after it.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoMusicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(clip, intent.getStringExtra("VideoPath"));

        VideoMusicActivity music = Robolectric.buildActivity(VideoMusicActivity.class, intent).setup().get();
        VideoEditorActivityTest.idle();
        GridView grid = music.findViewById(R.id.gridMusic);
        assertEquals(2, grid.getChildCount());
        assertEquals(Arrays.asList("Morning.m4a", "01:05", "Evening.m4a", "00:03"),
                Arrays.asList(text(grid, 0, R.id.row_title), text(grid, 0, R.id.audioDuration),
                        text(grid, 1, R.id.row_title), text(grid, 1, R.id.audioDuration)));

        // Picks Evening, the 3 s track, which is longer than the 2 s clip.
        grid.getChildAt(1).performClick();
        VideoEditorActivityTest.idle();
        // The picked row's title turns accent-coloured, and the other row stays white.
        int accent = music.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((TextView) grid.getChildAt(1).findViewById(R.id.row_title)).getCurrentTextColor());
        assertEquals(music.getResources().getColor(R.color.white),
                ((TextView) grid.getChildAt(0).findViewById(R.id.row_title)).getCurrentTextColor());

        Intent next = reopened(music);
        // Both the first editor and the music screen close, leaving only the editor that is built
        // again below.
        assertTrue(editor.isFinishing() && music.isFinishing());
        assertEquals("Evening.m4a", next.getStringExtra("AUDIONAME"));
        // the clip's picture with the track's sound, cut to the clip's 2 s
        String video = next.getStringExtra("VideoPath");
        String[] out = probe(video);
        assertEquals(Arrays.asList("video", "audio"), Arrays.asList(out[0], out[1]));
        // 3 s of sound on a 2 s clip: a result under 2.5 s means the sound was cut to the clip
        // rather than the clip being lengthened to 3 s. The duration text serves as the failure
        // message.
        assertTrue(out[2], Double.parseDouble(out[2]) < 2.5);

        // A new editor built from the returned intent must show the track's name and play the
        // mixed file, not the clip it started from.
        VideoEditorActivity reopened = Robolectric.buildActivity(VideoEditorActivity.class, next).setup().get();
        assertEquals("Evening.m4a", ((TextView) reopened.findViewById(R.id.txtAudioName)).getText().toString());
        assertEquals(video, shadowOf((VideoView) reopened.findViewById(R.id.demovideoview)).getVideoPath());
    }

    @Test
    public void shorterTrackEndsInSilenceAndTheClipKeepsItsLength() throws Exception {
        String clip = file("complate.mp4");
        // A 3 s clip with a 1 s track: the result must keep the clip's 3 s (within 0.3 s) rather
        // than shrink to the track's 1 s.
        VideoEditorActivityTest.ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=320x180:r=10", "-t", "3", "-pix_fmt", "yuv420p", clip);
        track("Short.m4a", 1);
        // Opened directly with only the clip path, without the editor's operation and finish
        // extras.
        VideoMusicActivity music = Robolectric.buildActivity(VideoMusicActivity.class,
                new Intent().putExtra("VideoPath", clip)).setup().get();
        VideoEditorActivityTest.idle();
        ((GridView) music.findViewById(R.id.gridMusic)).getChildAt(0).performClick();
        String[] out = probe(reopened(music).getStringExtra("VideoPath"));
        assertEquals(3, Double.parseDouble(out[2]), 0.3);
    }

    /** Waits for the music screen to reopen the editor. */
    private static Intent reopened(VideoMusicActivity music) throws Exception {
        // Makes up to 300 passes of 50 ms, about 15 s. Each pass sleeps, runs queued main-thread
        // work and checks for a started activity, stopping at the first one found.
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            VideoEditorActivityTest.idle();
            next = shadowOf(music).getNextStartedActivity();
        }
        // A null result after the last pass fails with "editor not reopened"; otherwise the intent
        // must target the editor.
        assertNotNull("editor not reopened", next);
        assertEquals(VideoEditorActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The file's stream types, then its duration. */
    private static String[] probe(String video) throws Exception {
        // With nw=1:nk=1, ffprobe prints bare values one per line: each stream's codec_type in
        // stream order, then the container duration, for example "video", "audio", "2.000000".
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "default=nw=1:nk=1", video).start();
        // The \A delimiter makes the whole output a single token, read until ffprobe closes its
        // output; empty output makes next throw NoSuchElementException.
        return new Scanner(probe.getInputStream()).useDelimiter("\\A").next().trim().split("\\s+");
    }

    @Test
    public void noTracksGiveAnEmptyList() {
        // No tracks are inserted and the clip path is never written. The adapter's count checks
        // the list itself rather than the laid-out rows.
        Activity music = Robolectric.buildActivity(VideoMusicActivity.class,
                new Intent().putExtra("VideoPath", file("complate.mp4"))).setup().get();
        VideoEditorActivityTest.idle();
        assertEquals(0, ((GridView) music.findViewById(R.id.gridMusic)).getAdapter().getCount());
    }

    /** The host's part: a media store row, and a real track of that length at the row's path. */
    private static void track(String name, int seconds) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        // Stored in milliseconds as a long, so 65 s becomes 65000. DATE_MODIFIED reuses the
        // seconds value, so longer tracks count as newer.
        values.put(MediaStore.Audio.Media.DURATION, seconds * 1000L);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, seconds);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // DATA is not set above, so the path stored for the new row is read back, and the tone is
        // written there so that the file matches the row.
        try (Cursor cursor = resolver.query(row, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            // The stored path's folders may not exist yet, and ffmpeg does not create them.
            file.getParentFile().mkdirs();
            // A sine tone lasting exactly seconds, so the file and the row's DURATION agree.
            VideoEditorActivityTest.ffmpeg("-f", "lavfi", "-i", "sine=duration=" + seconds, file.getPath());
        }
    }

    /**
     * row is an index among laid-out children, so it reaches only rows currently on screen.
     */
    private static String text(GridView grid, int row, int id) {
        return ((TextView) grid.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String file(String name) {
        // Only a path inside the temp folder; no file is created.
        return new File(tmp.getRoot(), name).getPath();
    }
}
