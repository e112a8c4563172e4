/*
 * Runs a video editing screen that loops the input video and lets the user add text and emoji
 * stickers and pick a filter image drawn over the preview. It exports the result with FFmpeg as an
 * MP4 or as a scaled GIF, then opens ShareActivity with the output. onCreate reads the video path
 * and audio name from the intent, builds the asset lists, and calls findView, which binds views,
 * wires the adapters and starts loading the FFmpeg binary. Text edits go through addTextSticker or
 * ChangeTextSticker, which rebuild a TextSticker from the shared fields defaultText, defaultFont,
 * textcolor, defaultAlignment and isUnderLine. On export, saveVideo renders the sticker layer into
 * a PNG and overlays it on the video, and execFFmpegBinary's success handler then either starts a
 * GIF pass or opens the share screen, depending on isGifAfterOverlay and isVideo.
 */
package com.renvotro.renvotroCamera.internal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ConstantFlag;
import com.renvotro.renvotroCamera.internal.MyApplication;
import com.renvotro.renvotroCamera.internal.ui.adapter.ColorListAdapter;
import com.renvotro.renvotroCamera.internal.ui.adapter.EmojiAdapter;
import com.renvotro.renvotroCamera.internal.ui.adapter.FontListAdapter;
import com.renvotro.renvotroCamera.internal.ui.adapter.VideoFilterAdapter;
import com.renvotro.renvotroCamera.internal.ui.model.ColorModel;
import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;
import com.renvotro.renvotroCamera.internal.ui.network.ConnectivityReceiver;
import com.renvotro.renvotroCamera.internal.ui.utils.Preferen;
import com.renvotro.renvotroCamera.internal.ui.utils.SingleCallback;
import com.renvotro.renvotroCamera.internal.utils.FileUtil;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.HelloIconEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity that owns the editor state; onClick dispatches on the clicked view's id to the save
 * dialog, the tab switchers, the music screen and the text style toggles.
 */
public class VideoEditorActivity extends BaseActivity implements View.OnClickListener
{


	/**
	 * Static so the dialog's button handlers can read it; it is reassigned to the new dialog's
	 * field each time addTextDialog runs.
	 */
	public static EditText etName;
	/**
	 * Shows the selected filter image; onPrepared gives it the same layout size as the video so
	 * the image covers exactly the visible frame.
	 */
	public static ImageView overlayIv;
	/**
	 * Static text shared by every text sticker built here; the input dialog replaces it and the
	 * capital toggle rewrites its case, and as a static it keeps its value across instances of
	 * this screen in the same process.
	 */
	public static String defaultText = "Double Tap To Edit";
	private static final String TAG = "VideoEditorActivity";
	/**
	 * Starts as getFont() in onCreate and is replaced by font picks and by the bold and italic
	 * toggles, which derive a new style from the current value.
	 */
	public static Typeface defaultFont;
	private TextView txtAudioName;
	/**
	 * Static colour used for every rebuilt text sticker; the colour picker overwrites it.
	 */
	public static int textcolor = Color.WHITE;
	/**
	 * Alignment applied to each rebuilt text sticker; changed only by the three alignment buttons.
	 */
	private Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_CENTER;
	/**
	 * Path of the latest FFmpeg output, or the untouched input path when a GIF is made straight
	 * from the input; it is passed to ShareActivity as "VideoPath".
	 */
	String output_path;
	/**
	 * Static reference to the current instance, set in onCreate.
	 */
	public static VideoEditorActivity videoEditorActivity;

	private StickerView stickerView;
	/**
	 * The text sticker most recently built by onPrepared, addTextSticker or ChangeTextSticker.
	 */
	private TextSticker sticker;

	private ProgressDialog progressDialog;
	/**
	 * Set by loadFFMpegBinary; execFFmpegBinary calls execute on it directly.
	 */
	FFmpeg ffmpeg;
	/**
	 * Empty until the intent extras are read; onCreate skips playback setup while it is empty or
	 * null.
	 */
	private String videoInputPath = "";
	private String gifOutPutPath;
	/**
	 * Space-joined copy of the FFmpeg arguments, kept for reference; the argument array is what is
	 * executed.
	 */
	private String command = "null";

	//toobar
	private ImageView btnBack, btnSave;
	private TextView toolbarTitle;

	// tab bar
	private LinearLayout btnLayoutText, btnLayoutMusic, btnLayoutFilter, btnLayoutSticker;
	private ImageView imgText, imgMusic, imagFilter, imgSticker, btnAddStickerLocked;

	//Text
	private LinearLayout layOutaddText, demoLinearLayout;
	private RecyclerView fontRecyclerView, colorRecyclerView;
	public RecyclerView filterRecyclerView;
	private FontListAdapter fontAdapter;
	private ArrayList<String> fontName;
	/**
	 * Drawable ids of the filter images, indexed by filter position; onResume indexes it with
	 * ConstantFlag.selectedEffect.
	 */
	private Integer[] effectsArr;
	private ColorListAdapter colorListAdapter;
	private VideoFilterAdapter videoFilterAdapter;
	private RelativeLayout videoLayout;
	public ArrayList<ColorModel> colorList = null;
	public GridView sticker_grid;
	private LinearLayout linearLayout4;


	public ArrayList<String> emojiName;
	private EmojiAdapter emojiAdapter;
	/**
	 * True while an export needs two passes (sticker overlay, then GIF); execFFmpegBinary clears
	 * it after the first success.
	 */
	private boolean isGifAfterOverlay;
	/**
	 * Rotation metadata of the input video; it is only logged.
	 */
	String rotation;

