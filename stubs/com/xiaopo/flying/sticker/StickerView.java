// Stand-in for the StickerView library (com.xiaopo.flying.sticker), which is not served.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers; a touch selects, drags, double-taps a sticker, and the selected sticker's
 * corner icons run their events (delete, flip, zoom).
 */
public class StickerView extends FrameLayout {
    private static final String TAG = "StickerView";

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    // The last added or touched sticker: replace() swaps it and the icons act on it.
    private Sticker current;
    private boolean selected;
    private BitmapStickerIcon activeIcon;
    private boolean dragged;
    private float downX, downY, lastX, lastY;
    private Sticker lastTapped;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker centred, scaled down to the view's width if wider, and selects it. */
    public void addSticker(Sticker sticker) {
        float scale = 1f;
        if (getWidth() > 0 && sticker.getWidth() > getWidth()) {
            scale = (float) getWidth() / sticker.getWidth();
        }
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        current = sticker;
        selected = true;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    /** Puts the sticker in the current one's place (same matrix, same centre); adds it if there is none. */
    public void replace(Sticker sticker) {
        int index = stickers.indexOf(current);
        if (index < 0) {
            addSticker(sticker);
            return;
        }
        RectF before = current.getMappedBound();
        sticker.getMatrix().set(current.getMatrix());
        RectF after = sticker.getMappedBound();
        sticker.getMatrix().postTranslate(before.centerX() - after.centerX(), before.centerY() - after.centerY());
        stickers.set(index, sticker);
        current = sticker;
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        current = null;
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * Writes the stickers (no border, no icons) on a transparent background as a PNG of the
     * view's size. width is not used: the caller scales the picture to the video's width.
     */
    public void save(File file, StickerView view, float width) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.drawStickers(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.d(TAG, "save: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        } catch (IOException e) {
            Log.e(TAG, "save: " + e);
        }
    }

    void removeCurrentSticker() {
        Sticker sticker = current;
        if (sticker != null && stickers.remove(sticker)) {
            current = null;
            invalidate();
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
        }
    }

    void flipCurrentSticker() {
        if (current != null) {
            current.getMatrix().preScale(-1f, 1f, current.getWidth() / 2f, current.getHeight() / 2f);
            invalidate();
            if (listener != null) {
                listener.onStickerFlipped(current);
            }
        }
    }

    /** Scales the current sticker about its centre by how far (x, y) moved from or to it. */
    void zoomCurrentSticker(float x, float y) {
        // This stub only scales, about the sticker's centre. In the StickerView library, the zoom
        // icon's move event both zooms and rotates the current sticker, following the finger's
        // distance and angle around its centre, but nothing in this stub rotates a sticker.
        if (current == null) {
            return;
        }
        RectF bound = current.getMappedBound();
        double before = Math.hypot(lastX - bound.centerX(), lastY - bound.centerY());
        if (before >= 1) {
            float scale = (float) (Math.hypot(x - bound.centerX(), y - bound.centerY()) / before);
            current.getMatrix().postScale(scale, scale, bound.centerX(), bound.centerY());
            invalidate();
        }
    }

    void zoomFinished() {
        if (current != null && listener != null) {
            listener.onStickerZoomFinished(current);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        // Only down, move, up and cancel are handled here, and every other action is ignored. A
        // second finger going down does nothing in this stub, unlike the StickerView library,
        // which zooms and rotates the current sticker with two fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragged = false;
                activeIcon = findIcon(x, y);
                if (activeIcon != null) {
                    return true;
                }
                Sticker touched = findSticker(x, y);
                if (touched == null) {
                    selected = false;
                    invalidate();
                    return false;
                }
                current = touched;
                selected = true;
                invalidate();
                if (listener != null) {
                    listener.onStickerClicked(touched);
                }
                if (touched == lastTapped && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapped = null;
                    if (listener != null) {
                        listener.onStickerDoubleTapped(touched);
                    }
                } else {
                    lastTapped = touched;
                    lastTapTime = event.getEventTime();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeIcon != null) {
                    activeIcon.getIconEvent().onActionMove(this, event);
                } else if (current != null && (dragged || Math.hypot(x - downX, y - downY) > touchSlop)) {
                    dragged = true;
                    current.getMatrix().postTranslate(x - lastX, y - lastY);
                    if (constrained) {
                        keepInside(current);
                    }
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (activeIcon != null) {
                    activeIcon.getIconEvent().onActionUp(this, event);
                } else if (dragged && current != null && listener != null) {
                    listener.onStickerDragFinished(current);
                }
                activeIcon = null;
                dragged = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                activeIcon = null;
                dragged = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
        if (selected && current != null && !locked) {
            RectF bound = current.getMappedBound();
            canvas.drawRect(bound, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                float[] p = iconCentre(icon, bound);
                icon.draw(canvas, p[0], p[1]);
            }
        }
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    private float[] iconCentre(BitmapStickerIcon icon, RectF bound) {
        int gravity = icon.getGravity();
        float x = (gravity == 1 || gravity == 3) ? bound.right : bound.left;
        float y = (gravity == 2 || gravity == 3) ? bound.bottom : bound.top;
        return new float[]{x, y};
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (!selected || current == null) {
            return null;
        }
        RectF bound = current.getMappedBound();
        for (BitmapStickerIcon icon : icons) {
            float[] p = iconCentre(icon, bound);
            if (icon.getIconEvent() != null && Math.hypot(x - p[0], y - p[1]) <= icon.getRadius()) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private void keepInside(Sticker sticker) {
        RectF b = sticker.getMappedBound();
        float dx = b.left < 0 ? -b.left : (b.right > getWidth() ? getWidth() - b.right : 0);
        float dy = b.top < 0 ? -b.top : (b.bottom > getHeight() ? getHeight() - b.bottom : 0);
        sticker.getMatrix().postTranslate(dx, dy);
    }
}
