package com.telsarix.v3esandroid.antivirus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The scan screen's ring: a filled disc of ringSize (diameter, px) centred in its bounds, with a
 * stroke arc of ringWidth drawn clockwise from the top over progress (0..1) of the circle.
 * ScanActivity animates progress, ringSize, ringAlpha and ringWidth through ObjectAnimator, so each
 * has a public setter; alpha is clamped to 0..255.
 */
public class RingView extends Drawable {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float initSize;
    private float ringSize;
    private int ringWidth;
    private int ringAlpha = 255;
    private float progress;

    private RingView(RingViewBuilder builder) {
        this.initSize = builder.size;
        this.ringSize = builder.size;
        this.ringWidth = builder.strokeWidth;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(builder.fillColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(builder.strokeColor);
    }

    public float getInitSize() {
        return initSize;
    }

    public int getRingWidth() {
        return ringWidth;
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
        invalidateSelf();
    }

    public float getRingSize() {
        return ringSize;
    }

    public void setRingSize(float ringSize) {
        this.ringSize = ringSize;
        invalidateSelf();
    }

    public int getRingAlpha() {
        return ringAlpha;
    }

    public void setRingAlpha(int ringAlpha) {
        this.ringAlpha = Math.max(0, Math.min(255, ringAlpha));
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = ringSize / 2f;
        RectF oval = new RectF(b.exactCenterX() - r, b.exactCenterY() - r, b.exactCenterX() + r, b.exactCenterY() + r);
        int fillAlpha = Color.alpha(fillPaint.getColor());
        fillPaint.setAlpha(fillAlpha * ringAlpha / 255);
        canvas.drawOval(oval, fillPaint);
        fillPaint.setAlpha(fillAlpha);
        if (ringWidth > 0 && progress > 0f) {
            strokePaint.setStrokeWidth(ringWidth);
            strokePaint.setAlpha(ringAlpha);
            canvas.drawArc(oval, -90f, 360f * Math.min(1f, progress), false, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        setRingAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) initSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) initSize;
    }

    public static class RingViewBuilder {
        private int size;
        private int fillColor;
        private int strokeColor;
        private int strokeWidth;

        public RingViewBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        public RingViewBuilder setFillColor(int fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public RingViewBuilder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public RingViewBuilder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public RingView build() {
            return new RingView(this);
        }
    }
}
