// Stand-in for PictureSelector 2.x (com.luck.picture.lib.config.PictureMimeType): media kinds and the
// mapping of a MIME type to 1 (image), 2 (video) or 3 (audio).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** Maps a picked item's MIME type ("image/jpeg", "video/mp4", ...) to 1 image, 2 video, 3 audio. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) return 2;
        if (pictureType != null && pictureType.startsWith("audio")) return 3;
        return 1;
    }
}
