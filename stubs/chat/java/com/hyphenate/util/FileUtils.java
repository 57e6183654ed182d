// Stand-in for the chat SDK's FileUtils: the MIME type of a file, from its extension.
package com.hyphenate.util;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {
    public static String getMIMEType(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
