// Stand-in for the chat UI kit's FilePathUtil: a file size as the chat shows it.
package com.hyphenate.easeui.utils;

import java.util.Locale;

public class FilePathUtil {
    /** 512 → "512B", 2048 → "2.00KB", 3145728 → "3.00MB", then GB. */
    public static String formentFileSize(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.2fKB", size / 1024.0);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
