package org.belrino.dietitianhelper.ui.inputformater

import android.widget.EditText

/**
 * EditText类型格式化、填充数据的抽象类
 * 输入为T类型
 */
abstract class InputFormater<out T>(val editText: EditText) {

    /**
     * Null clears the field, and the cursor moves past the last character.
     */
    open fun setValue(value: @UnsafeVariance T?) {
        // 给EditText设置数据，默认为空
        editText.setText(if(value == null)"" else value.toString())
        // 输入的光标，默认为数值的长度
        editText.setSelection(editText.text.length)
    }

    abstract fun getValue(): T?

    /**
     * Property form of getValue/setValue, as Kotlin callers read and write it, typed like the
     * value the field was filled with (a formatter of String gives String).
     */
    @Suppress("UNCHECKED_CAST")
    var value: @UnsafeVariance T
        @JvmName("value") get() = getValue() as T
        @JvmName("value") set(value) = setValue(value)

}
