// Stand-in for the StickerView library (com.xiaopo.flying.sticker), which is not served.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Text over a drawable. Sized by its drawable when that has a size (an emoji), else by the text
 * plus padding over a transparent shape.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GradientDrawable shape = new GradientDrawable();
    private final int padding;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextSticker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, metrics));
        paint.setColor(Color.WHITE);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        shape.setColor(Color.TRANSPARENT);
    }

    public void setText(String text) {
        this.text = text;
        layout = null;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
    }

    public void setUnderLine() {
        paint.setUnderlineText(true);
    }

    public void removeUnderLine() {
        paint.setUnderlineText(false);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /** Lays the text out again; the sticker's size follows it. */
    public void resizeText() {
        // This only lays the text out again, so the sticker's size follows the text. In the
        // StickerView library, resizeText instead shrinks the text size until the text fits inside
        // the sticker's drawable bounds.
        layout = null;
        textLayout();
    }

    private StaticLayout textLayout() {
        if (layout == null) {
            int width = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(alignment).build();
        }
        return layout;
    }

    private boolean sizedByDrawable() {
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
    }

    @Override
    public Drawable getDrawable() {
        return drawable != null ? drawable : shape;
    }

    @Override
    public int getWidth() {
        return sizedByDrawable() ? drawable.getIntrinsicWidth() : textLayout().getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return sizedByDrawable() ? drawable.getIntrinsicHeight() : textLayout().getHeight() + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas) {
        StaticLayout textLayout = textLayout();
        int width = getWidth();
        int height = getHeight();
        canvas.save();
        canvas.concat(getMatrix());
        Drawable background = getDrawable();
        background.setBounds(0, 0, width, height);
        background.draw(canvas);
        canvas.translate((width - textLayout.getWidth()) / 2f, (height - textLayout.getHeight()) / 2f);
        textLayout.draw(canvas);
        canvas.restore();
    }
}
