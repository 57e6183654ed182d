// Stand-in for the chat UI kit's EaseSmileUtils: smiley codes in text shown as images. This stand-in has no smiley
// set (its input menu offers none), so no code is recognised and the text is kept as it is.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    /** The text with its smileys as image spans; the text itself and its length stay the same. */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }

    /** Whether the text holds a smiley code. */
    public static boolean withSmiles(Context context, Spannable text) {
        return false;
    }
}