	private VideoView demovideoview;
	/**
	 * Static video size parsed in onCreate; if parsing fails both keep their previous values (0 on
	 * first load). saveVideo passes videowidth to stickerView.save and decodeFile.
	 */
	public static float videoheight;
	public static float videowidth;
	/**
	 * The three style flags hold 0 or 1; setBoldText and setItalicText read each other's flag to
	 * choose between the single and the combined style.
	 */
	private int italicFlage;
	private int boldFlage;
	private int capitalFlage;
	private ImageView btnLeft, btnCenter, btnRight;
	private ImageView btnBold, btnItalic, btnUnderLine, btnCapital;
	/**
	 * Read by addTextSticker and ChangeTextSticker to set or remove underline; toggled by the
	 * underline button and by setUnderLineText.
	 */
	private boolean isUnderLine = false;
	/**
	 * True when the selected filter index is non-zero; with isTextFound it decides whether export
	 * must render an overlay.
	 */
	private boolean isFilterFound = false;
	/**
	 * Static thumbnail of the input video, possibly null if both attempts in onCreate fail.
	 */
	public static Bitmap thumb;
	private Preferen preferen, preferenc;

	//Music
	private LinearLayout layOutAddMusic, layFilterVideo, layAddSticker;
	private ImageView btnAddMusicc;
	private String audioName = "";
	private String[] filtername;


	private LinearLayout adsLayout;


	/**
	 * Decides whether text edits replace a sticker or add a new one; the save dialog recomputes it
	 * from the sticker count before exporting.
	 */
	private boolean isTextFound = false;
	private boolean isStickerFound = false;

	/**
	 * GIF width in pixels used as FFmpeg's scale width; the save dialog sets it to 320, 420 or
	 * 480.
	 */
	private String size = "480";
	/**
	 * Chooses the share branch in execFFmpegBinary: true sends the video extras, false sends the
	 * GIF extras.
	 */
	private boolean isVideo;
	/**
	 * saveVideo renders only while this is 0; a value of 1 turns one call into a no-op that resets
	 * it to 0.
	 */
	private int colorSaveFalg = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		// The fullscreen flag is set on the window before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videosave_activity);

