// Stand-in for ZoomPreviewPicture (com.previewlibrary.loader.MySimpleTarget): how the app's loader
// tells the preview screen that a picture is shown or failed.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {
    void onResourceReady();

    /** @param errorDrawable shown in place of the picture when not null */
    void onLoadFailed(Drawable errorDrawable);
}
