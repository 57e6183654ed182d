// Stand-in for ZoomPreviewPicture's preview screen (com.previewlibrary): pages of pictures shown full
// screen through the app's IZoomMediaLoader, opened at the given index, with a row of dots marking the
// open one; a tap (and, with singleFling, a fling up or down) closes it.
package com.previewlibrary;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.List;

public class GPreviewActivity extends FragmentActivity {
    static final String EXTRA_URLS = "urls";
    static final String EXTRA_INDEX = "currentIndex";
    static final String EXTRA_FLING = "singleFling";
    /** A fixed id, so that the pages find their pager again when the screen is re-created. */
    private static final int PAGER_ID = 0x00f0e001;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public Fragment getItem(int position) {
                PageFragment page = new PageFragment();
                Bundle args = new Bundle();
                args.putString("url", urls.get(position));
                page.setArguments(args);
                return page;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position, urls.size());
            }
        });
        root.addView(pager);
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        int bottom = (int) (24 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = bottom;
        root.addView(indicator, params);
        setContentView(root);
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), urls.size() - 1));
        pager.setCurrentItem(index, false);
        showIndicator(index, urls.size());
    }

    private void showIndicator(int position, int count) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) dots.append(i == position ? "●" : "○").append(i < count - 1 ? " " : "");
        indicator.setText(dots);
        indicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZoomMediaLoader.getInstance().getLoader().clearMemory(this);
    }

    /** One picture, loaded by the app's loader, with a spinner until the loader reports back. */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            String url = getArguments().getString("url");
            FrameLayout frame = new FrameLayout(requireContext());
            final ImageView image = new ImageView(requireContext());
            final ProgressBar progress = new ProgressBar(requireContext());
            frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            MySimpleTarget target = new MySimpleTarget() {
                @Override
                public void onResourceReady() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    progress.setVisibility(View.GONE);
                    if (errorDrawable != null) image.setImageDrawable(errorDrawable);
                }
            };
            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            if (url.toLowerCase().endsWith(".gif")) loader.displayGifImage(this, url, image, target);
            else loader.displayImage(this, url, image, target);
            image.setOnClickListener(v -> requireActivity().finish());
            if (requireActivity().getIntent().getBooleanExtra(EXTRA_FLING, false)) {
                final GestureDetector detector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (Math.abs(velocityY) <= Math.abs(velocityX)) return false;
                        requireActivity().finish();
                        return true;
                    }
                });
                image.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
            }
            return frame;
        }

        @Override
        public void onStop() {
            super.onStop();
            ZoomMediaLoader.getInstance().getLoader().onStop(this);
        }
    }
}
