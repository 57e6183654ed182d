/*
 * Drags a whole window added through WindowManager. A press records the finger's raw screen
 * position and the window's x and y. Each move adds the finger's travel to those values and pushes
 * the new position with updateViewLayout. The view's layout params must be
 * WindowManager.LayoutParams, or the cast throws.
 */
package com.bravevik.qxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatWindowLayout extends FrameLayout {
	public FloatWindowLayout(Context context) {
		super(context);
	}

	public FloatWindowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatWindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private int touchDownX;
	private int touchDownY;
	private int touchDownLayoutX;
	private int touchDownLayoutY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the window moves under the finger, so
				// view-relative coordinates would shift with it.
				touchDownX = (int)event.getRawX();
				touchDownY = (int)event.getRawY();
				WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)getLayoutParams();
				touchDownLayoutX = layoutParams.x;
				touchDownLayoutY = layoutParams.y;
				return true;
			case MotionEvent.ACTION_MOVE:
				layoutParams = (WindowManager.LayoutParams)getLayoutParams();
				float dx = event.getRawX() - touchDownX;
				float dy = event.getRawY() - touchDownY;
				layoutParams.x = (int)(touchDownLayoutX + dx);
				layoutParams.y = (int)(touchDownLayoutY + dy);
				// Left|top gravity makes x and y offsets from the screen's top-left corner,
				// matching the raw-coordinate deltas.
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				setLayoutParams(layoutParams);
				WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				windowManager.updateViewLayout(this, layoutParams);
				break;
		}
		// Every event is consumed, so no touch reaches the framework's default handling.
		return true;
	}
}
