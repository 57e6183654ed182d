package com.bravevik.qxt.view.banner.transformers;

import android.view.View;

public class ScalePageTransformer extends BasePageTransformer {
    private static final float MIN_SCALE = 0.85f;
    
    @Override
    public void handleInvisiblePage(View page, float position) {
        page.setScaleY(MIN_SCALE);
    }
    
    @Override
    public void handleLeftPage(View page, float position) {
        // Example: position -0.3 gives max(0.85, 0.7), so scaleY is 0.85; only the page's height
        // scale is touched.
        page.setScaleY(Math.max(MIN_SCALE, 1 - Math.abs(position)));
    }
    
    @Override
    public void handleRightPage(View page, float position) {
        page.setScaleY(Math.max(MIN_SCALE, 1 - Math.abs(position)));
    }
}
