/*
 * Arranges conference member views in a grid of square cells and can promote one child to fill the
 * container with an animated change of bounds. Each measure pass first rewrites the children's
 * layout params through refreshAllChildViews. In grid mode these are square cells one column-width
 * wide; in full-screen mode they are the animated rect size, MATCH_PARENT for the full-screen
 * view, or 1x1 for the rest. After that, onMeasure and onLayout follow either the grid branch or
 * the full-screen branch. setFullScreenChildView records the start and end rects and starts a 200
 * ms animator. Each frame of that animator moves animCurrentRect and requests layout, and its end
 * or cancel clears animView. fullScreenChildView selects which branch every pass takes.
 */
package com.bravevik.qxt.exhx.ui.conference;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ConferenceMembersContainer extends ViewGroup {
    /**
     * 全屏View
     */
    private View fullScreenChildView = null;

    /**
     * 当前动画
     */
    private View animView = null;

    /**
     * 动画起始点位置
     */
    private Rect animStartRect = null;

    /**
     * 动画结束点位置
     */
    private Rect animEndRect = null;

    /**
     * 动画当前位置
     */
    private Rect animCurrentRect = null;

    /**
     * 全屏动画
     */
    private ValueAnimator animator = null;

    public ConferenceMembersContainer(Context context) {
        super(context);
    }

    public ConferenceMembersContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConferenceMembersContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Grid layout places children left to right and wraps after columnCount items. Each row
        // advances by its tallest child plus top margin. With 5 children there are 3 columns:
        // children 0–2 fill row one, and 3–4 fill row two, which closes because i == childCount -
        // 1.
        if (fullScreenChildView == null) {
            int childCount = getChildCount();
            int curL = getPaddingLeft();
            int curT = getPaddingTop();
            int itemSize = 0;
            int columnCount = getColumnCount();
            int index = 0;
            for (int i = 0; i < childCount; i++) {
                index++;
                View view = getChildAt(i);
                int leftMargin = 0;
                int topMargin = 0;
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    leftMargin = layoutParams.leftMargin;
                    topMargin = layoutParams.topMargin;
                }
                view.layout(curL + leftMargin, curT + topMargin, curL + view.getMeasuredWidth() + leftMargin, curT + view.getMeasuredHeight() + topMargin);
                curL += leftMargin + view.getMeasuredWidth() + 0;
                itemSize = Math.max(itemSize, view.getMeasuredHeight() + topMargin + 0);
                if (index == columnCount || i == childCount - 1) {
                    curL = getPaddingLeft();
                    curT += itemSize;
                    index = 0;
                }
            }
        } else {
            // In full-screen mode the animating child is placed at its current rect, and every
            // other child gets the container's full bounds at the origin.
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view == animView) {
                    view.layout(animCurrentRect.left, animCurrentRect.top, animCurrentRect.right, animCurrentRect.bottom);
                } else {
                    view.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // refreshAllChildViews runs before any child is measured, and it uses getMeasuredWidth
        // from the previous pass, so cell sizes follow the container's last measured width.
        refreshAllChildViews();
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Grid measuring adds widths along each row and takes the tallest item per row. Example: a
        // width of 900, no padding and 4 children give 2 columns of 450, two rows, and a content
        // height of 900 when the height mode is not EXACTLY.
        if (fullScreenChildView == null) {
            int width = 0;
            int height = 0;
            int curWidth = 0;
            int curHeight = 0;
            int itemSize = 0;
            int columnCount = getColumnCount();
            int index = 0;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                index++;
                measureChild(view, widthMeasureSpec, heightMeasureSpec);

                int itemWidth = 0;
                int itemHeight = 0;
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
                    itemWidth = layoutParams.leftMargin + layoutParams.rightMargin;
                    itemHeight = layoutParams.topMargin + layoutParams.bottomMargin;
                }
                curWidth += view.getMeasuredWidth() + itemWidth;
                itemSize = Math.max(view.getMeasuredHeight() + itemHeight, itemSize);
                if (index == columnCount || i == childCount - 1) {
                    width = Math.max(width, curWidth);
                    height += itemSize;
                    curWidth = 0;
                    itemSize = 0;
                    index = 0;
                }
            }
            // Each dimension uses the spec size when the mode is EXACTLY; otherwise it uses the
            // content size plus padding.
            setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : (width + getPaddingLeft() + getPaddingRight()), (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : (height + getPaddingTop() + getPaddingBottom()));
        } else {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                LayoutParams layoutParams = view.getLayoutParams();
                int childWidthMeasureSpec;
                int childHeightMeasureSpec;
                // The full-screen child asks for MATCH_PARENT and is capped AT_MOST the container
                // size. The animating child and the 1x1 children are measured exactly at their
                // params size.
                if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST);
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.AT_MOST);
                } else {
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
                }
                view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
            // View's default measuring takes the spec size for AT_MOST and EXACTLY, and the height
            // is forced to EXACTLY, so the container takes all the space it is offered.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }


    @Override
    public void removeView(View child) {
        // Removing the full-screen child through this method returns the container to grid mode;
        // other ViewGroup removal methods do not pass through here.
        if (child == fullScreenChildView) {
            fullScreenChildView = null;
        }
        super.removeView(child);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling fires onAnimationCancel, which clears animView, so no animation outlives the
        // window attachment.
        stopAnimator();
    }

    /**
     * 设置全屏显示View，传入null取消全屏
     *
     * @param child 一个子View
     */
    public void setFullScreenChildView(View child) {
        // A non-null view that is not a direct child is ignored, and no state changes.
        if (child != null) {
            boolean isFound = false;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i) == child) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) return;
        }

        if (child != null) {
            //全屏动画
            animView = child;
            animStartRect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            // The start is the child's current cell bounds. The end spans this container's width
            // and the parent's height, so the parent must be a View.
            animEndRect = new Rect(0, 0, getMeasuredWidth(), ((View) getParent()).getMeasuredHeight());
            animCurrentRect = new Rect(animStartRect);
        } else {
            //取消全屏动画
            animView = fullScreenChildView;
            // 交换位置
            Rect temp = animStartRect;
            animStartRect = animEndRect;
            animEndRect = temp;
            animCurrentRect = new Rect(animStartRect);
        }
        // Only a change of full-screen view starts the animator and requests layout; passing the
        // current value again only recomputes the rects.
        if (fullScreenChildView != child) {
            fullScreenChildView = child;
            startAnimator();
            //重新布局
            requestLayout();
        }
    }

    public View getFullScreenChildView() {
        return fullScreenChildView;
    }

    /**
     * 刷新所有子View的布局参数
     */
    private void refreshAllChildViews() {
        if (fullScreenChildView == null) {
            int columnCount = getColumnCount();
            if (columnCount <= 0) {
                return;
            }

            // Cells are square, with side equal to the usable width divided by the columns. For
            // example, 900 px with 3 columns gives 300x300 cells.
            int childWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columnCount;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                ViewGroup.MarginLayoutParams layoutParams;
                if (view.getLayoutParams() instanceof MarginLayoutParams) {
                    layoutParams = (MarginLayoutParams) view.getLayoutParams();
                } else {
                    // Children without margin params get MarginLayoutParams, so the margin reads
                    // in onMeasure and onLayout find real values.
                    layoutParams = new MarginLayoutParams(childWidth, childWidth);
                    view.setLayoutParams(layoutParams);
                }
                layoutParams.width = childWidth;
                layoutParams.height = childWidth;
            }
        } else {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                LayoutParams layoutParams = view.getLayoutParams();
                if (view == animView) {
                    layoutParams.width = animCurrentRect.width();
                    layoutParams.height = animCurrentRect.height();
                } else if (view == fullScreenChildView) {
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                    layoutParams.height = LayoutParams.MATCH_PARENT;
                } else {
                    // Hidden members shrink to 1x1 instead of being removed, so they stay attached
                    // behind the full-screen view.
                    layoutParams.width = 1;
                    layoutParams.height = 1;
                }
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Maps the child count to columns: 0 gives 0 (refreshAllChildViews then skips), 1 gives 1, 2–4
     * give 2, and 5 or more give 3.
     */
    private int getColumnCount() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        } else if (childCount == 1) {
            return 1;
        } else if (childCount <= 4) {
            return 2;
        } else {
            return 3;
        }
    }

    private void startAnimator() {
        if (animator != null) {
            // Cancelling the old animator runs its cancel listener, which nulls animView, so the
            // new target is saved and restored around the cancel.
            View current = animView;
            animator.cancel();
            animView = current;
        }
        animator = ValueAnimator.ofFloat(0, 10).setDuration(200);
        animator.addUpdateListener(animation -> {
            // The animated value 0–10 becomes a 0–1 fraction. At value 5, a left edge going from
            // 300 to 0 sits at 150.
            float percent = (float) animation.getAnimatedValue() * 0.1F;
            animCurrentRect.left = (int) (animStartRect.left + (animEndRect.left - animStartRect.left) * percent);
            animCurrentRect.right = (int) (animStartRect.right + (animEndRect.right - animStartRect.right) * percent);
            animCurrentRect.top = (int) (animStartRect.top + (animEndRect.top - animStartRect.top) * percent);
            animCurrentRect.bottom = (int) (animStartRect.bottom + (animEndRect.bottom - animStartRect.bottom) * percent);
            // Each frame requests layout so that onMeasure and onLayout pick up the new
            // animCurrentRect.
            requestLayout();

        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing animView and relaying out lets the full-screen child switch from the
                // animated size to MATCH_PARENT.
                animView = null;
                requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel only clears animView and requests no layout, so startAnimator can restore
                // the value straight afterward.
                animView = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
        }
        // Nulled even when already null, so the next startAnimator has no old animator to cancel.
        animator = null;
    }
}
