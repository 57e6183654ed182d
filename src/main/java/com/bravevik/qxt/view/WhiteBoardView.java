/*
 * Records pen, eraser and clear strokes in unscaled world coordinates, keeps them ordered by time,
 * and paints them through a pan and zoom transform where screen = world * scale * screenScale +
 * offset. One finger builds currentStroke and passes it to the stroke listener in chunks, while
 * two fingers pinch and pan. Strokes from elsewhere enter through addStroke and addStrokes.
 * Drawing uses two bitmaps: cachesBitmap holds strokes below uncachedIndex painted at the cached
 * transform, and bitmap is rebuilt each frame from that cache plus the newer strokes. A sliding
 * control bar picks the pen colour, the eraser, clear and close.
 */
package com.bravevik.qxt.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravevik.qxt.R;

import java.util.ArrayList;
import java.util.List;

public class WhiteBoardView extends FrameLayout {
	
	public interface IStrokeListener {
		public void onStrokeCreated(Stroke stroke);
	}
	
	public interface IClosedListener {
		public void onClosed();
	}
	
	/**
	 * mState chooses the stroke type and colour. mPreState keeps the state before the last change,
	 * so the pen button can return from the eraser to the last colour.
	 */
	private static final int STATE_ERASE = 0;
	
	private static final int STATE_PEN_RED = 1;
	private static final int STATE_PEN_GREEN = 2;
	private static final int STATE_PEN_BLUE = 3;
	private static final int STATE_PEN_YELLOW = 4;
	private static final int STATE_PEN_BLACK = 5;

	private static final int MSG_DRAWCACHES = 0;
	
	/**
	 * Screen widths at the zoom where a stroke starts. getStrokeWidth divides them by scale, and
	 * drawing multiplies by scale * screenScale.
	 */
	private static final float PEN_WIDTH = 5f;
	private static final float ERASER_WIDTH = 40f;

	/**
	 * screenScale = min(width, height) / 720, so 720 world units span the shorter side. For
	 * example, a 1080x1920 view gives 1.5.
	 */
	private static final float INIT_WIDTH = 720f;
	
	@BindView(com.bravevik.qxtgrb.R.id.llControllBar)
	LinearLayout llControllBar;
	
	@BindView(R.id.ivPen)
	ImageView ivPen;

	@BindView(R.id.ivEraser)
	ImageView ivEraser;
	
	@BindView(R.id.ivClear)
	ImageView ivClear;
	
	@BindView(R.id.ivColorRed)
	ImageView ivColorRed;
	
	@BindView(R.id.ivColorGreen)
	ImageView ivColorGreen;
	
	@BindView(R.id.ivColorBlue)
	ImageView ivColorBlue;
	
	@BindView(R.id.ivColorYellow)
	ImageView ivColorYellow;

	@BindView(R.id.ivColorBlack)
	ImageView ivColorBlack;
	
	@BindView(R.id.ivState)
	ImageView ivState;
	
	@BindView(R.id.ivClose)
	ImageView ivClose;
	
	private Unbinder unbinder;
	
	private int mPreState = STATE_ERASE;
	private int mState = STATE_PEN_RED;
	
	/**
	 * Stroke under the finger. It is also in strokes, so it is drawn live. It is null between
	 * gestures.
	 */
	private Stroke currentStroke;
	/**
	 * Transform in force when cachesBitmap was last wiped. dispatchDraw stretches the cache
	 * whenever the live transform differs from it.
	 */
	private float cachedScale = 1f;
	private float cachedOffsetX = 0f;
	private float cachedOffsetY = 0f;
	/**
	 * Strokes at indices [0, uncachedIndex) are already painted into cachesBitmap.
	 * clearCachesBitmap resets this to 0.
	 */
	private int uncachedIndex;
	private List<Stroke> strokes = new ArrayList<Stroke>();
	
	/**
	 * canvas/bitmap compose a whole frame. cachesCanvas/cachesBitmap keep strokes older than five
	 * seconds so they are not repainted every frame.
	 */
	private Canvas canvas;
	private Bitmap bitmap;
	private Canvas cachesCanvas;
	private Bitmap cachesBitmap;
	
	private float screenScale = 1f;
	
	/**
	 * Live view transform. getScaledX/Y and getUnscaledX/Y use it to map between world and screen.
	 */
	private float scale = 1f;
	private float offsetX = 0f;
	private float offsetY = 0f;
	
