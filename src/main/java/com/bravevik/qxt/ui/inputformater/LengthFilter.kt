/*
 * An InputFilter that caps total length at mMax and shows toastStr through ToastUtils when there
 * is no room left for the input.
 */
package com.bravevik.qxt.ui.inputformater

import android.text.InputFilter
import android.text.Spanned

import com.bravevik.qxt.utils.ToastUtils

/**
 * 限制输入长度，与InputFilter.LengthFilter唯一不同的地方是加了弹窗提示
 */
class LengthFilter(private val mMax: Int, val toastStr: String?) : InputFilter  {


    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Characters of source that still fit once the replaced range is removed. For example,
        // mMax 5 with dest "abcd" and nothing replaced gives 1.
        val keep = mMax -  (dest.length - (dend - dstart))
        if (keep <= 0) {
            toastStr?.let{
                ToastUtils.showToast(it)
            }
            return ""
        } else if (keep >= end - start) {
            return null // keep original
        } else {
            // Avoids ending the kept text on the first half of a surrogate pair by keeping one
            // character fewer.
            if (Character.isHighSurrogate(source[start + keep - 1])) {
                // start - start is 0, so this is the case where keep is 1 and only half a pair
                // would remain.
                if (keep - 1 == start - start) {
                    return ""
                } else {
                    return source.subSequence(start , start  + keep - 1)
                }
            } else {
                return source.subSequence(start , start + keep)
            }
        }
    }
}
