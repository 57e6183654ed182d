/*
 * Draws a vertical index of 28 labels along the right edge of a FrameLayout and lets the user drag
 * along that strip to pick one. A touch that starts inside the strip makes onTouchEvent map its y
 * to a label index through getLineHeight. It then stores the label in currentAlpha, reports it to
 * the listener and shows a TextView child as a popup beside that row, and dispatchDraw repaints
 * the labels with the chosen one highlighted. The popup is the TextView captured in addView, and
 * lifting the finger posts hidePopRunnable on the shared handler to hide it shortly after.
 */
package com.bravevik.qxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravevik.qxt.R;

public class AlphaBetaView extends FrameLayout {
    /**
     * Called on every move event while dragging in the strip, so the same position can be reported
     * many times in a row.
     */
    public interface IAlphaChangedListener {
        void onAlphaChanged(int position, String alpha);
    }

    //////////////////////////////////////

    private int textSize = 10;
    /**
     * Set on ACTION_DOWN and read by every later event of the gesture; it decides whether moves
     * select labels and whether the view consumes the gesture.
     */
    private boolean isTouchable = false;
    private IAlphaChangedListener listener = null;
    private TextView alphaPopTextView = null;
    /**
     * Rows are laid out top to bottom in this order, so the index passed to the listener is the
     * row number, from 0 for the arrow to 27 for "#".
     */
    private String[] alphaBetaList = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * 被选中的字母
     */
    private String currentAlpha = "↑";
    private Handler handler = new Handler();
    private Runnable hidePopRunnable = new Runnable() {
        @Override
        public void run() {
            if (alphaPopTextView != null) {
                alphaPopTextView.setVisibility(View.GONE);
            }
        }
    };

    public AlphaBetaView(Context context) {
        super(context);
    }

    public AlphaBetaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaBetaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(IAlphaChangedListener listener) {
        this.listener = listener;
    }

    /**
     * An overload taking a String, distinct from View.setAlpha(float); it only changes which label
     * is highlighted, and a value absent from the list leaves every label in the normal color.
     */
    public void setAlpha(String alpha) {
        currentAlpha = alpha;
        invalidate();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Any TextView child becomes the popup, so with several the last one added wins; it starts
        // hidden until a drag shows it.
        if(child instanceof TextView) {
            alphaPopTextView = (TextView)child;
            alphaPopTextView.setVisibility(GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Size is recomputed on each draw; at density 2, 11 * 2 + 0.5 = 22.5 truncates to 22 px.
        textSize = (int)dp2px(11);
        drawAlphaBeta(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 避免内存泄露
        handler.removeCallbacks(hidePopRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MOVE and any other action not listed land in default, so ACTION_DOWN alone only
        // decides eligibility and selection starts with the first move.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The strip is the rightmost 20 dp of the content area; at density 2 with width
                // 1080 and no padding, touches with x above 1080 - 40.5 = 1039.5 count.
                if(event.getX() > (getMeasuredWidth() - getPaddingRight() - dp2px(20))) {
                    isTouchable = true;
                } else {
                    isTouchable = false;
                }
                break;
            default:
                if(isTouchable) {
                    int lineHeight = getLineHeight();
                    // Example: content height 560 gives 560 / 28 = 20 px rows, so y = 65 with no
                    // top padding gives index 3, label "C"; the clamps below keep drags above or
                    // below the list on the first or last label.
                    int index = (int) ((event.getY() - getPaddingTop()) / lineHeight);
                    if (index < 0) index = 0;
                    if (index >= alphaBetaList.length) index = alphaBetaList.length - 1;
                    currentAlpha = alphaBetaList[index];
                    if (listener != null) {
                        listener.onAlphaChanged(index, currentAlpha);
                    }
                    showAlphaPop(index);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(hidePopRunnable);
                // Removing first keeps a single pending hide, which runs 50 ms after the finger
                // lifts.
                handler.postDelayed(hidePopRunnable, 50);
                break;
        }

        // Returning true for a gesture that began in the strip keeps later move and up events
        // coming to this view.
        return isTouchable || super.onTouchEvent(event);
    }

    private void drawAlphaBeta(Canvas canvas) {
        final int lineHeight = getLineHeight();
        // Text is drawn centered on this x, the right edge of the content area, so each label
        // straddles that edge.
        final int textX = getMeasuredWidth() - getPaddingRight();
        final Paint normalPaint = new Paint();
        final int normalColor, selectColor;
        if(Build.VERSION.SDK_INT >= 23) {
            normalColor = getContext().getColor(R.color.textBlack);
            selectColor = getContext().getColor(R.color.textBlue);
        } else {
            //noinspection deprecation
            normalColor = getContext().getResources().getColor(R.color.textBlack);
            //noinspection deprecation
            selectColor = getContext().getResources().getColor(R.color.textBlue);
        }
        normalPaint.setAntiAlias(true);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(textSize);
        // The first baseline sits half a text size above the bottom of its row; e.g. 20 px rows
        // and 22 px text give 20 - 11 = 9, then each row adds 20.
        int baseY = lineHeight - textSize / 2 + getPaddingTop();
        for(int i = 0; i<alphaBetaList.length; ++i) {
            if(alphaBetaList[i].equals(currentAlpha))
                normalPaint.setColor(selectColor);
            else
                normalPaint.setColor(normalColor);
            canvas.drawText(alphaBetaList[i], textX, baseY, normalPaint);
            baseY += lineHeight;
        }
    }

    private void showAlphaPop(int selectedPosition) {
        if (alphaPopTextView == null) return;

        alphaPopTextView.setText(currentAlpha);
        // Positioning is posted so the popup has been measured with its new text before its height
        // is used.
        alphaPopTextView.post(()->{
            int lineHeight = getLineHeight();
            // Centers the popup on the selected row: with 20 px rows and a 60 px popup, index 3
            // gives 60 + (20 - 60) / 2 = 40.
            int marginTop = selectedPosition * lineHeight + (lineHeight - alphaPopTextView.getMeasuredHeight()) / 2;
            FrameLayout.LayoutParams params = (LayoutParams) alphaPopTextView.getLayoutParams();
            params.topMargin = marginTop;
            alphaPopTextView.setLayoutParams(params);
            alphaPopTextView.setVisibility(VISIBLE);
        });
    }

    private int getLineHeight() {
        // Integer division, so pixels left over beyond 28 whole rows end up below the last label.
        return (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / alphaBetaList.length;
    }

    private float dp2px(float dp) {
        // The added 0.5 makes the later int casts round to nearest instead of truncating down.
        return dp * getContext().getResources().getDisplayMetrics().density + 0.5f;
    }
}