	/**
	 * Set by a second finger and cleared on ACTION_UP. While it is set, single-finger moves pan
	 * instead of drawing.
	 */
	private boolean isPointDown = false;
	private float touchX;
	private float touchY;
	/**
	 * Snapshot taken at ACTION_POINTER_DOWN. Pinch moves scale relative to startLength and keep
	 * the world point under the start midpoint.
	 */
	private float startLength;
	private float startScale;
	private float startOffsetX;
	private float startOffsetY;
	private float startDeltaX;
	private float startDeltaY;
	private float startTouchX0;
	private float startTouchY0;
	private float startTouchX1;
	private float startTouchY1;
	/**
	 * After one finger of a pinch lifts, the first move stores the gap between the remaining
	 * finger and the last midpoint, so panning continues without a jump.
	 */
	private boolean isFirstSingleTouchMove = false;
	private float singleTouchCenterX;
	private float singleTouchCenterY;
	private float singleTouchCenterOffextX;
	private float singleTouchCenterOffsetY;

	private IStrokeListener listener;
	private IClosedListener closedListener;
	private Animator animator;
	
	public WhiteBoardView(Context context) {
		super(context);
		
		init();
	}
	
	public WhiteBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public WhiteBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init();
	}

	private void init() {
		
		LayoutInflater.from(getContext()).inflate(R.layout.view_whitebard, this);
		
	}

	@Override
	protected void onAttachedToWindow() {
		// Binding happens on attach, so the control-bar views exist only while attached.
		// onDetachedFromWindow unbinds them again.
		unbinder = ButterKnife.bind(this);

		// createCachesBitmap returns on a zero size, so before the first layout the bitmaps are
		// left to onSizeChanged.
		if (cachesBitmap == null || cachesBitmap.isRecycled()) {
			createCachesBitmap(getMeasuredWidth(), getMeasuredHeight());
		}
		
		int minSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
		if (minSize > 0)
			screenScale = minSize / INIT_WIDTH;
		
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Both bitmaps are recycled here. onAttachedToWindow and onSizeChanged check isRecycled
		// and allocate new ones.
		if (cachesBitmap != null && !cachesBitmap.isRecycled())
			cachesBitmap.recycle();
		
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		
		if (animator != null)
			animator.cancel();
		
		unbinder.unbind();
	}

	@OnClick(R.id.ivClose)
	public void onCloseClicked() {
		setVisibility(GONE);
		if (closedListener != null)
			closedListener.onClosed();
	}

	@OnClick(R.id.ivState)
	public void onStateClicked() {
		showControllBar();
	}

	@OnClick({R.id.ivColorRed, R.id.ivColorGreen, R.id.ivColorBlue, R.id.ivColorYellow, R.id.ivColorBlack})
	public void onColorsClicked(View view) {
		// setState ignores a colour that is already active. In every case the bar slides away
		// afterwards.
		switch (view.getId()) {
		case R.id.ivColorRed:
			setState(STATE_PEN_RED);
			break;
		case R.id.ivColorGreen:
			setState(STATE_PEN_GREEN);
			break;
		case R.id.ivColorBlue:
			setState(STATE_PEN_BLUE);
			break;
		case R.id.ivColorYellow:
			setState(STATE_PEN_YELLOW);
			break;
		case R.id.ivColorBlack:
			setState(STATE_PEN_BLACK);
			break;
		}
		
		hideControllBar();
	}

	@OnClick(R.id.ivPen)
	public void onPenClicked() {
		// Pressing the pen only changes anything while erasing. It then restores mPreState, the
		// colour used before the eraser.
		if (mState == STATE_ERASE)
			setState(mPreState);
		
		hideControllBar();
	}

	@OnClick(R.id.ivEraser)
	public void onEraserClicked() {
		setState(STATE_ERASE);
		
		hideControllBar();
	}

	@OnClick(R.id.ivClear)
	public void onClearClicked() {
		
		// The positive button empties the board through a clear stroke that is also sent to the
		// listener, then selects red. The bar hides at once, whatever the answer.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("提示")
				.setMessage("您确定要清空白板上的所有内容吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("清空", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						createClearStroke();
						postInvalidate();

						setState(STATE_PEN_RED);
					}
				}).show();
		
		hideControllBar();
	}
	
	public void setOnStrokeListener(IStrokeListener listener) {
		this.listener = listener;
	}
	
	public void setOnClosedListener(IClosedListener listener) {
		closedListener = listener;
	}
	
	/**
	 * Local reset only. Nothing is sent to the listener, and the view returns to scale 1 at offset
	 * 0.
	 */
	public void clearStrokes() {
		strokes.clear();
		clearCachesBitmap(true);
		resetScale();
		postInvalidate();
	}
	
	/**
	 * Batch version of addStroke. The cache wipe and refresh are deferred (false), and a single
	 * postInvalidate follows the loop.
	 */
	public void addStrokes(List<Stroke> strokes) {
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = strokes.get(i);

			switch (stroke.getType()) {
			case Stroke.TYPE_PEN:
			case Stroke.TYPE_ERASER:

				// With no points the bounds stay at the integer extremes. The padded range is then
				// inverted, so no test in autoScale fires and the view is left as it is.
				int minX = Integer.MAX_VALUE;
				int maxX = Integer.MIN_VALUE;
				int minY = Integer.MAX_VALUE;
				int maxY = Integer.MIN_VALUE;

				for (int j = 0; j < stroke.getPoints().size(); j++) {
					Point point = stroke.getPoints().get(j);
					minX = Math.min(minX, point.getX());
					maxX = Math.max(maxX, point.getX());
					minY = Math.min(minY, point.getY());
					maxY = Math.max(maxY, point.getY());
				}

				// keep the list ordered by time
				int index = this.strokes.size();
				// Scans from the newest entry. A stroke with the same time as an existing one
				// lands before it, because the test is strictly greater.
				while (--index >= 0) {
					if (stroke.getTime() > this.strokes.get(index).getTime()) {

						this.strokes.add(index + 1, stroke);

						// The insert lies inside the cached range, so the cache must be rebuilt
						// from index 0.
						if (index < uncachedIndex)
							clearCachesBitmap(false);
						break;
					}
				}

				if (index < 0) {
					this.strokes.add(0, stroke);
					clearCachesBitmap(false);
				}

				autoScale(minX, maxX, minY, maxY, false);
				break;

			// A clear in the batch drops everything already in the list, including earlier items
			// of this batch, whatever their times. Later batch items are still added.
			case Stroke.TYPE_CLEAR:
				this.strokes.clear();
				resetScale();
				clearCachesBitmap(true);
				break;
			}
		}

		postInvalidate();
	}
	
	/**
	 * Must run on the UI thread, because it ends with invalidate rather than postInvalidate.
	 */
	public void addStroke(Stroke stroke) {
		if (stroke == null)
			return;

		// keep the list ordered by time
		int index = this.strokes.size();
		// Example with times [10, 20, 30] and a new stroke at 25. Index 2 fails, index 1 passes,
		// so it goes in at 2. An insert at or before uncachedIndex wipes the cache.
		while (--index >= 0) {
			if (stroke.getTime() > this.strokes.get(index).getTime()) {
				
				this.strokes.add(index + 1, stroke);
				
				if (index + 1 <= uncachedIndex)
					clearCachesBitmap(true);
				break;
			}
		}
		
		if (index < 0) {
			this.strokes.add(0, stroke);
			clearCachesBitmap(true);
		}

		switch (stroke.type) {
		case Stroke.TYPE_PEN:
		case Stroke.TYPE_ERASER:
			
			int minX = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxY = Integer.MIN_VALUE;
			
			for (int i = 0; i < stroke.getPoints().size(); i++) {
				Point point = stroke.getPoints().get(i);
				minX = Math.min(minX, point.getX());
				maxX = Math.max(maxX, point.getX());
				minY = Math.min(minY, point.getY());
				maxY = Math.max(maxY, point.getY());
			}
			
			autoScale(minX, maxX, minY, maxY, true);
			break;

		case Stroke.TYPE_CLEAR:
			// keep only the stroke being drawn, the clear stroke and anything newer
			List<Stroke> uncachedStrokes = new ArrayList<Stroke>();
			
			// A stroke is dropped only if it is older than or the same age as the clear and is
			// neither currentStroke nor the clear itself.
			for (int i = 0; i < this.strokes.size(); i++) {
				if (this.strokes.get(i) != currentStroke &&
						this.strokes.get(i) != stroke &&
						this.strokes.get(i).getTime() <= stroke.getTime())
					continue;
				
				uncachedStrokes.add(this.strokes.get(i));
			}
			
			this.strokes.clear();
			this.strokes.addAll(uncachedStrokes);

			resetScale();
			clearCachesBitmap(true);
			break;
		}
		
		invalidate();
	}

	// zooms out so that the given bounds (plus padding) fit on screen
	private void autoScale(int minX, int maxX, int minY, int maxY, boolean refreshImmediately) {

		// 20 screen pixels of margin, converted to world units at the current zoom.
		int padding = (int) getUnscaledWidth(20);
		minX -= padding;
		maxX += padding;
		minY -= padding;
		maxY += padding;
		
		// World rectangle now visible, taken from the screen corners.
		int currUnscaledMinX = (int) getUnscaledX(0);
		int currUnscaledMinY = (int) getUnscaledY(0);
		int currUnscaledMaxX = (int) getUnscaledX(getMeasuredWidth());
		int currUnscaledMaxY = (int) getUnscaledY(getMeasuredHeight());
		if (minX < currUnscaledMinX || maxX > currUnscaledMaxX || minY < currUnscaledMinY || maxY > currUnscaledMaxY) {

			// The union of the view and the stroke bounds always contains the current view, so the
			// resulting scale can only shrink the content, never enlarge it.
			int unscaledMinX = Math.min(currUnscaledMinX, minX);
			int unscaledMaxX = Math.max(currUnscaledMaxX, maxX);
			int unscaledMinY = Math.min(currUnscaledMinY, minY);
			int unscaledMaxY = Math.max(currUnscaledMaxY, maxY);

			// Example: a 720x720 view, screenScale 1, scale 1, offset 0, and a stroke reaching x =
			// 800. Padding gives 820, the union spans 0..820 by 0..720, and scale = min(720/820,
			// 720/720) ≈ 0.878, offset 0.
			float scale = Math.min(getMeasuredWidth() / screenScale / (unscaledMaxX - unscaledMinX),
					getMeasuredHeight() / screenScale / (unscaledMaxY - unscaledMinY));
			float tempScreenScale = screenScale;

			clearCachesBitmap(refreshImmediately);
			// The offsets put the union's top-left corner at screen (0, 0).
			setScale(scale,
					-unscaledMinX * scale * tempScreenScale,
					-unscaledMinY * scale * tempScreenScale,
					refreshImmediately);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		boolean shouldCreateBitmap = true;
		
		// Bitmaps of the right size are kept with their contents. Any other size recycles both and
		// allocates new ones.
		if (cachesBitmap != null && !cachesBitmap.isRecycled()) {
			if (cachesBitmap.getWidth() == w && cachesBitmap.getHeight() == h)
				shouldCreateBitmap = false;
			else {
				cachesBitmap.recycle();
				bitmap.recycle();
			}
		}
		
		if (shouldCreateBitmap)
			createCachesBitmap(w, h);
		
		// screenScale changes on every resize, but offsetX/offsetY are left unchanged.
		int minSize = Math.min(w, h);
		if (minSize > 0)
			screenScale = minSize / INIT_WIDTH;
	}

	private void createCachesBitmap(int width, int height) {
		if (width <= 0 || height <= 0)
			return;

		// ARGB_8888 keeps per-pixel alpha, which the eraser and clear modes need to punch
		// transparent holes.
		cachesBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		cachesCanvas = new Canvas(cachesBitmap);

		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);

		clearCachesBitmap(true);
	}
	
	/**
	 * Records the live transform as the cache transform. With true it also wipes the pixels. With
	 * false the old pixels stay, and only the bookkeeping restarts from stroke 0.
	 */
	private void clearCachesBitmap(boolean refreshImmediately) {
		cachedScale = scale;
		cachedOffsetX = offsetX;
		cachedOffsetY = offsetY;
		uncachedIndex = 0;
		
		if (refreshImmediately) {
			clearCanvas(cachesCanvas);
		}
	}

	private void setScale(float scale, float offsetX, float offsetY) {
		setScale(scale, offsetX, offsetY, true);
	}

	private void setScale(float scale, float offsetX, float offsetY, boolean refreshImmediately) {
		// Outside the 0.0001..10 range the zoom is pinned and the old offsets are kept. A pinch
		// past a limit then freezes the view instead of drifting.
		if (scale > 10f) {
			scale = 10f;
			offsetX = this.offsetX;
			offsetY = this.offsetY;
		}
		
		if (scale < 0.0001f) {
			scale = 0.0001f;
			offsetX = this.offsetX;
			offsetY = this.offsetY;
		}
		
		this.scale = scale;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		postInvalidate();
	}
	
	/**
	 * Does not redraw or reset the cache. Callers follow it with clearCachesBitmap and an
	 * invalidate.
	 */
	private void resetScale() {
		scale = 1f;
		offsetX = 0f;
		offsetY = 0f;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch slides the control bar away. Three pointers return false. Four or more are
		// consumed without being handled.
		hideControllBar();
		
		if (event.getPointerCount() == 1)
			onSingleTouchEvent(event);
		else if (event.getPointerCount() == 2)
			onDoubleTouchEvent(event);
		else if (event.getPointerCount() == 3) {
			return false;
		}
		
		return true;
	}

	private void onSingleTouchEvent(MotionEvent event) {
		// getAction is not masked here, because only one pointer is present in this path.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			createStroke(
					(int) getUnscaledX(event.getX()),
					(int) getUnscaledY(event.getY()));
			break;

		case MotionEvent.ACTION_MOVE:
			if (isPointDown) {
				// one finger left after a pinch: keep panning
				float currentX = event.getX();
				float currentY = event.getY();
				
				// The stored gap is added to the finger position so the pan continues from the
				// last two-finger midpoint.
				if (isFirstSingleTouchMove) {
					singleTouchCenterOffextX = singleTouchCenterX - currentX;
					singleTouchCenterOffsetY = singleTouchCenterY - currentY;
					isFirstSingleTouchMove = false;
				}

				// Zoom stays fixed, while the offset follows the same formula as a pinch move.
				float sca = scale / startScale;
				offsetX = currentX + singleTouchCenterOffextX - startDeltaX * sca;
				offsetY = currentY + singleTouchCenterOffsetY - startDeltaY * sca;
				
				postInvalidate();
			} else {

				if (currentStroke != null) {
					int unscaledX = (int) getUnscaledX(event.getX());
					int unscaledY = (int) getUnscaledY(event.getY());
					touchX = event.getX();
					touchY = event.getY();
					
					currentStroke.getPoints().add(new Point(unscaledX, unscaledY));
					
					// split long strokes into chunks of 40 points
					if (currentStroke.getPoints().size() >= 40) {
						// The finished chunk goes to the listener. The next chunk starts at the
						// same point, so the pieces join on screen, and it gets a fresh timestamp.
						notifyStrokeCreated();
						
						createStroke(unscaledX, unscaledY);
					}
					
					postInvalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After a pinch, currentStroke is null, so lifting the last finger sends nothing.
			isPointDown = false;
			
			if (currentStroke != null && listener != null)
				listener.onStrokeCreated(currentStroke);
			currentStroke = null;
			
			postInvalidate();
			break;
		}
	}

	private void onDoubleTouchEvent(MotionEvent event) {
		// Masked action, so pointer-down and pointer-up are recognised whichever finger moves.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:

			isPointDown = true;
			startOffsetX = offsetX;
			startOffsetY = offsetY;
			startScale = scale;
			startTouchX0 = event.getX(0);
			startTouchY0 = event.getY(0);
			startTouchX1 = event.getX(1);
			startTouchY1 = event.getY(1);
			startLength = (float) Math.sqrt((startTouchX1 - startTouchX0) * (startTouchX1 - startTouchX0) + (startTouchY1 - startTouchY0) * (startTouchY1 - startTouchY0));
			// Distance from the offset to the midpoint. Keeping midpoint - startDelta * sca as the
			// offset pins the world point under the midpoint.
			startDeltaX = (startTouchX0 + startTouchX1) * 0.5f - offsetX;
			startDeltaY = (startTouchY0 + startTouchY1) * 0.5f - offsetY;

			// The half-drawn stroke is dropped locally without notifying anyone. Chunks sent
			// earlier in the gesture stay with the listener.
			strokes.remove(currentStroke);
			currentStroke = null;
			
			Log.e("whiteboard", "touch down");
			postInvalidate();

			break;

		case MotionEvent.ACTION_POINTER_UP:
			isFirstSingleTouchMove = true;
			// Midpoint when a finger lifts, used as the pan anchor for the remaining finger.
			singleTouchCenterX = (event.getX(0) + event.getX(1)) * 0.5f;
			singleTouchCenterY = (event.getY(0) + event.getY(1)) * 0.5f;
			
			// The cache is rebuilt at the new transform, so the stretched image is replaced.
			clearCachesBitmap(true);
			postInvalidate();
			break;
			
		case MotionEvent.ACTION_MOVE:

			float x0 = event.getX(0);
			float y0 = event.getY(0);
			float x1 = event.getX(1);
			float y1 = event.getY(1);
			float deltaX = x1 - x0;
			float deltaY = y1 - y0;
			float length = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

			float newScale = scale;
			float sca;

			// fingers too close together: pan only, do not zoom
			if (length < 200)
				sca = scale / startScale;
			else {
				// Example: offset 0, midpoint 300 (startDelta 300), and the fingers spread to
				// twice startLength. Then sca = 2 and the offset is 300 - 600 = -300. World point
				// 300/s maps to 300 both before and after.
				sca = length / startLength;
				newScale = startScale * sca;
			}
			setScale(newScale, (x0 + x1) * 0.5f - startDeltaX * sca, (y0 + y1) * 0.5f - startDeltaY * sca);
			break;

		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		Paint paint = new Paint();
		// A faint white wash drawn before the strokes on every frame.
		paint.setColor(0x22ffffff);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), paint);

		if (cachesBitmap != null && !cachesBitmap.isRecycled()) {

			// The frame bitmap is rebuilt from scratch each frame.
			clearCanvas(this.canvas);

			if (cachedScale != scale || cachedOffsetX != offsetX || cachedOffsetY != offsetY) {
				
				// view transform changed since the cache was drawn: stretch the cache
				Rect srcRect = new Rect(0, 0, cachesBitmap.getWidth(), cachesBitmap.getHeight());
				// Cache pixel p lands at offset + (p - cachedOffset) * sca. Example: cached scale
				// 1, offset 0, live scale 2, offset -100 gives a rectangle from -100 to -100 + 2 *
				// width.
				float sca = scale / cachedScale;
				int left = (int) (offsetX - cachedOffsetX * sca);
				int top = (int) (offsetY - cachedOffsetY * sca);
				int right = (int) (left + srcRect.width() * sca);
				int bottom = (int) (top + srcRect.height() * sca);
				Rect dstRect = new Rect(left, top, right, bottom);
				this.canvas.drawBitmap(cachesBitmap, srcRect, dstRect, new Paint());
				
			} else {
				
				// strokes older than 5 seconds are baked into the cache bitmap
				long currentTime = System.currentTimeMillis();
				
				int addCount = 0;
				
				// The list is ordered by time, so the scan stops at the first stroke younger than
				// five seconds. Baking uses the live transform, which here equals the cache
				// transform.
				for (int i = uncachedIndex; i < strokes.size(); i++) {
					if (currentTime - strokes.get(i).getTime() < 5000)
						break;
					
					addCount++;
				}
				
				if (addCount != 0)
					drawStrokes(cachesCanvas, strokes, uncachedIndex, addCount);
				uncachedIndex += addCount;
				
				this.canvas.drawBitmap(cachesBitmap, 0, 0, new Paint());
			}
			
			// Newer strokes are painted over the cache copy. Eraser strokes here also clear cache
			// pixels that were copied into the frame.
			drawStrokes(this.canvas, strokes, uncachedIndex, strokes.size() - uncachedIndex);
			canvas.drawBitmap(bitmap, 0, 0, new Paint());
		}

		// Shows the eraser position as a translucent dot at the last touch point while an eraser
		// stroke is in progress.
		if (currentStroke != null && currentStroke.getType() == Stroke.TYPE_ERASER) {
			Paint ePaint = new Paint();
			ePaint.setStyle(Paint.Style.FILL);
			ePaint.setColor(0x55000000);
			canvas.drawCircle(touchX, touchY, 20, ePaint);
		}
		
		// Children are drawn last, so the control bar sits above the drawing.
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Appended at the end rather than by time, since its timestamp is now.
	 */
	private void createStroke(int unscaledX, int unscaledY) {
		
		currentStroke = new Stroke();
		currentStroke.setType(getStrokeTypeByState());
		currentStroke.setColor(getCurrentColor());
		currentStroke.setWidth(getStrokeWidth());
		currentStroke.setTime(System.currentTimeMillis());
		currentStroke.setPoints(new ArrayList<Point>());
		currentStroke.getPoints().add(new Point(unscaledX, unscaledY));
		strokes.add(currentStroke);
	}
	
	/**
	 * Empties the local list directly, then leaves the clear stroke in currentStroke so
	 * notifyStrokeCreated can send it.
	 */
	private void createClearStroke() {
		
		currentStroke = new Stroke();
		currentStroke.setType(Stroke.TYPE_CLEAR);
		currentStroke.setTime(System.currentTimeMillis());
		strokes.clear();
		resetScale();
		clearCachesBitmap(true);
		
		notifyStrokeCreated();
	}
	
	private void notifyStrokeCreated() {
		if (listener != null)
			listener.onStrokeCreated(currentStroke);
	}

	private int getStrokeTypeByState() {
		switch (mState) {
		case STATE_ERASE:
			return Stroke.TYPE_ERASER;
		default:
			return Stroke.TYPE_PEN;
		}
	}
	
	private float getStrokeWidth() {
		// Example: the pen at scale 2 stores 2.5 world units, which are drawn at 5 * screenScale
		// pixels while scale stays 2.
		float w = mState != STATE_ERASE ? PEN_WIDTH : ERASER_WIDTH;
		
		return w / scale;
	}
	
	/**
	 * The eraser state falls through to black. drawEraser never reads the colour.
	 */
	private int getCurrentColor() {
		
		switch (mState) {
		case STATE_PEN_RED:
			return 0xffff0000;
		case STATE_PEN_GREEN:
			return 0xff00ff00;
		case STATE_PEN_BLUE:
			return 0xff0000ff;
		case STATE_PEN_YELLOW:
			return 0xffffff00;
		case STATE_PEN_BLACK:
			return 0xff000000;
		}
		
		return 0xff000000;
	}

	private void drawStrokes(Canvas outputCanvas, List<Stroke> inputStrokes, int startIndex, int count) {
		// end is clamped to the list size, so an oversized count is harmless. A clear stroke in
		// the range wipes the canvas, hiding strokes drawn before it.
		int end = Math.min(startIndex + count, inputStrokes.size());
		
		for (int i = startIndex; i < end; i++) {
			Stroke stroke = inputStrokes.get(i);
			
			switch (stroke.getType()) {
			case Stroke.TYPE_PEN:
				drawStroke(outputCanvas, stroke);
				break;
			case Stroke.TYPE_ERASER:
				drawEraser(outputCanvas, stroke);
				break;
			case Stroke.TYPE_CLEAR:
				clearCanvas(outputCanvas);
				break;
			}
		}
	}
	
	private void drawStroke(Canvas outputCanvas, Stroke stroke) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(stroke.color);
		// The stored world width is converted at draw time, so lines grow and shrink with the
		// zoom.
		paint.setStrokeWidth(getScaledWidth(stroke.width));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		Path path = new Path();
		
		if (stroke.points.size() > 0) {
			Point point = stroke.getPoints().get(0);
			path.moveTo(getScaledX(point.getX()), getScaledY(point.getY()));

			for (int i = 1; i < stroke.getPoints().size(); i++) {
				point = stroke.getPoints().get(i);
				path.lineTo(getScaledX(point.getX()), getScaledY(point.getY()));
			}
		}
		
		outputCanvas.drawPath(path, paint);
	}
	
	private void drawEraser(Canvas outputCanvas, Stroke stroke) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// With SRC_OUT and a source alpha of 0, the result is Sa * (1 - Da) = 0, so every pixel
		// under the path becomes transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffffffff);
		paint.setAlpha(0);
		paint.setDither(true);
		paint.setStrokeWidth(getScaledWidth(stroke.width));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		Path path = new Path();
		
		if (stroke.points.size() > 0) {
			Point point = stroke.getPoints().get(0);
			path.moveTo(getScaledX(point.getX()), getScaledY(point.getY()));

			for (int i = 1; i < stroke.getPoints().size(); i++) {
				point = stroke.getPoints().get(i);
				path.lineTo(getScaledX(point.getX()), getScaledY(point.getY()));
			}
		}
		
		outputCanvas.drawPath(path, paint);
	}
	
	private void clearCanvas(Canvas outputCanvas) {
		Paint paint = new Paint();
		paint.setColor(0xff000000);
		// CLEAR zeroes every pixel, whatever the paint colour. A null canvas, before bitmaps
		// exist, is skipped.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setStyle(Paint.Style.FILL);
		
		if (outputCanvas != null)
			outputCanvas.drawRect(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), paint);
	}
	
	private float getScaledWidth(float width) {
		return width * scale * screenScale;
	}
	
	/**
	 * Inverse of getUnscaledX. Example: scale 2, screenScale 1.5, offset 100 maps world 10 to 10 *
	 * 3 + 100 = 130, and 130 maps back to 10.
	 */
	private float getScaledX(float x) {
		return x * scale * screenScale + offsetX;
	}
	
	private float getScaledY(float y) {
		return y * scale * screenScale + offsetY;
	}
	
	private float getUnscaledWidth(float width) {
		return width / (scale * screenScale);
	}
	
	private float getUnscaledX(float x) {
		return (x - offsetX) / (scale * screenScale);
	}
	
	private float getUnscaledY(float y) {
		return (y - offsetY) / (scale * screenScale);
	}
	
	private void hideControllBar() {
		if (animator != null)
			animator.cancel();
		
		// Scrolling from 0 to the bar height moves its content down out of view. The previous
		// animation is cancelled so the two never fight over scrollTo.
		animator = ValueAnimator.ofInt(0, llControllBar.getMeasuredHeight());
		animator.setDuration(200);
		((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();
				llControllBar.scrollTo(0, -value);
				
				// The measured height is the end value, so the visibility swap happens when the
				// animation ends.
				if (value == llControllBar.getMeasuredHeight()) {
					llControllBar.setVisibility(View.INVISIBLE);
					ivState.setVisibility(View.VISIBLE);
				}
			}
		});
		animator.start();
	}

	private void showControllBar() {
		if (animator != null)
			animator.cancel();
		
		// Runs from the bar height down to 0. The visibility check matches the start value, so the
		// bar becomes visible as the slide begins.
		animator = ValueAnimator.ofInt(llControllBar.getMeasuredHeight(), 0);
		animator.setDuration(200);
		((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();
				llControllBar.scrollTo(0, -value);
				
				if (value == llControllBar.getMeasuredHeight()) {
					llControllBar.setVisibility(View.VISIBLE);
					ivState.setVisibility(View.INVISIBLE);
				}
			}
		});
		animator.start();
	}
	
	private void setState(int state) {
		// Returning on an unchanged state keeps mPreState from being overwritten with the current
		// state. The indicator icon is updated to match.
		if (mState == state)
			return;
		
		mPreState = mState;
		mState = state;
		
		switch (mState) {
		case STATE_ERASE:
			ivState.setImageResource(R.drawable.ic_whiteboard_eraser);
			break;
		case STATE_PEN_RED:
			ivState.setImageResource(R.drawable.bg_whiteboard_red);
			break;
		case STATE_PEN_GREEN:
			ivState.setImageResource(R.drawable.bg_whiteboard_green);
			break;
		case STATE_PEN_BLUE:
			ivState.setImageResource(R.drawable.bg_whiteboard_blue);
			break;
		case STATE_PEN_YELLOW:
			ivState.setImageResource(R.drawable.bg_whiteboard_yellow);
			break;
		case STATE_PEN_BLACK:
			ivState.setImageResource(R.drawable.bg_whiteboard_black);
			break;
		}
	}

	/**
	 * World coordinates, stored as ints. Touch positions are truncated when a point is recorded.
	 */
	public static class Point {
		private int x;
		private int y;
		
		public Point() {
			
		}
		
		public Point(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}
		public void setX(int x) {
			this.x = x;
		}
		public int getY() {
			return y;
		}
		public void setY(int y) {
			this.y = y;
		}
	}
	
	/**
	 * time is in milliseconds, taken from System.currentTimeMillis for local strokes, and orders
	 * the list. width is in world units. A clear stroke carries no points.
	 */
	public static class Stroke {
		public static final int TYPE_PEN = 0;
		public static final int TYPE_ERASER = 1;
		public static final int TYPE_CLEAR = 2;
		
		private int type = TYPE_PEN;
		private long time;
		private float width;
		private List<Point> points;
		private int color;
		
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
		}
		public float getWidth() {
			return width;
		}
		public void setWidth(float width) {
			this.width = width;
		}
		public List<Point> getPoints() {
			return points;
		}
		public void setPoints(List<Point> points) {
			this.points = points;
		}
		public int getColor() {
			return color;
		}
		public void setColor(int color) {
			this.color = color;
		}
	}
}
