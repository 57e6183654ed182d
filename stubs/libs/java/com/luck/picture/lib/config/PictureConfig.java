// Stand-in for PictureSelector 2.x (com.luck.picture.lib.config.PictureConfig): the constants the app uses.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** selectionMode value for picking several items (the app also passes the literal 2). */
    public static final int MULTIPLE = 2;
    /** The request code the app picks with (it also uses the literal 188). */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
