// Stand-in for ZoomPreviewPicture (com.previewlibrary.loader.IZoomMediaLoader): the image loader the app
// gives the preview screen.
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public interface IZoomMediaLoader {
    void displayImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget);

    void displayGifImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget);

    void clearMemory(Context context);

    void onStop(Fragment context);
}
