/*
 * Shows an endlessly scrolling horizontal carousel of images from a list of URLs, one page at a
 * time, with a row of dots marking the current page. The adapter claims Integer.MAX_VALUE items
 * and maps each position onto the list by modulo, and init starts scrolling from the middle so
 * both directions seem endless. A handler message advances one page every 5 seconds and
 * reschedules itself, while startPlay and stopPlay arm and cancel it on attach, detach and touch.
 * dispatchDraw paints the dots from getBannerPosition, and reaching scroll idle triggers a redraw
 * so they follow the page that snapped into place.
 */
package com.bravevik.qxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevik.qxt.R;
import com.bravevik.qxt.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RecyclerView {
    /**
     * Delay in milliseconds between automatic page advances, also waited in full after a touch
     * ends.
     */
    private static final long BANNER_INTERVAL = 5000;
    private static final int MSG_SCROLL_TO_NEXT = 0x1;

    private PagerSnapHelper pagerHelper;
    private LinearLayoutManager layoutManager;
    private InnerBannerAdapter bannerAdapter;
    private List<String> bannerUrlList = new ArrayList<>();
    private boolean initPosition = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL_TO_NEXT) {
                // Advances relative to the page found under the view's top-left corner, so a page
                // moved partly by hand still advances from what is shown there.
                int currentPosition = getRealPosition();
                int nextPosition = currentPosition + 1;
                if (!initPosition) {
                    smoothScrollToPosition(nextPosition);
                }
                else {
                    smoothScrollToPosition(nextPosition);
                }
                handler.removeMessages(MSG_SCROLL_TO_NEXT);
                // Re-posting here keeps the loop running until stopPlay removes the message.
                handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_NEXT, BANNER_INTERVAL);
            }
        }
    };

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setBannerUrlList(List<String> urlList) {
        bannerUrlList.clear();
        // A null list also stops autoplay; an empty list does not, and its pages show the default
        // image.
        if(urlList != null) {
            bannerUrlList.addAll(urlList);
        } else {
            stopPlay();
        }

        bannerAdapter.notifyDataSetChanged();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing pauses autoplay and lifting or cancelling restarts the full 5 second
                // wait, so pages are not advanced while a finger is down.
                stopPlay();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startPlay();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlay();

        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // draw point
        if(bannerUrlList.size() == 0) return;

        int pointWidth = (int)dp2px(8);
        int padding = (int)dp2px(8);
        float margin = dp2px(8);
        // Example at density 2: dots and gaps are (int)16.5 = 16 px, so 3 URLs need 3 * 16 + 2 *
        // 16 = 80 px.
        int allWidth = pointWidth * bannerUrlList.size() + padding * (bannerUrlList.size()-1);
        int y = (int) (getMeasuredHeight() - margin - pointWidth);
        // This is the center of the first dot: with width 1080 it is (1080 - 80 + 16) / 2 = 508,
        // giving centers 508, 540 and 572 around the middle.
        int selectX = (getMeasuredWidth() - allWidth + pointWidth) / 2;
        int x = selectX;
        Paint unpaint = new Paint();
        unpaint.setColor(0x33ffffff);
        unpaint.setAntiAlias(true);
        Paint selectPaint = new Paint();
        selectPaint.setColor(0xaaffffff);
        selectPaint.setAntiAlias(true);
        int halfPointWidth = pointWidth / 2;
        for(int i = 0; i<bannerUrlList.size(); ++i) {
            // getBannerPosition is called per dot, so the highlighted dot reflects the page under
            // the top-left corner at draw time.
            canvas.drawCircle(x, y, halfPointWidth, (i == getBannerPosition()) ? selectPaint : unpaint);
            x += pointWidth + padding;
        }
    }

    private void init()
    {
        // PagerSnapHelper makes flings and smooth scrolls stop with one page aligned, which
        // getRealPosition relies on to find the current page.
        pagerHelper = new PagerSnapHelper();
        //初始化
        pagerHelper.attachToRecyclerView(this);
        layoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
        setLayoutManager(layoutManager);
        bannerAdapter = new InnerBannerAdapter();
        setAdapter(bannerAdapter);
        // 设置一个默认位置，只是为了方便循环显示
        scrollToPosition(Integer.MAX_VALUE / 2);
    }

    private void startPlay() {
        handler.removeMessages(MSG_SCROLL_TO_NEXT);
        handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_NEXT, BANNER_INTERVAL);
    }

    private void stopPlay() {
        handler.removeMessages(MSG_SCROLL_TO_NEXT);
    }

    private int getRealPosition() {
        // Falls back to 0 when no child is under that point, such as before the first layout.
        View snapView = findChildViewUnder(0, 0);

        if (snapView != null) {
            return getChildAdapterPosition(snapView);
        } else {
            return 0;
        }
    }

    public int getBannerPosition() {
        if(bannerUrlList.size() > 0) {
            // Maps the unbounded adapter position onto the list, e.g. 1073741824 % 3 = 1 for the
            // second URL.
            return getRealPosition() % bannerUrlList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            invalidate();
        }
    }

    ///////////////////////////////////////////////

    private class InnerBannerAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new InnerBannerVH(imageView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Positions run over the huge item range and the modulo picks the URL; an empty list
            // falls back to a fixed placeholder image.
            if(bannerUrlList.size() > 0) {
                int realPosition = position % bannerUrlList.size();
                ((InnerBannerVH) holder).bindData(realPosition, bannerUrlList.get(realPosition));
            } else {
                ((InnerBannerVH) holder).bindNullData();
            }
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }
    }

    ///////////////////////////////////////////////

    private class InnerBannerVH extends ViewHolder {
        public InnerBannerVH(View itemView) {
            super(itemView);
        }

        public void bindData(int position, String url) {
            // An empty or null URL loads nothing into the view.
            if(TextUtils.isEmpty(url))
                return;

            GlideUtils.INSTANCE.showImageView(itemView.getContext(), (ImageView)itemView, url);
        }

        public void bindNullData() {
            ((ImageView)itemView).setImageResource(R.drawable.ease_default_image);
        }
    }

    ///////////////////////////////////////////////

    private float dp2px(float dp)
    {
        // The 0.5 makes the int casts in dispatchDraw round to nearest.
        return dp * getContext().getResources().getDisplayMetrics().density + 0.5f;
    }
}
