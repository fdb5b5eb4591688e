/*
 * Stand-in for the CircularSeekBar widget, which no package registry serves. A view that draws a
 * circular track and, from its centre position, the arc of its progress; progress runs 1..255
 * with 127 at the top of the circle, and a touch on the ring sets it while touch is enabled.
 * Only the members the app calls.
 */
package com.devadvance.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBar extends View {
    private static final int MAX = 255;
    private static final int CENTRE = 127;
    // The progress range covers this many degrees of the circle, half to each side of the top.
    private static final float SWEEP = 120f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float circleSize;
    private boolean touchEnabled;
    private int progress = CENTRE;

    public CircularSeekBar(Context context) {
        super(context);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
    }

    public void setCircleSizeVar(float size) {
        circleSize = size;
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setIsTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(1, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = circleSize > 0 ? Math.min(circleSize, Math.min(getWidth(), getHeight())) : Math.min(getWidth(), getHeight());
        float stroke = Math.max(2f, size / 20f);
        circlePaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        bounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawOval(bounds, circlePaint);
        // Angles in Canvas start at 3 o'clock; -90 is the top of the circle.
        canvas.drawArc(bounds, -90f, angleOf(progress), false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // 0 degrees at the top, growing clockwise.
        float degrees = (float) Math.toDegrees(Math.atan2(dx, -dy));
        setProgress(Math.round(CENTRE + degrees * (MAX - 1) / SWEEP));
        return true;
    }

    private static float angleOf(int progress) {
        return (progress - CENTRE) * SWEEP / (MAX - 1);
    }
}
