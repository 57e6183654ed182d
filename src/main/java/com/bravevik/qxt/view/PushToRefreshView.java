/*
 * Wraps one scrolling content view with optional header and footer views that come into view when
 * the user drags past the content's top or bottom edge. dispatchTouchEvent turns the drag distance
 * into a pushed height for the head or foot, and dispatchDraw shifts every child by that height so
 * the off-screen header or footer slides in. setHeadPushedHeight and setFootPushedHeight report
 * progress and fire the refresh callback once the full header or footer height is reached. On
 * release, a Handler animates the height back to zero, or to the full height when holding is on.
 * Vertical drags and flings are also sent as nested pre-scroll to a nested-scrolling parent.
 */
package com.bravevik.qxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class PushToRefreshView extends ViewGroup implements GestureDetector.OnGestureListener {
	private static final int FLING_MIN_VELOCITY = 200;
	private static final int WHAT_SCROLL_BACK = 0;

	/**
	 * Receives every event that dispatchTouchEvent handles, but only onFling acts on them.
	 */
	GestureDetector gestureDetector = new GestureDetector(this.getContext(), this);

	// 头部、底部视图的高度，即最大拉动高度
	private int MAX_PUSHED_HEIGHT_HEAD = 100;
	private int MAX_PUSHED_HEIGHT_FOOT = 100;
	// 正在 toucn_down状态中
	private boolean isInTouchDown = false;
	// 开始Push事件
	private boolean pushStarted = false;
	/**
	 * touchStartY is where the pull began once an edge was reached, touchDownY is the ACTION_DOWN
	 * position used for the 30 px threshold, and touchStartYRawY is the previous raw Y used to
	 * compute nested-scroll deltas.
	 */
	private float touchStartY, touchStartYRawY, touchDownY;
	private int headPushedHeight = 0, footPushedHeight = 0;
	private OnPushRefreshedListener listener;
	private View headView, footView, lvChild;

	/**
	 * pushHold stops progress and refresh callbacks after a refresh has fired, until the pushed
	 * height returns to 0; pushLocked records that the current gesture pulled the head or foot, so
	 * the release can be intercepted.
	 */
	private boolean pushHold = false;
	private boolean pushLocked = false;

	private boolean headPushedEnable = true;
	private boolean footPushedEnable = true;
	private boolean holdAfterPushed = true;

	private int scrollBackTarget = 0;

	/**
	 * When set to true mid-gesture, the rest of that gesture goes to plain ViewGroup dispatch; the
	 * next ACTION_DOWN clears it.
	 */
	public boolean disableOneTime = false;

	private NestedScrollingChildHelper mHelper;

	/**
	 * Each constructor turns nested scrolling on, so every gesture can start a nested scroll with
	 * a parent.
	 */
	public PushToRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mHelper = new NestedScrollingChildHelper(this);
		mHelper.setNestedScrollingEnabled(true);
	}

	public PushToRefreshView(Context context) {
		super(context);
		mHelper = new NestedScrollingChildHelper(this);
		mHelper.setNestedScrollingEnabled(true);
	}

	public PushToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHelper = new NestedScrollingChildHelper(this);
		mHelper.setNestedScrollingEnabled(true);
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		// Children are sorted by tag; every untagged child overwrites lvChild, so the last
		// untagged child added becomes the scrolling content.
		if ("head".equals(child.getTag())) {
			headView = child;
		} else if ("foot".equals(child.getTag())) {
			footView = child;
		} else {
			lvChild = child;
		}
		super.addView(child, index, params);
	}

	public void setPushListener(OnPushRefreshedListener l) {
		this.listener = l;
	}

	public void setHeadPushedEnable(boolean enable) {
		headPushedEnable = enable;
	}

	public void setFootPushedEnable(boolean enable) {
		footPushedEnable = enable;
	}

	public int getMaxPushedHeight() {
		return MAX_PUSHED_HEIGHT_HEAD;
	}

	public boolean isReachMaxPushHead() {
		return headPushedHeight >= MAX_PUSHED_HEIGHT_HEAD;
	}

	public boolean isReachMaxPushFoot() {
		return footPushedHeight >= MAX_PUSHED_HEIGHT_FOOT;
	}

	/**
	 * 触发刷新后是否停留展示
	 * 
	 * @param enable
	 *            true代表停留展示， false代表直接反弹开来
	 */
	public void setHoldAfterPushed(boolean enable) {
		holdAfterPushed = enable;
	}

	public void releaseHold() {
		// While a finger is down the hold is kept; the drag itself controls the height.
		if (isInTouchDown) {
			return;
		}
		if (footPushedHeight > 0 || headPushedHeight > 0) {
			startScrollBack(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int innerwidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int innerheight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(innerwidth, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(innerheight, MeasureSpec.EXACTLY);
		if (lvChild != null) {
			measureChild(lvChild, childWidthSpec, childHeightSpec);
		}
		if (headView != null) {
			measureChild(headView, childWidthSpec, childHeightSpec);
		}
		if (footView != null) {
			measureChild(footView, childWidthSpec, childHeightSpec);
		}
		if (headView != null) {
			// The measured header and footer heights become the full pull distances, and 100 is
			// the fallback when a view is missing or measures zero.
			MAX_PUSHED_HEIGHT_HEAD = headView.getMeasuredHeight();
		}
		if (footView != null) {
			MAX_PUSHED_HEIGHT_FOOT = footView.getMeasuredHeight();
		}
		if (MAX_PUSHED_HEIGHT_HEAD == 0) {
			MAX_PUSHED_HEIGHT_HEAD = 100;
		}
		if (MAX_PUSHED_HEIGHT_FOOT == 0) {
			MAX_PUSHED_HEIGHT_FOOT = 100;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (headView != null && headPushedHeight >= 0) {
			// Header sits just above the top edge and footer just below the bottom, both outside
			// the visible area until dispatchDraw translates the canvas.
			headView.layout(0, -headView.getMeasuredHeight(), headView.getMeasuredWidth(), 0);
		}
		if (footView != null && footPushedHeight >= 0) {
			footView.layout(0, getMeasuredHeight(), footView.getMeasuredWidth(),
					getMeasuredHeight() + footView.getMeasuredHeight());
		}
		if (lvChild != null && lvChild.getVisibility() != GONE) {
			lvChild.layout(0, 0, lvChild.getMeasuredWidth(), lvChild.getMeasuredHeight());
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			disableOneTime = false;
		}

		if (!disableOneTime) {
			gestureDetector.onTouchEvent(ev);
			boolean consume = false;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isInTouchDown = true;
				pushLocked = false;
				stopScrollBack();
				pushStarted = false;
				touchDownY = ev.getY();
				touchStartYRawY = ev.getRawY();

				setHeadPushedHeight(0, true);
				setFootPushedHeight(0, true);

				startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
				break;
			case MotionEvent.ACTION_MOVE:
				boolean headTop = isListViewReachTop(lvChild);
				boolean footBottom = isListViewReachBottom(lvChild);

				if (!pushStarted) {
					if (headTop || footBottom) {
						touchStartY = ev.getY();
						setHeadPushedHeight(0, true);
						setFootPushedHeight(0, true);
						pushStarted = true;
					}
				} else {
					if (!headTop && !footBottom) {
						pushStarted = false;
					}
				}

				// A pull counts only past 30 px from the down point, and the drag is halved:
				// moving 120 px below touchStartY gives a pushed height of 60.
				if (headPushedEnable && headView != null && ev.getY() > touchStartY && headTop && Math.abs(touchDownY - ev.getY()) > 30) {
					pushLocked = true;
					consume = true;
					// Returning early through consume keeps this move from reaching the content,
					// so the list does not scroll while it is being pulled.
					setHeadPushedHeight((int) (ev.getY() - touchStartY) / 2, true);
				} else if (footPushedEnable && footView != null && ev.getY() < touchStartY && footBottom
						&& Math.abs(touchDownY - ev.getY()) > 30) {
					pushLocked = true;
					consume = true;
					setFootPushedHeight((int) (touchStartY - ev.getY()) / 2, true);
				} else {
					setHeadPushedHeight(0, true);
					setFootPushedHeight(0, true);
				}
				// Finger moving up by 10 px gives dy = +10, matching scroll direction.
				dispatchPreNestedScroll(0, (int) (touchStartYRawY - ev.getRawY()), null, null);
				touchStartYRawY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isInTouchDown = false;
				// Adding 1 with hold=false forces a real change, so the setter runs its refresh
				// check even if the height already equals the maximum. Example: head held at 100
				// of 100 becomes 101, which fires onHeadRefreshed and sets pushHold.
				if (headPushedHeight > 0) {
					setHeadPushedHeight(headPushedHeight + 1, false);
				} else if (footPushedHeight > 0) {
					setFootPushedHeight(footPushedHeight + 1, false);
				}
				if (headPushedHeight > 0) {
					// With holding on, a full pull settles at the full header height; otherwise
					// the header springs back to 0.
					if (holdAfterPushed && isReachMaxPushHead()) {
						startScrollBack(MAX_PUSHED_HEIGHT_HEAD);
					} else {
						startScrollBack(0);
					}
				}
				if (footPushedHeight > 0) {
					if (holdAfterPushed && isReachMaxPushFoot()) {
						startScrollBack(MAX_PUSHED_HEIGHT_FOOT);
					} else {
						startScrollBack(0);
					}
				}

				pushStarted = false;

				touchDownY = ev.getY();
				mHelper.stopNestedScroll();
				break;
			}
			if (consume) {
				return true;
			}
		} else {
			return super.dispatchTouchEvent(ev);
		}

		// Children still get the event, and true is returned regardless, so this view keeps
		// receiving the whole gesture.
		super.dispatchTouchEvent(ev);

		return true;
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return mHelper.startNestedScroll(axes);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
			int[] offsetInWindow) {
		return mHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	public boolean dispatchPreNestedScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return mHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			// Intercepting ACTION_UP after a pull makes the content child receive ACTION_CANCEL
			// instead, so the release is not taken as a click.
			if(pushLocked){
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (headPushedHeight > 0 && lvChild != null) {
			canvas.save();
			// Moving all children down by the pushed height shows the bottom part of the header;
			// at 40 px, the lowest 40 px of the header are visible.
			canvas.translate(0, headPushedHeight);
			super.dispatchDraw(canvas);
			canvas.restore();
		} else if (footPushedHeight > 0 && lvChild != null) {
			canvas.save();
			canvas.translate(0, -footPushedHeight);
			super.dispatchDraw(canvas);
			canvas.restore();
		} else {
			super.dispatchDraw(canvas);
		}
	}

	// 每10ms回弹剩余高度的1/5，直到到达scrollBackTarget
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_SCROLL_BACK) {
				boolean more = false;
				// The head is animated first; the foot moves only once the head is no longer above
				// the target.
				if (headPushedHeight > scrollBackTarget) {
					more = true;
					// The step is a fifth of the current height, with at least 1: 100 goes to 80,
					// 64, 52, and so on, and heights under 5 drop by 1 each tick.
					int speed = headPushedHeight < 5 ? 1 : headPushedHeight / 5;
					int target = headPushedHeight - speed;
					if (target < scrollBackTarget) {
						target = scrollBackTarget;
					}
					setHeadPushedHeight(target, false);
				} else if (footPushedHeight > scrollBackTarget) {
					more = true;
					int speed = footPushedHeight < 5 ? 1 : footPushedHeight / 5;
					int target = footPushedHeight - speed;
					if (target < scrollBackTarget) {
						target = scrollBackTarget;
					}
					setFootPushedHeight(target, false);
				}
				if (more) {
					handler.sendEmptyMessageDelayed(WHAT_SCROLL_BACK, 10);
					invalidate();
				}
			}
		}
	};

	private void stopScrollBack() {
		handler.removeMessages(WHAT_SCROLL_BACK);
	}

	private void startScrollBack(int target) {
		// Any pending tick is dropped so a single animation runs toward the newest target.
		if (handler.hasMessages(WHAT_SCROLL_BACK)) {
			handler.removeMessages(WHAT_SCROLL_BACK);
		}
		scrollBackTarget = target;
		handler.sendEmptyMessageDelayed(WHAT_SCROLL_BACK, 10);
	}

	private void setHeadPushedHeight(int height, boolean hold) {
		if (height < 0) {
			height = 0;
		}
		// Height is clamped to 0 through this view's measured height.
		if (height > getMeasuredHeight()) {
			height = getMeasuredHeight();
		}
		// An unchanged height returns early, with no redraw and no callbacks.
		if (height == headPushedHeight) {
			return;
		}
		headPushedHeight = height;

		invalidate();

		// Progress is a percentage of the full header height, capped at 100: 50 of 100 gives 50,
		// and 150 of 100 gives 100.
		int percent = headPushedHeight * 100 / MAX_PUSHED_HEIGHT_HEAD;
		if (percent > 100) {
			percent = 100;
		}
		if (!pushHold) {
			if (listener != null) {
				listener.onHeadPushed(percent);
			}
		}

		if (!pushHold && isReachMaxPushHead()) {
			// While the finger is down hold is true, so the refresh fires only on release or
			// during the scroll-back animation.
			if (!hold) {
				if (listener != null) {
					listener.onHeadRefreshed();
				}
				pushHold = true;
			}
		}

		// Returning to 0 re-arms progress and refresh callbacks for the next pull.
		if (headPushedHeight == 0) {
			pushHold = false;
		}
	}

	/**
	 * Mirrors setHeadPushedHeight for the footer; the two setters share pushHold.
	 */
	private void setFootPushedHeight(int height, boolean hold) {
		if (height < 0) {
			height = 0;
		}
		if (height > getMeasuredHeight()) {
			height = getMeasuredHeight();
		}
		if (height == footPushedHeight) {
			return;
		}
		footPushedHeight = height;
		invalidate();

		int percent = footPushedHeight * 100 / MAX_PUSHED_HEIGHT_FOOT;
		if (percent > 100) {
			percent = 100;
		}
		if (!pushHold) {
			if (listener != null) {
				listener.onFootPushed(percent);
			}
		}

		if (!pushHold && isReachMaxPushFoot()) {
			if (!hold) {
				if (listener != null) {
					listener.onFootRefreshed();
				}
				pushHold = true;
			}
		}

		if (footPushedHeight == 0) {
			pushHold = false;
		}
	}

	private boolean isListViewReachTop(View child) {
		if (child instanceof ListView) {
			ListView lv = (ListView) child;
			// An empty ListView counts as being at both edges. Otherwise it is at the top when
			// item 0 is visible with its top exactly at the list's top.
			if (lv.getChildCount() == 0) {
				return true;
			}
			return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() == 0;
		} else if (child instanceof ScrollView) {
			ScrollView lv = (ScrollView) child;
			if (lv.getChildCount() == 0) {
				return true;
			}
			return lv.getScrollY() == 0;
		}
		// Any other view is at the top when it cannot scroll up any further.
		return !child.canScrollVertically(-1);
	}

	private boolean isListViewReachBottom(View child) {
		if (child instanceof ListView) {
			ListView lv = (ListView) child;
			if (lv.getChildCount() == 0) {
				return true;
			}
			// The last adapter item must be visible and its bottom must match the list height
			// exactly.
			return lv.getLastVisiblePosition() == lv.getCount() - 1
					&& lv.getChildAt(lv.getChildCount() - 1).getBottom() == lv.getHeight();
		} else if (child instanceof ScrollView) {
			ScrollView lv = (ScrollView) child;
			if (lv.getChildCount() == 0) {
				return true;
			}
			// At the bottom when the scroll offset reaches the content height minus the viewport
			// height, which is below zero for content shorter than the viewport.
			return lv.getScrollY() >= lv.getChildAt(0).getMeasuredHeight() - lv.getMeasuredHeight();
		}
		// Any other view is at the bottom when it cannot scroll down any further.
		return !child.canScrollVertically(1);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only flings faster than 200 px/s are forwarded. The full view height is sent as a nested
		// pre-scroll, negative when the finger moved down, and the result is ignored.
		if (Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			if (e1.getY() - e2.getY() < 0) {
				dispatchPreNestedScroll(0, -getHeight(), null, null);
			} else {
				dispatchPreNestedScroll(0, getHeight(), null, null);
			}
		}
		return false;
	}

	/**
	 * Push callbacks report progress from 0 to 100 while the pushed height changes. The refreshed
	 * callbacks fire once the full height is reached without hold, and not again until the height
	 * returns to 0.
	 */
	public interface OnPushRefreshedListener {
		void onHeadPushed(int percent);

		void onHeadRefreshed();

		void onFootPushed(int percent);

		void onFootRefreshed();
	}
}
