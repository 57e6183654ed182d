/*
 * Binds an EditText to a Float limited by minValue and maxValue, with an optional number of
 * decimal places. The init block makes the field single-line and decimal-only and replaces its
 * filters with one that checks each edit against the text it would produce. That filter swaps text
 * above the maximum for the formatted maximum and trims surplus decimals. It does not check the
 * minimum, which is applied only when getValue clamps the parsed text. setValue writes through
 * formatStr.
 */
package com.bravevik.qxt.ui.inputformater

import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.widget.EditText

import org.belrino.dietitianhelper.ui.inputformater.InputFormater

/**
 * 浮点格式化
 */
class FloatInputFormatter(editText: EditText, val minValue: Float, val maxValue: Float, val decimalCnt: Int? = null)
    : InputFormater<Float>(editText) {


    /**
     * With decimalCnt 2 this is "%1.2f", so 3.14159 shows as "3.14". A null decimalCnt gives "%f",
     * which prints six decimals.
     */
    val formatStr : String by lazy {
        if (decimalCnt == null) "%f" else "%1.${decimalCnt}f"
    }

    init{
        with(editText){
            maxLines = 1
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            filters = arrayOf(object : InputFilter{


                override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {



                    // Builds the text as it would read after the edit. For example, dest "12" with
                    // dstart = dend = 2 and source "." gives "12.".
                    val changeStr = StringBuilder().run{
                        append(dest!!.subSequence(0 , dstart))
                        append(source)
                        append(dest.subSequence(dend, dest.length))
                    }.toString()
                    try{

                        // Values above the maximum are replaced by the maximum itself
                        if (changeStr.toFloat() > maxValue) {
                            editText.setText(String.format(formatStr ,  maxValue))
                            editText.setSelection(editText.text.length)
                            return null
                        }


                        var hasDot = false
                        var decimalCount = 0
                        for (i in 0 until changeStr.length) {
                            if (changeStr[i] == '.') {
                                hasDot = true
                            } else if (hasDot) {
                                ++decimalCount
                            }
                        }
                        // The surplus decimals beyond decimalCnt; a null decimalCnt subtracts
                        // Int.MAX_VALUE, so it is never positive. With decimalCnt 2, "1.234" gives
                        // 3 - 2 = 1, and the typed "4" is cut to "".
                        decimalCount -= decimalCnt ?: Int.MAX_VALUE
                        if (decimalCount > 0) {
                            // Drops the surplus from the end of the inserted text; coerceAtLeast
                            // keeps the cut index from going negative.
                            return source!!.subSequence(0, (source.length - decimalCount).coerceAtLeast(0))
                        }

                        return null
                    }catch (ex: NumberFormatException){
                        // Text that cannot be parsed, such as a lone ".", rejects the inserted
                        // source. On a deletion the source is already empty, so the deletion still
                        // goes through.
                        return ""
                    }
                }
            })
        }
    }

    override fun setValue(value: Float?) {
        editText.setText(if (value == null) "" else String.format(formatStr, value))
        editText.setSelection(editText.text.length)
    }


    /**
     * Clamps into range, so "0.5" with minValue 1 returns 1. Empty or unparseable text returns
     * null.
     */
    override fun getValue(): Float? {
        try{

            val tmpValue = editText.text.toString().toFloat()
            return when {
                tmpValue > maxValue -> maxValue
                tmpValue < minValue -> minValue
                else -> tmpValue
            }

        }catch (ex: NumberFormatException){
            ex.printStackTrace()
        }

        return null
    }
}
