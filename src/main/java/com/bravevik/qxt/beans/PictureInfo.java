package com.bravevik.qxt.beans;

import android.graphics.Rect;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * A picture shown in a nine-grid and opened in the previewer: its url and the on-screen bounds of
 * its thumbnail, where the preview starts from.
 */
public class PictureInfo implements IThumbViewInfo {
    private String url;
    private Rect bounds;

    public PictureInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
