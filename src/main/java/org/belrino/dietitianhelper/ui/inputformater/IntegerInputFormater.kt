/*
 * Binds an EditText to a nullable Int. A filter checks each edit against the upper bound, and
 * getValue parses the text and clamps it into both bounds. The lower bound is applied only when
 * reading, so text below minValue can stay in the field.
 */
package org.belrino.dietitianhelper.ui.inputformater

import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.widget.EditText

/**
 * 支持自定义范围的Integer类型输入格式化EditText
 * @param editText EditText
 * @param minValue Int?
 * @param maxValue Int?
 * @constructor
 */
class IntegerInputFormater(editText: EditText, val minValue: Int?, val maxValue: Int?) : InputFormater<Int?>(editText) {
    init {
        // 设置输入格式
        editText.maxLines = 1
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        // 设置输入过滤器
        editText.filters = arrayOf(object : InputFilter {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                // Builds the text as it would read after the edit; for example, dest "12" with the
                // cursor at the end and "3" typed gives "123".
                val prevValueString = dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length).toString()
                try {
                    // Text that is not an integer or is out of Int range throws, and returning ""
                    // drops the typed characters. Clearing the field also throws, and "" then lets
                    // the deletion stand.
                    val value = prevValueString.toInt()
                    // 如果输入的数字超过上限
                    if(maxValue != null) {
                        // With maxValue 100, an edit producing "150" replaces the whole field with
                        // "100" and puts the cursor at its end.
                        if(value > maxValue) {
                            // 限制数字等于上限
                            editText.setText(String.format("%d", maxValue))
                            editText.setSelection(editText.text.length)
                            return null
                        }
                    }

                    return null
                } catch (e: NumberFormatException) {
                    // 替换为空字符串
                    return ""
                }
            }
        })
    }

    override fun setValue(value: Int?) {
        val valueString = if(value == null) "" else String.format("%d", value)
        editText.setText(valueString)
        // 输入的光标，默认为数值的长度
        editText.setSelection(editText.text.length)
    }

    override fun getValue(): Int? {
        try {
            val value = editText.text.toString().toInt()
            // 值超过限制
            if(minValue != null && value < minValue) {
                // With minValue 5 and text "2", 5 is returned while the field keeps "2".
                return minValue
            }
            if(maxValue != null && value > maxValue) {
                return maxValue
            }
            return value
        }catch (e: NumberFormatException) {
            // Empty or non-numeric text reads as null.
            return null
        }
    }

}
