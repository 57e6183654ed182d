/*
 * Opens the full-screen image preview from a nine-grid view. Before it does, it records each grid
 * cell's on-screen rectangle in the matching picture entry.
 */
package com.bravevik.qxt.view

import android.app.Activity
import android.graphics.Rect
import android.widget.ImageView
import com.jaeger.ninegridimageview.NineGridImageView
import com.previewlibrary.GPreviewBuilder
import com.bravevik.qxt.beans.PictureInfo

object PreviewPicView {

    fun computeBoundsBackward(activity: Activity, list: List<PictureInfo>, mNglContent: NineGridImageView<PictureInfo>, index: Int) {
        // Indexes the list by child position, so the list needs at least as many entries as the
        // grid has children.
        for (i in 0 until mNglContent.childCount) {
            val itemView = mNglContent.getChildAt(i)
            val bounds = Rect()
            (itemView as ImageView?)?.getGlobalVisibleRect(bounds)
            list[i].setBounds(bounds)
            list[i].setUrl(list[i].getUrl())
        }

        // index picks the picture shown first, and only one image is flung at a time, with a dot
        // indicator.
        GPreviewBuilder.from(activity)
                .setSingleFling(true)
                .setData(list)
                .setCurrentIndex(index)
                .setType(GPreviewBuilder.IndicatorType.Dot)
                .start()

    }
}
