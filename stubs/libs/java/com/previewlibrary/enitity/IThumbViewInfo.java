// Stand-in for ZoomPreviewPicture (com.previewlibrary.enitity.IThumbViewInfo): a picture that
// GPreviewBuilder can preview.
package com.previewlibrary.enitity;

public interface IThumbViewInfo {
    /** The picture's address, handed to the app's IZoomMediaLoader. */
    String getUrl();
}