		// Reads the native-ad priority flag; ads are attempted only while the device reports a
		// connection, and the ad layout is shown only when the flag equals 1.
		preferen = new Preferen(getApplicationContext());
		// add ads
		adsLayout = findViewById(R.id.adsLayout);
		if (ConnectivityReceiver.isConnected())
		{
			if (MyApplication.adsClass != null)
			{
				MyApplication.adsClass.loadPrioRityBaseAds();
				if (preferen.getInt(ConstantFlag.NativePriority, 0) == 1)
				{
					adsLayout.setVisibility(View.VISIBLE);
					MyApplication.adsClass.loadGoogleNativeAds(adsLayout, VideoEditorActivity.this);
				}
				else
				{
					adsLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				// Creates the shared ads helper on MyApplication so later screens reuse it; this
				// branch does not call loadPrioRityBaseAds, unlike the branch above.
				MyApplication.adsClass = new AdsClass(getApplicationContext());
				if (preferen.getInt(ConstantFlag.NativePriority, 0) == 1)
				{
					adsLayout.setVisibility(View.VISIBLE);
					MyApplication.adsClass.loadGoogleNativeAds(adsLayout, VideoEditorActivity.this);
				}
				else
				{
					adsLayout.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			adsLayout.setVisibility(View.GONE);
		}


		preferenc = new Preferen(getApplicationContext());
		// Output folders on external storage are created if absent; the mkdirs results are not
		// checked.
		File video = new File(Environment.getExternalStorageDirectory() + "/LoopVid/video");
		if (!video.exists())
		{
			video.mkdirs();
		}
		File gif = new File(Environment.getExternalStorageDirectory() + "/LoopVid/gif");
		if (!gif.exists())
		{
			gif.mkdirs();
		}

		// Fonts, emoji, filter images, filter names and colours are loaded before findView because
		// the adapters it builds read fontName, emojiName, effectsArr, filtername and colorList.
		fontName = new ArrayList<String>(getAllFont("inputfont"));
		emojiName = new ArrayList<>(getAssertFile("emoji"));
		effectsArr = getFilterImages();
		filtername = getFilterName();
		defaultFont = getFont();
		getallColor();
		videoEditorActivity = VideoEditorActivity.this;
		findView();


		// Without extras, videoInputPath and audioName stay empty strings, so the label shows
		// blank text and playback setup is skipped below.
		if (getIntent().getExtras() != null)
		{
			videoInputPath = getIntent().getExtras().getString("VideoPath");
			audioName = getIntent().getExtras().getString("AUDIONAME");
			// MINI_KIND asks for the small thumbnail. A null result is retried once with the same
			// arguments, and thumb may still be null afterwards.
			thumb = ThumbnailUtils.createVideoThumbnail(videoInputPath, MediaStore.Video.Thumbnails.MINI_KIND);
			if (thumb == null)
			{
				thumb = ThumbnailUtils.createVideoThumbnail(videoInputPath, MediaStore.Video.Thumbnails.MINI_KIND);
			}
		}

		// A missing "AUDIONAME" key yields null, which shows the fallback label.
		if (audioName != null)
		{
			txtAudioName.setText(audioName);

		}
		else
		{
			txtAudioName.setText("No Audio Selected.");
		}

		// Width and height arrive as strings, e.g. "1920" parses to 1920.0f; a failed
		// setDataSource or a null value from extractMetadata throws, is caught and logged, and the
		// static sizes are left unchanged.
		MediaMetadataRetriever metaRetriver;
		metaRetriver = new MediaMetadataRetriever();
		try
		{

			metaRetriver.setDataSource(videoInputPath);
			String height = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String width = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			rotation = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			Log.e("Video", "Resolution:  Width: " + width + " Height: " + height + " :Rotation: " + rotation);
			videoheight = Float.parseFloat(height);
			videowidth = Float.parseFloat(width);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (videoInputPath != null && !videoInputPath.equals(""))
			{
				File file = new File(videoInputPath);
				if (file.exists())
				{
					demovideoview.setVideoPath(videoInputPath);
					demovideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						@Override
						public void onPrepared(final MediaPlayer mediaPlayer)
						{
							// Adjust the size of the video
							// so it fits on the screen

							float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
							// Fits the video inside videoLayout without distortion. Example: a
							// 1920x1080 video (proportion 1.778) in a 1080x1500 layout (0.72) is
							// wider, so it gets width 1080 and height 1080 / 1.778 = 607.
							int screenWidth = videoLayout.getWidth();
							int screenHeight = videoLayout.getHeight();
							float screenProportion = (float) screenWidth / (float) screenHeight;
							android.view.ViewGroup.LayoutParams lp = demovideoview.getLayoutParams();

							if (videoProportion > screenProportion)
							{
								lp.width = screenWidth;
								lp.height = (int) (screenWidth / videoProportion);
							}
							else
							{
								lp.width = (int) (videoProportion * screenHeight);
								lp.height = screenHeight;
							}
							demovideoview.setLayoutParams(lp);
							overlayIv.setLayoutParams(lp);
							mediaPlayer.start();


							// Sticker controls are configured only once the video is prepared, so
							// they are set up after the video has been sized.
							Drawable drawable_close = ContextCompat.getDrawable(VideoEditorActivity.this,
									com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp);


							Drawable drawable_flip = ContextCompat.getDrawable(VideoEditorActivity.this,
									com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp);
							Drawable drawable_scale = ContextCompat.getDrawable(VideoEditorActivity.this,
									com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp);
							Drawable drawable_redo = ContextCompat.getDrawable(VideoEditorActivity.this,
									R.drawable.sticker_ic_close_white_18dp);

							BitmapStickerIcon deleteIcon = new BitmapStickerIcon(drawable_close, 1);
							deleteIcon.setIconEvent(new DeleteIconEvent());

							BitmapStickerIcon flipIcon = new BitmapStickerIcon(drawable_flip, 0);
							flipIcon.setIconEvent(new FlipHorizontallyEvent());

							BitmapStickerIcon zoomIcon = new BitmapStickerIcon(drawable_scale, 3);
							zoomIcon.setIconEvent(new ZoomIconEvent());

							BitmapStickerIcon redoIcon = new BitmapStickerIcon(drawable_redo, 2);
							redoIcon.setIconEvent(new HelloIconEvent());

							// Sets the icons drawn around the selected sticker; stickers stay
							// unlocked so the user can move and edit them.
							stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon, deleteIcon));
							stickerView.setBackgroundColor(Color.TRANSPARENT);
							stickerView.setLocked(false);
							stickerView.setConstrained(true);

							// Builds a default text sticker without adding it to the view;
							// addTextSticker or ChangeTextSticker later overwrite this field.
							sticker = new TextSticker(VideoEditorActivity.this);
							sticker.setText(defaultText);
							sticker.setTextColor(Color.WHITE);
							sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
							sticker.resizeText();

							stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener()
							{
								@Override
								public void onStickerAdded(@NonNull Sticker sticker)
								{
									Log.d(TAG, "onStickerAdded");
								}

								@Override
								public void onStickerClicked(@NonNull Sticker sticker)
								{
									Log.d(TAG, "onStickerClicked");

								}

								@Override
								public void onStickerDeleted(@NonNull Sticker sticker)
								{
									Log.d(TAG, "onStickerDeleted");
									// Clearing the flag makes the next Text tab or dialog add a
									// new text sticker instead of replacing one that no longer
									// exists. An emoji, whose drawable is a bitmap, leaves it.
									if (sticker instanceof TextSticker && !(sticker.getDrawable() instanceof BitmapDrawable))
									{
										isTextFound = false;
									}
								}

								@Override
								public void onStickerDragFinished(@NonNull Sticker sticker)
								{
									Log.d(TAG, "onStickerDragFinished");
								}

								@Override
								public void onStickerZoomFinished(@NonNull Sticker sticker)
								{
									Log.d(TAG, "onStickerZoomFinished");
								}

								@Override
								public void onStickerFlipped(@NonNull Sticker sticker)
								{
									Log.d(TAG, "onStickerFlipped");
								}

								@Override
								public void onStickerDoubleTapped(@NonNull final Sticker sticker)
								{
									Log.d(TAG, "onDoubleTapped: double tap will be with two click");

									// The dialog is opened via runOnUiThread. Emoji stickers hold
									// a BitmapDrawable with a bitmap and only log; any other
									// non-null drawable opens the text dialog, and a null drawable
									// does nothing.
									VideoEditorActivity.this.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											Drawable drawable = sticker.getDrawable();
											if (drawable instanceof BitmapDrawable)
											{
												BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
												Bitmap bmp = bmpDrawable.getBitmap();
												if (bmp != null)
												{
													Log.e(TAG, "Text Sticker");
												}
												else
												{
													addTextDialog();
												}
											}
											else if (drawable instanceof Drawable)
											{
												addTextDialog();
											}
										}
									});


								}
							});


						}
					});

					// Restarting the player on completion loops the preview indefinitely.
					demovideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mediaPlayer)
						{
							mediaPlayer.start();
						}
					});
				}
				else
				{
					// The path was given but the file does not exist, so no playback is set up.
					Log.e(TAG, "onCreate: ");
				}
			}
			else
			{
				Log.e(TAG, "onCreate: null path");
			}

		}
		catch (Exception e)
		{
			Log.e(TAG, "onCreate: " + e);
		}


	}


	/**
	 * Deletes fixed temporary file names from the app's external files directory; a missing file
	 * only makes delete return false, so each name is tried regardless.
	 */
	public void deleteTempFile()
	{
		try
		{
			File delete = new File(getExternalFilesDir(null) + "/video.mp4");
			delete.delete();
			delete = new File(getExternalFilesDir(null) + "/scale.mp4");
			delete.delete();
			delete = new File(getExternalFilesDir(null) + "/reverse.mp4");
			delete.delete();
			delete = new File(getExternalFilesDir(null) + "/merge.mp4");
			delete.delete();
			delete = new File(getExternalFilesDir(null) + "/speed.mp4");
			delete.delete();

			Log.e(TAG, "deleteTempFile: sucsess");
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
	}


	/**
	 * Clears every sticker, emoji included, before adding one text sticker built from the shared
	 * style fields. If stickerView is null the clear is skipped and the addSticker call throws,
	 * which is caught and logged.
	 */
	public void addTextSticker(int textcolor, Activity activity, StickerView stickerView)
	{
		try
		{
			if (stickerView != null)
			{
				stickerView.removeAllStickers();
			}

			sticker = new TextSticker(activity);
			sticker.setText(defaultText);
			sticker.setTextColor(textcolor);
			sticker.setTextAlign(defaultAlignment);
			sticker.resizeText();

			if (isUnderLine)
			{
				sticker.setUnderLine();
			}
			else
			{
				sticker.removeUnderLine();
			}
			sticker.setTypeface(defaultFont);
			stickerView.addSticker(sticker);
		}
		catch (Exception e)
		{
			Log.e(TAG, "addTextSticker: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Emoji stickers are TextStickers holding a single transparent space, so only the asset
	 * drawable is visible; index is the emoji position from the grid and must lie within
	 * emojiName.
	 */
	public void addEmojiSticker(int index)
	{
		TextSticker sticker;
		try
		{
			sticker = new TextSticker(this);
			sticker.setText(" ");
			sticker.setTextColor(Color.TRANSPARENT);
			sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
			sticker.resizeText();
			InputStream is = null;
			try
			{
				is = getAssets().open("emoji/" + emojiName.get(index));
				Drawable d = Drawable.createFromStream(is, null);
				sticker.setDrawable(d);
				stickerView.addSticker(sticker);
				isStickerFound = true;
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the text sticker from the current shared fields and swaps it in with replace rather
	 * than addSticker, so style changes take the place of a sticker instead of stacking new ones.
	 * Every alignment, style, font and colour change comes through here.
	 */
	public void ChangeTextSticker(int textcolor, Activity activity, StickerView stickerView)
	{
		try
		{
			sticker = new TextSticker(activity);
			sticker.setText(defaultText);
			sticker.setTextColor(textcolor);
			sticker.setTextAlign(defaultAlignment);
			sticker.resizeText();

			if (isUnderLine)
			{
				sticker.setUnderLine();
			}
			else
			{
				sticker.removeUnderLine();
			}
			sticker.setTypeface(defaultFont);
			stickerView.replace(sticker);
		}
		catch (Exception e)
		{
			Log.e(TAG, "addEmojiSticker: " + e);
			e.printStackTrace();
		}
	}


	/**
	 * Wraps each colour from the resource array in an unselected ColorModel, in resource order;
	 * the colour adapter indexes this list.
	 */
	private void getallColor()
	{
		int[] color = getResources().getIntArray(R.array.colorNumberList);
		colorList = new ArrayList<>();
		for (int i = 0; i < color.length; i++)
		{
			ColorModel cm = new ColorModel();
			cm.setColor(color[i]);
			cm.setSelected(false);
			colorList.add(cm);
		}
	}


	/**
	 * Binds views first, then fonts, adapters and the progress dialog, and starts the FFmpeg
	 * binary load last, so each step finds the views and lists it needs.
	 */
	private void findView()
	{
		btnBack = findViewById(R.id.btnBack);
		btnSave = findViewById(R.id.btnSave);
		toolbarTitle = findViewById(R.id.toolbarTitle);
		txtAudioName = findViewById(R.id.txtAudioName);


		overlayIv = findViewById(R.id.overlay_iv);
		demoLinearLayout = findViewById(R.id.demoLinearLayout);
		stickerView = findViewById(R.id.sticker_view);

		videoLayout = findViewById(R.id.videoLayout);
		demovideoview = findViewById(R.id.demovideoview);

		linearLayout4 = findViewById(R.id.linearLayout4);

		//tab bar
		btnLayoutText = findViewById(R.id.btnLayoutText);
		imgText = findViewById(R.id.imgText);
		btnLayoutMusic = findViewById(R.id.btnLayoutMusic);
		imgMusic = findViewById(R.id.imgMusic);
		btnLayoutFilter = findViewById(R.id.btnLayoutFilter);
		imagFilter = findViewById(R.id.imagFilter);
		btnLayoutSticker = findViewById(R.id.btnLayoutSticker);
		imgSticker = findViewById(R.id.imgSticker);
		btnAddStickerLocked = findViewById(R.id.btnAddStickerLocked);

		//text
		layOutaddText = findViewById(R.id.layOutaddText);
		fontRecyclerView = findViewById(R.id.font_recycler_view);
		colorRecyclerView = findViewById(R.id.color_recycler_view);
		filterRecyclerView = findViewById(R.id.filter_recycler_view);
		sticker_grid = findViewById(R.id.gridEmoji);
		btnLeft = findViewById(R.id.btnLeft);
		btnCenter = findViewById(R.id.btnCenter);
		btnRight = findViewById(R.id.btnRight);
		btnCapital = findViewById(R.id.btnCapital);
		btnBold = findViewById(R.id.btnBold);
		btnItalic = findViewById(R.id.btnItalic);
		btnUnderLine = findViewById(R.id.btnUnderLine);

		//music
		layOutAddMusic = findViewById(R.id.layOutAddMusic);
		btnAddMusicc = findViewById(R.id.btnAddMusicc);

		layFilterVideo = findViewById(R.id.layFilterVideo);
		layAddSticker = findViewById(R.id.layAddSticker);

		//adslayout
		adsLayout = findViewById(R.id.adsLayout);


		// Only back and save are registered with this activity's onClick here.
		toolbarTitle.setText("Edit");
		btnSave.setVisibility(View.VISIBLE);

		//set Onclick
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		//set font
		setMyFont((ViewGroup) findViewById(android.R.id.content));

		// set Adapter
		setFontAdapter();
		setColorAdapter();
		setEmojiAdapter();
		setFilterAdapter();

		initUI();

		loadFFMpegBinary();

	}

	private void initUI()
	{
		// The progress dialog cannot be cancelled, so it stays up until an FFmpeg callback
		// dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait. ");
		progressDialog.setCancelable(false);

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btnBack)
		{
			onBackPressed();
		}
		else if (id == R.id.btnSave)
		{
			saveDialog();
		}
		else if (id == R.id.btnLayoutText)
		{
			showTextTab();
		}
		else if (id == R.id.btnLayoutMusic)
		{
			showMusicTab();
		}
		else if (id == R.id.btnLayoutFilter)
		{
			showFilterTab();
		}
		else if (id == R.id.btnLayoutSticker)
		{
			showStickerTab();
		}
		else if (id == R.id.btnAddMusicc)
		{
			openMusicActivity();
		}
		else if (id == R.id.btnLeft)
		{
			setLeftAlignment();
		}
		else if (id == R.id.btnRight)
		{
			setRightAlignment();
		}
		else if (id == R.id.btnCenter)
		{
			setCenterAlignment();
		}
		else if (id == R.id.btnCapital)
		{
			setCapitalText();
		}
		else if (id == R.id.btnBold)
		{
			setBoldText();
		}
		else if (id == R.id.btnItalic)
		{
			setItalicText();
		}
		else if (id == R.id.btnUnderLine)
		{

			// Flips the underline flag and rebuilds the sticker, which calls setUnderLine or
			// removeUnderLine from the new value.
			if (isUnderLine)
			{
				isUnderLine = false;
			}
			else
			{
				isUnderLine = true;
			}
			ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
		}
	}

	/**
	 * Passes the input path to the music screen and hands the intent with the target class name to
	 * AdsClass.showFullscreen instead of calling startActivity.
	 */
	private void openMusicActivity()
	{
		Intent intent = new Intent(this, VideoMusicActivity.class);
		intent.putExtra("VideoPath", videoInputPath);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AdsClass.showFullscreen(VideoEditorActivity.this, VideoMusicActivity.class.getName(), intent);
	}

	/**
	 * ALIGN_OPPOSITE is right alignment for left-to-right text, and ALIGN_NORMAL below is left.
	 */
	public void setRightAlignment()
	{
		defaultAlignment = Layout.Alignment.ALIGN_OPPOSITE;
		ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
	}

	public void setLeftAlignment()
	{
		defaultAlignment = Layout.Alignment.ALIGN_NORMAL;
		ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);

	}

	public void setCenterAlignment()
	{
		defaultAlignment = Layout.Alignment.ALIGN_CENTER;
		ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
	}

	/**
	 * Toggles bold while keeping italic: with italic on and bold off, pressing bold creates
	 * BOLD_ITALIC from the current font, and pressing it again returns to ITALIC.
	 */
	public void setBoldText()
	{
		if (boldFlage == 0)
		{
			boldFlage = 1;
			if (italicFlage == 1)
			{
				defaultFont = Typeface.create(defaultFont, Typeface.BOLD_ITALIC);
			}
			else
			{
				defaultFont = Typeface.create(defaultFont, Typeface.BOLD);
			}
			ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
		}
		else
		{
			boldFlage = 0;
			if (italicFlage == 1)
			{
				defaultFont = Typeface.create(defaultFont, Typeface.ITALIC);
			}
			else
			{
				defaultFont = Typeface.create(defaultFont, Typeface.NORMAL);
			}
			ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
		}
	}

	/**
	 * Mirror of setBoldText: with bold on, turning italic on gives BOLD_ITALIC and turning it off
	 * gives BOLD.
	 */
	public void setItalicText()
	{
		if (italicFlage == 0)
		{
			italicFlage = 1;
			if (boldFlage == 1)
			{
				defaultFont = Typeface.create(defaultFont, Typeface.BOLD_ITALIC);
			}
			else
			{
				defaultFont = Typeface.create(defaultFont, Typeface.ITALIC);
			}
			ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
		}
		else
		{
			italicFlage = 0;
			if (boldFlage == 1)
			{
				defaultFont = Typeface.create(defaultFont, Typeface.BOLD);
			}
			else
			{
				defaultFont = Typeface.create(defaultFont, Typeface.NORMAL);
			}
			ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
		}
	}

	/**
	 * Flips isUnderLine and returns defaultText wrapped in or stripped of the u tags; defaultText
	 * itself is not changed.
	 */
	public String setUnderLineText()
	{
		String value;
		if (isUnderLine)
		{
			isUnderLine = false;
			value = defaultText.replace("<u>", "").replace("</u>", "");
		}
		else
		{
			isUnderLine = true;
			value = "<u>" + defaultText + "</u>";
		}
		return value;

	}


	/**
	 * Case is rewritten rather than restored: "Double Tap" becomes "DOUBLE TAP" and then "double
	 * tap".
	 */
	public void setCapitalText()
	{
		if (capitalFlage == 0)
		{
			capitalFlage = 1;
			defaultText = defaultText.toUpperCase();
			ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
		}
		else
		{
			capitalFlage = 0;
			defaultText.toLowerCase();
			defaultText = defaultText.toLowerCase();
			ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
		}
	}

	/**
	 * Modal dialog for editing defaultText; it forces the soft keyboard open, and both buttons
	 * hide it before dismissing.
	 */
	private void addTextDialog()
	{

		final Dialog inputTextDialog = new Dialog(this);
		inputTextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inputTextDialog.setContentView(R.layout.input_text_dialog);
		inputTextDialog.setCancelable(false);

		TextView txtTitle = inputTextDialog.findViewById(R.id.txt_toolbar_title_dialog);
		txtTitle.setText("Input Text");
		txtTitle.setTypeface(getFont());

		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		etName = inputTextDialog.findViewById(R.id.et_save);
		etName.setTypeface(defaultFont);
		etName.setText(defaultText);
		etName.setSelection(etName.getText().length());


		Button btnAdd = inputTextDialog.findViewById(R.id.btnAdd);
		btnAdd.setTypeface(getFont());
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Rejects text that is blank after trimming, such as "   ", but stores accepted
				// input untrimmed, so " hi " keeps its spaces.
				if (etName.getText().toString().trim().length() >= 1)
				{
					imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
					defaultText = etName.getText().toString();
					inputTextDialog.dismiss();
					// With a text sticker already present, the new text replaces it; otherwise
					// addTextSticker clears the view and adds a fresh one. Either way the flag
					// ends true.
					if (isTextFound)
					{
						ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
						isTextFound = true;
					}
					else
					{
						addTextSticker(textcolor, VideoEditorActivity.this, stickerView);
						isTextFound = true;
					}

				}
				else
				{
					Toast.makeText(VideoEditorActivity.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
				}

			}
		});

		Button btnCancel = inputTextDialog.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(getFont());
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
				inputTextDialog.dismiss();
			}
		});
		inputTextDialog.show();
	}

	/**
	 * Export choices: video, or GIF at 320, 420 or 480 pixels wide. Each one first sets
	 * isTextFound from the sticker count, so any sticker (text or emoji) triggers rendering.
	 */
	public void saveDialog()
	{
		final Dialog exportDialog = new Dialog(this, R.style.ThemeWithCornersBlack);
		exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exportDialog.setContentView(R.layout.save_dialog);
		exportDialog.setCancelable(false);
		setMyFont((ViewGroup) exportDialog.findViewById(R.id.main));

		ImageView btnExportVideo = exportDialog.findViewById(R.id.btnexportasVideo);
		ImageView btnlowQulity = exportDialog.findViewById(R.id.btnLowQulity);
		ImageView btnmiduimQulity = exportDialog.findViewById(R.id.btnMidiaumQulity);
		ImageView btnHeighQuility = exportDialog.findViewById(R.id.btnHeighQuility);
		ImageView btnClose = exportDialog.findViewById(R.id.btnClose);

		btnExportVideo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isVideo = true;
				if (stickerView.getStickerCount() > 0)
				{
					isTextFound = true;
				}
				else
				{
					isTextFound = false;
				}
				// With no filter and no sticker there is nothing to render, so the input video is
				// shared as is.
				if (isFilterFound || isTextFound)
				{
					saveVideo();
				}
				else
				{

					Intent intent = new Intent();
					intent.putExtra("VideoPath", videoInputPath);
					intent.putExtra("operation_key", "Video");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AdsClass.showFullscreen(VideoEditorActivity.this, ShareActivity.class.getName(), intent);
				}
				exportDialog.dismiss();
			}
		});


		btnlowQulity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				size = "320";
				if (stickerView.getStickerCount() > 0)
				{
					isTextFound = true;
				}
				else
				{
					isTextFound = false;
				}
				// When an overlay is needed, the overlay video is rendered first and
				// isGifAfterOverlay makes its success start the GIF pass; otherwise the GIF is
				// made directly from the input.
				if (isFilterFound || isTextFound)
				{
					isGifAfterOverlay = true;
					saveVideo();

				}
				else
				{
					isGifAfterOverlay = false;
					output_path = videoInputPath;
					exportGif(size, videoInputPath);
				}
				exportDialog.dismiss();
			}
		});

		btnmiduimQulity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				size = "420";
				if (stickerView.getStickerCount() > 0)
				{
					isTextFound = true;
				}
				else
				{
					isTextFound = false;
				}
				if (isFilterFound || isTextFound)
				{
					isGifAfterOverlay = true;
					saveVideo();

				}
				else
				{
					isGifAfterOverlay = false;
					output_path = videoInputPath;
					exportGif(size, videoInputPath);
				}
				exportDialog.dismiss();
			}
		});


		btnHeighQuility.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				size = "480";
				if (stickerView.getStickerCount() > 0)
				{
					isTextFound = true;
				}
				else
				{
					isTextFound = false;
				}
				if (isFilterFound || isTextFound)
				{
					isGifAfterOverlay = true;
					saveVideo();

				}
				else
				{
					isGifAfterOverlay = false;
					output_path = videoInputPath;
					exportGif(size, videoInputPath);
				}
				exportDialog.dismiss();
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exportDialog.dismiss();
			}
		});

		exportDialog.show();
	}


	/**
	 * Writes a timestamped GIF into a Gif folder under the app's Android/data path on external
	 * storage. Setting isVideo false makes the success handler send the GIF extras.
	 */
	public void exportGif(String size, String videoInputPath)
	{
		try
		{
			File mFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
					+ getApplicationContext().getPackageName() + "/Gif");
			if (!mFolder.exists())
			{
				mFolder.mkdirs();
			}

			String timeStamp = String.valueOf(System.currentTimeMillis());
			gifOutPutPath = mFolder.toString() + "/Gif_" + timeStamp + ".gif";
			isVideo = false;
			// scale=size:-2 fixes the width and lets FFmpeg compute an even height that keeps the
			// aspect ratio: a 1920x1080 input at size 320 becomes 320x180.
			command = "-i " + videoInputPath + " -strict experimental -filter:v scale=" + size + ":-2 " + gifOutPutPath;
			// Passing separate array elements keeps paths containing spaces intact, unlike the
			// joined command string.
			String[] cmd = new String[]{"-i", videoInputPath, "-strict", "experimental", "-filter:v", "scale=" + size + ":-2", gifOutPutPath};
			if (cmd.length != 0)
			{
				execFFmpegBinary(cmd);
			}
			else
			{
				Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Pauses the preview, saves the sticker layer to a new file from FileUtil, re-decodes it
	 * through decodeFile with videowidth, and writes it as a timestamped PNG. FFmpeg then draws
	 * that PNG over the input video into a timestamped MP4.
	 */
	public void saveVideo()
	{
		if (colorSaveFalg == 0)
		{
			if (demovideoview != null)
			{
				demovideoview.pause();
			}
			String overay_path = (new File(getExternalFilesDir(null).getPath())).getPath() + "/" + System.currentTimeMillis() + ".png";
			File file = FileUtil.getNewFile(this, "Sticker");

			if (file != null)
			{
				stickerView.save(file, stickerView, videowidth);
				String path = file.getPath();
				Bitmap bitmap1 = decodeFile(path, videowidth);
				File imagePath = new File(overay_path);
				FileOutputStream fos;
				try
				{
					fos = new FileOutputStream(imagePath);
					// PNG is lossless, so the quality argument has no effect.
					bitmap1.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
			}

			output_path = getExternalFilesDir(null) + "/video_" + System.currentTimeMillis() + ".mp4";
			// overlay=0:0 puts the PNG's top-left corner at the video's top-left corner, so the
			// sticker image must match the video's frame size to line up.
			command = "-i " + videoInputPath + " -i " + overay_path + " -filter_complex overlay=0:0 " + output_path;
			String cmd[] = new String[]{"-i", videoInputPath, "-i", overay_path, "-filter_complex", "overlay=0:0", output_path};
			if (cmd.length != 0)
			{
				// The dialog is shown here and again in onStart; a failure or the final success
				// dismisses it.
				progressDialog.show();
				execFFmpegBinary(cmd);
			}
			else
			{
				Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();
			}
		}
		else if (colorSaveFalg == 1)
		{
			colorSaveFalg = 0;
		}


	}

	/**
	 * Opens the input dialog automatically the first time, while no text sticker exists, then
	 * highlights the Text tab and shows only its panel.
	 */
	private void showTextTab()
	{
		if (!isTextFound)
		{
			addTextDialog();
		}


		imgText.setImageResource(R.drawable.ic_text);
		imgMusic.setImageResource(R.drawable.ic_music_unselected);
		imagFilter.setImageResource(R.drawable.ic_filter_unselected);
		imgSticker.setImageResource(R.drawable.ic_sticker_unselected);

		layOutaddText.setVisibility(View.VISIBLE);
		layOutAddMusic.setVisibility(View.GONE);
		layFilterVideo.setVisibility(View.GONE);
		layAddSticker.setVisibility(View.GONE);
	}

	/**
	 * The tab switchers each mark one icon as selected and show only the matching panel.
	 */
	private void showMusicTab()
	{
		imgText.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_unselected));
		imgMusic.setImageDrawable(getResources().getDrawable(R.drawable.ic_music));
		imagFilter.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_unselected));
		imgSticker.setImageDrawable(getResources().getDrawable(R.drawable.ic_sticker_unselected));

		layOutaddText.setVisibility(View.GONE);
		layOutAddMusic.setVisibility(View.VISIBLE);
		layFilterVideo.setVisibility(View.GONE);
		layAddSticker.setVisibility(View.GONE);
	}

	private void showFilterTab()
	{
		imgText.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_unselected));
		imgMusic.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_unselected));
		imagFilter.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
		imgSticker.setImageDrawable(getResources().getDrawable(R.drawable.ic_sticker_unselected));

		layOutaddText.setVisibility(View.GONE);
		layOutAddMusic.setVisibility(View.GONE);
		layFilterVideo.setVisibility(View.VISIBLE);
		layAddSticker.setVisibility(View.GONE);
	}

	private void showStickerTab()
	{
		imgText.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_unselected));
		imgMusic.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_unselected));
		imagFilter.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_unselected));
		imgSticker.setImageDrawable(getResources().getDrawable(R.drawable.ic_sticker));

		layOutaddText.setVisibility(View.GONE);
		layOutAddMusic.setVisibility(View.GONE);
		layFilterVideo.setVisibility(View.GONE);
		layAddSticker.setVisibility(View.VISIBLE);
	}


	public void setFontAdapter()
	{
		fontRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(VideoEditorActivity.this, RecyclerView.HORIZONTAL, false);
		fontRecyclerView.setLayoutManager(layoutManager);
		fontAdapter = new FontListAdapter(this, fontName);
		fontRecyclerView.setAdapter(fontAdapter);
		// The first Integer is the font index into fontName; the font is loaded from the asset
		// font folder and applied by rebuilding the sticker.
		fontAdapter.setItemClickCallback(new SingleCallback<Boolean, Integer, Integer>()
		{
			@Override
			public void onSingleCallback(Boolean b, Integer integer, Integer integer2)
			{
				defaultFont = Typeface.createFromAsset(getAssets(), "inputfont/" + fontName.get(integer));
				ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
			}
		});
	}

	public void setColorAdapter()
	{
		colorRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(VideoEditorActivity.this, RecyclerView.HORIZONTAL, false);
		colorRecyclerView.setLayoutManager(layoutManager);
		colorListAdapter = new ColorListAdapter(this, colorList);
		colorRecyclerView.setAdapter(colorListAdapter);
		colorListAdapter.setItemClickCallback(new SingleCallback<Boolean, Integer, Integer>()
		{
			@Override
			public void onSingleCallback(Boolean b, Integer integer, Integer integer2)
			{
				// The colour adapter reports its index in the second Integer, unlike the font
				// adapter.
				textcolor = colorList.get(integer2).getColor();
				ChangeTextSticker(textcolor, VideoEditorActivity.this, stickerView);
			}
		});
	}

	public void setEmojiAdapter()
	{
		emojiAdapter = new EmojiAdapter(this, emojiName);
		sticker_grid.setAdapter(emojiAdapter);
		emojiAdapter.setItemClickCallback(new SingleCallback<Boolean, Integer, Integer>()
		{
			@Override
			public void onSingleCallback(Boolean b, Integer integer, Integer integer2)
			{
				// The emoji index also arrives in the second Integer.
				addEmojiSticker(integer2);
			}
		});
	}


	public void setFilterAdapter()
	{
		filterRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(VideoEditorActivity.this, RecyclerView.HORIZONTAL, false);
		filterRecyclerView.setLayoutManager(layoutManager);
		videoFilterAdapter = new VideoFilterAdapter(this, effectsArr, filtername);
		filterRecyclerView.setAdapter(videoFilterAdapter);
		videoFilterAdapter.setItemClickCallback(new SingleCallback<Boolean, Integer, Integer>()
		{
			@Override
			public void onSingleCallback(Boolean b, Integer position, Integer effectIndex)
			{
				// Index 0 means no filter and clears isFilterFound; any other index marks the
				// export as needing the overlay pass.
				if (effectIndex == 0)
				{

					isFilterFound = false;

				}
				else
				{

					isFilterFound = true;
				}
				// Stored globally so onResume can restore the same image; notifyDataSetChanged
				// redraws the list so the selection shows.
				ConstantFlag.selectedEffect = effectIndex;
				overlayIv.setVisibility(View.VISIBLE);
				overlayIv.setImageResource(effectsArr[position]);
				videoFilterAdapter.notifyDataSetChanged();
			}
		});
	}


	/**
	 * Gets the FFmpeg instance once, then loads its binary asynchronously; load failure or an
	 * unsupported device shows a dialog that ends the activity, and success only logs.
	 */
	private void loadFFMpegBinary()
	{
		try
		{
			if (ffmpeg == null)
			{
				Log.d(TAG, "ffmpeg : era nulo");
				ffmpeg = FFmpeg.getInstance(this);
			}
			ffmpeg.loadBinary(new LoadBinaryResponseHandler()
			{

				@Override
				public void onFailure()
				{
					showUnsupportedExceptionDialog();
				}

				@Override
				public void onSuccess()
				{
					Log.d(TAG, "ffmpeg : correct Loaded");
				}
			});
		}
		catch (FFmpegNotSupportedException e)
		{
			showUnsupportedExceptionDialog();
		}
		catch (Exception e)
		{
			Log.d(TAG, "EXception no controlada : " + e);
		}
	}

	/**
	 * Cannot be cancelled, so the user's only way out is OK, which finishes the activity.
	 */
	private void showUnsupportedExceptionDialog()
	{
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.device_not_supported))
				.setMessage(getResources().getString(R.string.device_not_supported_message))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						VideoEditorActivity.this.finish();
					}
				})
				.create()
				.show();

	}


	/**
	 * Runs one FFmpeg command asynchronously; if another command is still running,
	 * FFmpegCommandAlreadyRunningException is only logged and no callback fires. Inside the
	 * handler, command refers to this String[] parameter, which shadows the field of the same
	 * name.
	 */
	private void execFFmpegBinary(final String[] command)
	{
		try
		{
			ffmpeg.execute(command, new ExecuteBinaryResponseHandler()
			{
				@Override
				public void onFailure(String s)
				{
					// On failure the progress dialog is closed and the paused preview resumes.
					Log.d(TAG, "FAILED with output : " + s);
					progressDialog.dismiss();
					Toast.makeText(VideoEditorActivity.this, "Fail", Toast.LENGTH_SHORT).show();
					if (demovideoview != null)
					{
						demovideoview.start();
					}


				}

				@Override
				public void onSuccess(String s)
				{
					// Two-pass export: when isGifAfterOverlay is set, this success is the
					// overlay render, so output_path now holds the stickered video and the GIF
					// is built from it. It is cleared first so the GIF's own success falls
					// through to the share branch below, and isVideo is cleared so that branch
					// sends the GIF extras.
					Log.d(TAG, "SUCCESS with output : " + s);
					if (isGifAfterOverlay)
					{
						isGifAfterOverlay = false;
						isVideo = false;
						exportGif(size, output_path);
					}
					else
					{
						progressDialog.dismiss();
						if (isVideo)
						{
							Intent intent = new Intent();
							intent.putExtra("VideoPath", output_path);
							intent.putExtra("operation_key", "Video");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AdsClass.showFullscreen(VideoEditorActivity.this, ShareActivity.class.getName(), intent);

						}
						else
						{
							Intent intent = new Intent();
							intent.putExtra("VideoPath", output_path);
							intent.putExtra("GifPath", gifOutPutPath);
							intent.putExtra("operation_key", "Gif");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AdsClass.showFullscreen(VideoEditorActivity.this, ShareActivity.class.getName(), intent);
						}
					}

				}

				@Override
				public void onProgress(String s)
				{
					Log.d(TAG, "progress : " + s);
					// FFmpeg progress lines containing "time=" indicate encoding is under way, so
					// the loader message is set.
					if (s.contains("time="))
					{
						progressDialog.setMessage(getResources().getString(R.string.apply_loader));

					}


				}

				@Override
				public void onStart()
				{
					Log.d(TAG, "Started command : ffmpeg " + command);
					progressDialog.setMessage(getResources().getString(R.string.apply_loader));
					progressDialog.show();
				}

				@Override
				public void onFinish()
				{
					Log.d(TAG, "Finished command : ffmpeg " + command);

				}
			});
		}
		catch (FFmpegCommandAlreadyRunningException e)
		{
			Log.e(TAG, "execFFmpegBinary: " + e);
			e.printStackTrace();
		}

	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Restores the filter image after returning from another screen;
		// ConstantFlag.selectedEffect must be a valid index into effectsArr.
		overlayIv.setImageResource(effectsArr[ConstantFlag.selectedEffect]);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}


	@Override
	public void onBackPressed()
	{
		// The superclass handles the back press first, then showBackAds runs.
		super.onBackPressed();
		showBackAds();
	}
}
