// Stand-in for PictureSelector 2.x (com.luck.picture.lib.entity.LocalMedia): one picked item, a copy
// of the chosen content in the app's storage.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final String compressPath;
    private final String pictureType;
    private final long duration;

    /**
     * @param path         the file the picked content was copied to
     * @param compressPath the re-encoded JPEG when compression was asked for, else null
     * @param pictureType  the item's MIME type, e.g. "image/jpeg"
     * @param duration     a video's or audio's length in milliseconds, 0 for images
     */
    public LocalMedia(String path, String compressPath, String pictureType, long duration) {
        this.path = path;
        this.compressPath = compressPath;
        this.pictureType = pictureType;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public String getPictureType() {
        return pictureType;
    }

    public long getDuration() {
        return duration;
    }
}
