package org.belrino.dietitianhelper.ui.inputformater

import android.text.InputFilter
import android.widget.EditText

/**
 * 文本输入，最多maxInputCount个字符
 */
class StringInputFormater(editText: EditText, val maxInputCount: Int) : InputFormater<String>(editText) {
    init {
        editText.filters = arrayOf(InputFilter.LengthFilter(maxInputCount))
    }

    /**
     * The text as typed, spaces included.
     */
    override fun getValue(): String {
        return editText.text.toString()
    }
}
