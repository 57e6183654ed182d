/*
 * Draws its image clipped to the largest circle that fits inside the padded content area, for use
 * as an avatar.
 */
package com.bravevik.qxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// 圆形Imageview，头像专用
public class CircleAvatarView extends AppCompatImageView {
    public CircleAvatarView(Context context) {
        super(context);
    }

    public CircleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving before the clip and restoring after keeps the circular clip from affecting
        // anything drawn on this canvas afterwards.
        canvas.save();

        // 创建圆形路径
        Path path = new Path();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Example: 100 x 80 content with no padding gives radius 40 centered at (50, 40), trimming
        // the sides of the image.
        int radius = Math.min(width, height) / 2;
        path.addCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);

        canvas.restore();
    }
}
