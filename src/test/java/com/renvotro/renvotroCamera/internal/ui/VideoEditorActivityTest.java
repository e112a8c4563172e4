/*
 * Robolectric tests for the video editor, with native graphics so that drawn pixels can be
 * compared. `openEditor` makes a black 320x180 clip with ffmpeg, registers its size, builds the
 * editor and feeds the video view a prepared player reporting that size. The tests add text and
 * emoji stickers, apply a filter overlay and export through the save dialog. `export` waits for
 * the share screen to start; rendered bitmaps, GIF headers and one decoded pixel check the
 * results.
 */
package com.renvotro.renvotroCamera.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotro.renvotroCamera.R;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorActivityTest {
    /**
     * The colour expected at the centre of the second emoji in the grid.
     */
    private static final int RED = 0xFFE53935; // emoji_2.png, the grid's second emoji

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String clip;
    private VideoEditorActivity editor;
    private StickerView stickers;

    @Before
    public void openEditor() throws Exception {
        // the trimmer's result: a black 320x180 clip, opened as the trimmer opens the editor
        clip = new File(tmp.getRoot(), "complate.mp4").getPath();
        // A black 320x180 clip at 10 fps lasting 1 s, in yuv420p.
        ffmpeg("-f", "lavfi", "-i", "color=c=black:s=320x180:r=10", "-t", "1", "-pix_fmt", "yuv420p", clip);
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        Intent intent = new Intent().putExtra("VideoPath", clip).putExtra("operation_key", "Video").putExtra("finish", true);
        editor = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        idle();
        // the host's part: the player reports the clip's size, the editor fits the views to it
        VideoView video = editor.findViewById(R.id.demovideoview);
        assertEquals(clip, shadowOf(video).getVideoPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The overridden getters report 320x180, so the editor's size fitting sees the clip's real
        // size when the prepared listener runs.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 320;
            }

            @Override
            public int getVideoHeight() {
                return 180;
            }
        };
        player.setDataSource(clip);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        idle();
        stickers = editor.findViewById(R.id.sticker_view);
    }

    @Test
    public void textTabAsksForTextAndEachStyleRebuildsTheSticker() {
        click(R.id.btnLayoutText);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.et_save);
        // Whitespace-only text is rejected: a toast, no sticker, and the dialog stays open.
        text.setText("   ");
        dialog.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stickers.getStickerCount());
        assertTrue(dialog.isShowing());

        // Two lines of text must close the dialog and add exactly one sticker.
        text.setText("Hi\nHello World");
        dialog.findViewById(R.id.btnAdd).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, stickers.getStickerCount());
        Bitmap before = render(stickers);
        // The rendered sticker view must differ from an empty transparent bitmap of the same size.
        assertFalse(before.sameAs(Bitmap.createBitmap(before.getWidth(), before.getHeight(), Bitmap.Config.ARGB_8888)));

        RecyclerView colors = editor.findViewById(R.id.color_recycler_view);
        // Each step must change the rendering compared with the step before it while the sticker
        // count stays at 1, so each style rebuilds the one sticker in place.
        int[] steps = {R.id.font_recycler_view, R.id.color_recycler_view, R.id.btnLeft, R.id.btnRight,
                R.id.btnCenter, R.id.btnBold, R.id.btnItalic, R.id.btnUnderLine, R.id.btnCapital};
        for (int step : steps) {
            if (step == R.id.font_recycler_view || step == R.id.color_recycler_view) {
                RecyclerView list = editor.findViewById(step);
                // Picks font position 1 and colour position 2, the colour whose mark is checked
                // below.
                list.findViewHolderForAdapterPosition(step == R.id.font_recycler_view ? 1 : 2).itemView.performClick();
                idle();
            } else {
                click(step);
            }
            Bitmap after = render(stickers);
            assertFalse("no change after " + editor.getResources().getResourceEntryName(step), after.sameAs(before));
            assertEquals(1, stickers.getStickerCount());
            before = after;
        }
        // the chosen colour is marked, and only that one
        assertEquals(View.VISIBLE, colors.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.colorSelected).getVisibility());
        assertEquals(View.INVISIBLE, colors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.colorSelected).getVisibility());
    }

    @Test
    public void stickerGridTapAddsThatEmoji() {
        addEmoji();
        Bitmap shown = render(stickers);
        // The centre pixel of the sticker view must be exactly RED.
        assertEquals(RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void filterTapShowsItsOverlayAndMarksItsName() throws Exception {
        click(R.id.btnLayoutFilter);
        RecyclerView filters = editor.findViewById(R.id.filter_recycler_view);
        // Taps the item at position 3; its overlay image must be image3, and its name turns to the
        // accent colour while position 0 stays white.
        filters.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.glitch).performClick();
        idle();
        View overlay = editor.findViewById(R.id.overlay_iv);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) overlay).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.image3)));
        int accent = editor.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, name(filters, 3).getCurrentTextColor());
        assertEquals(editor.getResources().getColor(R.color.white), name(filters, 0).getCurrentTextColor());
    }

    @Test
    public void exportAsVideo() throws Exception {
        // nothing added: the clip goes to the share screen as is
        Intent share = export(R.id.btnexportasVideo);
        // With nothing added, the share screen gets the original clip path.
        assertEquals(clip, share.getStringExtra("VideoPath"));
        assertEquals("Video", share.getStringExtra("operation_key"));
        // then a GIF from the same editor gets the GIF's extras
        assertEquals("Gif", export(R.id.btnLowQulity).getStringExtra("operation_key"));

        // with a sticker: ffmpeg lays the sticker PNG over the video
        addEmoji();
        share = export(R.id.btnexportasVideo);
        File out = new File(share.getStringExtra("VideoPath"));
        assertTrue(out.getName().endsWith(".mp4") && out.length() > 0);
        assertFalse(out.getPath().equals(clip));
        // (160, 90) is the centre of the 320x180 frame, where the emoji is expected.
        int[] centre = pixel(out, 160, 90);
        // 0xE5, 0x39 and 0x35 are RED's red, green and blue channels; each may differ by less than
        // 40 after video encoding.
        assertTrue(Math.abs(centre[0] - 0xE5) < 40 && Math.abs(centre[1] - 0x39) < 40 && Math.abs(centre[2] - 0x35) < 40);
    }

    @Test
    public void exportAsGifFromTheClip() throws Exception {
        Intent share = export(R.id.btnLowQulity);
        assertEquals("Gif", share.getStringExtra("operation_key"));
        assertEquals(clip, share.getStringExtra("VideoPath"));
        // The GIF header's width shows the low-quality choice gives 320.
        assertEquals(320, gifWidth(share.getStringExtra("GifPath")));
    }

    @Test
    public void exportAsGifAfterTheStickerPass() throws Exception {
        addEmoji();
        Intent share = export(R.id.btnHeighQuility);
        String video = share.getStringExtra("VideoPath");
        assertFalse(video.equals(clip));
        assertTrue(new File(video).length() > 0);
        // After the sticker pass, high quality gives a width of 480 and a new mp4.
        assertEquals(480, gifWidth(share.getStringExtra("GifPath")));
    }

    @Test
    public void exportAsGifWithOnlyAFilter() throws Exception {
        // no sticker: the sticker view still writes its (empty) PNG for the overlay pass
        click(R.id.btnLayoutFilter);
        RecyclerView filters = editor.findViewById(R.id.filter_recycler_view);
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.glitch).performClick();
        Intent share = export(R.id.btnMidiaumQulity);
        assertFalse(share.getStringExtra("VideoPath").equals(clip));
        // With only a filter, medium quality gives 420 and still a new mp4.
        assertEquals(420, gifWidth(share.getStringExtra("GifPath")));
    }

    @Test
    public void failedExportToastsAndClosesItsDialog() throws Exception {
        // Deleting the clip makes the export fail; the loop polls for up to about 15 s until a
        // toast appears.
        assertTrue(new File(clip).delete());
        click(R.id.btnSave);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLowQulity).performClick();
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void addEmoji() {
        click(R.id.btnLayoutSticker);
        GridView grid = editor.findViewById(R.id.gridEmoji);
        // The count is taken first, so a tap on child 1 (the second emoji) must add exactly one
        // sticker.
        int count = stickers.getStickerCount();
        grid.getChildAt(1).performClick();
        idle();
        assertEquals(count + 1, stickers.getStickerCount());
    }

    /**
     * Opens the save dialog and taps the given export button; the dialog must close at once. The
     * method then idles and polls up to 300 times, 50 ms apart, until the share screen is started.
     */
    private Intent export(int button) throws Exception {
        click(R.id.btnSave);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = shadowOf(editor).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("share screen not started", next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private static TextView name(RecyclerView filters, int position) {
        return filters.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtFilterName);
    }

    /**
     * The view must already be laid out, since its width and height size the bitmap.
     */
    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads the GIF signature, then the logical screen width stored little-endian in bytes 6 and
     * 7, e.g. 0x40 and 0x01 give 0x40 | 0x01 << 8 = 320.
     */
    private static int gifWidth(String path) throws Exception {
        byte[] gif = Files.readAllBytes(new File(path).toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        return (gif[6] & 0xff) | (gif[7] & 0xff) << 8;
    }

    /**
     * ffmpeg converts the first frame to rgb24, crops it to the single pixel at (x, y) and writes
     * its 3 raw bytes to stdout, which one read must return in full.
     */
    private static int[] pixel(File video, int x, int y) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf", "format=rgb24,crop=1:1:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = new byte[3];
        try (InputStream in = p.getInputStream()) {
            assertEquals(3, in.read(rgb));
        }
        // Masking with 0xff turns each signed byte into its 0 to 255 channel value.
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    /** Runs Debian's ffmpeg, as the host makes media for a test. */
    static void ffmpeg(String... args) throws Exception {
        // The prefix "ffmpeg -v error" comes before the given arguments, and the process must exit
        // with 0.
        String[] cmd = new String[args.length + 3];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        System.arraycopy(args, 0, cmd, 3, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /**
     * Runs every task due on the main looper, so click handlers and posted UI work finish before
     * the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
