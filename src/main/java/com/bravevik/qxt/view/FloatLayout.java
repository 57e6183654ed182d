/*
 * Lets the user drag a single child around with a finger by scrolling this layout's content, not
 * by moving the child. addView turns the child's left and top margins into a starting scroll
 * offset and rejects a second child. onTouchEvent keeps the touch point and scroll offset from a
 * press that lands on the child, then scrolls by the finger's travel on each move. scrollTo clamps
 * every offset so the child stays inside the layout.
 */
package com.bravevik.qxt.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可以用Move手指来拖动内部View
 */
public class FloatLayout extends FrameLayout {

	public FloatLayout(Context context) {
		super(context);
	}

	public FloatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void addView(final View child, int index,
			ViewGroup.LayoutParams params) {
		if (params instanceof LayoutParams) {
			final LayoutParams layoutParams = (LayoutParams)params;
			int x = 0;
			int y = 0;
			// Margins are zeroed so the child is laid out at the origin and placed only by
			// scrolling; keeping them would apply the offset twice.
			if (layoutParams.leftMargin != 0) {
				x = layoutParams.leftMargin;
				layoutParams.leftMargin = 0;
			}
			if (layoutParams.topMargin != 0) {
				y = layoutParams.topMargin;
				layoutParams.topMargin = 0;
			}
			// Scroll moves content the opposite way, so a leftMargin of 50 becomes scrollTo(-50,
			// …) and shows the child 50px to the right.
			final int sx = -x;
			final int sy = -y;
			// Posted because scrollTo clamps using measured sizes, which are still zero before
			// layout and would clamp any offset to 0.
			post(() -> scrollTo(sx, sy));
		}
		super.addView(child, index, params);
		// The count is read after super.addView, so it already includes the child just added.
		int childCount = getChildCount();
		if (childCount > 1) {
			throw new IllegalArgumentException("FloatLayout can only add 1 child view");
		}
	}

	private float touchDownOffsetX;
	private float touchDownOffsetY;
	private float touchDownX;
	private float touchDownY;
	private boolean isTouched = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int childCount = getChildCount();
		View child = childCount == 0 ? null : getChildAt(0);
		if (child != null) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Child bounds are shifted by the scroll so they match where the child is
					// drawn in touch coordinates.
					Rect rect = new Rect(child.getLeft() - getScrollX(), child.getTop() - getScrollY(), child.getRight() - getScrollX(), child.getBottom() - getScrollY());
					if (rect.contains((int)event.getX(), (int)event.getY())) {
						isTouched = true;
						touchDownX = event.getX();
						touchDownY = event.getY();
						touchDownOffsetX = getScrollX();
						touchDownOffsetY = getScrollY();
					} else {
						isTouched = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getX() - touchDownX;
					float dy = event.getY() - touchDownY;
					// The finger's travel is subtracted: from offset -50, moving 30px right
					// scrolls to -80, drawing the child 30px further right.
					int toX = (int)(touchDownOffsetX - dx);
					int toY = (int)(touchDownOffsetY - dy);
					scrollTo(toX, toY);
					break;
			}
		}
		// Returning true after a press on the child claims the gesture so the following move
		// events reach this view.
		if (isTouched) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void scrollTo(int x, int y) {
		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		View child = getChildAt(0);
		// The allowed range is [-(parent − child), 0]: with width 500 and child 200, x is clamped
		// to [-300, 0]. A child wider than the parent ends at 0.
		int scrollMaxX = -(getMeasuredWidth() - child.getMeasuredWidth());
		int scrollMixX = 0;
		int scrollMaxY = -(getMeasuredHeight() - child.getMeasuredHeight());
		int scrollMixY = 0;

		int finallyX = x;
		int finallyY = y;

		if (x < scrollMaxX) {
			finallyX = scrollMaxX;
		}
		if (finallyX > scrollMixX) {
			finallyX = scrollMixX;
		}
		if (y < scrollMaxY) {
			finallyY = scrollMaxY;
		}
		if (finallyY > scrollMixY) {
			finallyY = scrollMixY;
		}
		super.scrollTo(finallyX, finallyY);
	}
}
