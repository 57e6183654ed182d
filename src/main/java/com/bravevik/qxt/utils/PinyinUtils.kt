/*
 * Returns the upper-cased first character if it is a letter, otherwise '#', including for null or
 * empty input.
 */
package com.bravevik.qxt.utils

import android.text.TextUtils

fun String?.pinyinLetter(): Char{
    if (TextUtils.isEmpty(this)) {
        return '#'
    }

    val c = Character.toUpperCase(this!![0])
    return if (!Character.isLetter(c)) {
        '#'
    } else c

}
