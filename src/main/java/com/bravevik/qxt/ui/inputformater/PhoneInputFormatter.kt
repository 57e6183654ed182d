/*
 * Turns an EditText into a single-line numeric phone field whose text never exceeds 11 characters.
 * getValue returns the trimmed text.
 */
package com.bravevik.qxt.ui.inputformater

import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.widget.EditText

import org.belrino.dietitianhelper.ui.inputformater.InputFormater

/**
 * 手机号码输入格式化
 */
class PhoneInputFormatter(editText: EditText) : InputFormater<String>(editText) {

    init {
        with(editText){
            maxLines = 1
            inputType = InputType.TYPE_CLASS_NUMBER
            filters = arrayOf(object : InputFilter{
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence? {
                    // Cut the input so the result is at most 11 characters long
                    val overPlus = (dest!!.length - (dend - dstart) + source!!.length) - 11
                    // The whole source length counts, not end - start. Example: dest of 10
                    // characters plus source "123" gives overPlus 2, so only "1" is kept.
                    if (overPlus <= 0) return source
                    return source.subSequence(0, source.length - overPlus)
                }
            })
        }
    }

    override fun getValue(): String {
        return editText.text.toString().trim()
    }
}
