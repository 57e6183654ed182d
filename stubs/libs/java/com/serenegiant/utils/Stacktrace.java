// Stand-in for serenegiant libcommon (com.serenegiant.utils.Stacktrace): a throwable's stack trace as
// text.
package com.serenegiant.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Stacktrace {
    private Stacktrace() {
    }

    public static String asString(Throwable throwable) {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
