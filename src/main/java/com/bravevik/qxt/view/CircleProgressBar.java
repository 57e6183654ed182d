/*
 * Draws a progress ring as an arc whose sweep is the 0 to 100 progress value scaled to 360
 * degrees, optionally shaded with a white-to-color sweep gradient. setProgress and setSweeped
 * store state and invalidate, and onDraw rebuilds the paint and bounds on each draw.
 */
package com.bravevik.qxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    private int progress = 60; //进度
    /**
     * Stroke width in raw pixels, not scaled by density.
     */
    private int ringWidth = 3;
    private boolean isSweeped = false;//是否需要发光
    private int progressColor = 0xFF3794FF;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawNormalRing(canvas);
    }

    ////////////////////////////////////////

    public void setProgress(int progress) {
        // Out-of-range values are clamped to 0..100 before storing.
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }

        this.progress = progress;
        invalidate();
    }

    public void setSweeped(boolean sweeped) {
        isSweeped = sweeped;
        invalidate();
    }

    ////////////////////////////////////////

    private void drawNormalRing(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(progressColor);

        int center = getMeasuredWidth() / 2;
        int center2 = getMeasuredHeight() / 2;
        int R = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;
        // Insets the ring by twice the stroke width from the smaller half-size, e.g. a 100 x 100
        // view gives 50 - 6 = 44.
        int radius = R - ringWidth - ringWidth;

        RectF oval = new RectF(center - radius, center2 - radius, center + radius, center2
                + radius);

        if (isSweeped) {
            // The gradient also starts at 3 o'clock, so a partial arc shows only the first part of
            // the fade from white.
            Shader mShader = new SweepGradient(center, center2, Color.WHITE, progressColor);// 绕中心从白色渐变到进度色
            paint.setShader(mShader);
        }

        paint.setAntiAlias(true);
        // The arc starts at 3 o'clock and runs clockwise; integer math gives 360 * 60 / 100 = 216
        // degrees for the default 60.
        canvas.drawArc(oval, 0, 360 * progress / 100, false, paint);
    }
}
