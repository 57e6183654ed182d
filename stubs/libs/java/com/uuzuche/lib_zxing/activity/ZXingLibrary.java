// Stand-in for android-zxingLibrary (com.uuzuche.lib_zxing.activity.ZXingLibrary): keeps the display
// size that the scanner screen sizes its frame from.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ZXingLibrary {
    static int screenWidth;
    static int screenHeight;
    static float density;

    private ZXingLibrary() {
    }

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
