// Stand-in for the chat SDK's PathUtil: the folders on this device where message attachments are kept.
package com.hyphenate.util;

import android.content.Context;

import com.hyphenate.chat.EMMessage;

import java.io.File;

public class PathUtil {
    private static PathUtil instance;
    private final File root;

    private PathUtil(File root) {
        this.root = root;
    }

    /** Called by the chat client's init. */
    public static void init(Context context) {
        instance = new PathUtil(new File(context.getFilesDir(), "hyphenate"));
    }

    public static PathUtil getInstance() {
        return instance;
    }

    private File dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    public File getImagePath() {
        return dir("image");
    }

    /** Where a received attachment of this message type is kept. */
    public File dirOf(EMMessage.Type type) {
        return type == EMMessage.Type.IMAGE ? getImagePath() : dir(type.name().toLowerCase());
    }
}
