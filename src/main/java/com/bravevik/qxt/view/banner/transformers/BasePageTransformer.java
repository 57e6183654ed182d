package com.bravevik.qxt.view.banner.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager page transformer that splits the work by where the page is: position -1..0 is the
 * page leaving to the left (or the current one), 0..1 the page coming in from the right, and
 * beyond that the page is out of sight.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            handleInvisiblePage(page, position);
        } else if (position <= 0) {
            handleLeftPage(page, position);
        } else {
            handleRightPage(page, position);
        }
    }

    public abstract void handleInvisiblePage(View page, float position);

    public abstract void handleLeftPage(View page, float position);

    public abstract void handleRightPage(View page, float position);
}
