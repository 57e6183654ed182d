/*
 * Spreads a numeric code over a list of ListenerDeleteEditText fields, one character per field;
 * the list must not be empty, since the first field is used directly. Each field's indexed filter
 * keeps a single character and posts any remaining characters to the next field, then moves focus
 * there. The backspace listener moves focus back. A paste into any field but the first is
 * redirected into the first field, and its filter then spreads the characters forward. getValue
 * joins the fields and returns "" until every field contributes a character.
 */
package com.bravevik.qxt.ui.inputformater

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.util.Log

import com.bravevik.qxt.view.ListenerDeleteEditText

import org.belrino.dietitianhelper.ui.inputformater.InputFormater

/**
 * 数字验证码格式化
 */
class VerifyCodeInputFormatter(val editTextList: List<ListenerDeleteEditText>) : InputFormater<String>(editTextList[0]) {



    val editableList: MutableList<Editable> = ArrayList()

    init {

        for ((index, editText) in editTextList.withIndex()){
            editableList.add(editText.text!!)
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.filters = arrayOf(VerifyCodeInputFilter(index))
            editText.setOnBackspaceListener(IndexedBackspaceListener(index))
            editText.setOnPasteListener(IndexedPasteListener(index))
        }

    }

    fun clearAll(){
        editTextList.forEach {
            it.setText("")
        }
    }



    inner class VerifyCodeInputFilter(val index: Int): InputFilter{
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {

            // Deletions pass unchanged and do not move focus.
            if (source!!.isEmpty()){
                return null
            }

            val lengtAfterInsert = (dest!!.length - (dend - dstart) + source.length)
            val result: CharSequence? = editTextList[index].run {
                // Multi-character input is rejected now and replaced after posting by its first
                // character. Pasting "1234" into field 0 sets "1" there and "234" on field 1,
                // whose filter splits it again.
                if (source.length > 1){
                    post {
                        setText(source.subSequence(0 ,1))
                        setSelection(editTextList[index].text!!.length)
                    }
                    null
                }else{
                    // A single character typed into a field that already holds one replaces the
                    // old content, after posting.
                    if (lengtAfterInsert > 1){
                        post {
                            setText(source)
                            setSelection(editTextList[index].text!!.length)
                        }
                        null
                    }else{
                        source
                    }
                }

            }

            // Move focus to the next field, passing on the rest of a multi-character input
            if (index + 1 < editTextList.size){
                editTextList[index + 1].apply {
                    post {
                        if (source.length > 1){
                            setText(source.subSequence(1 , source.length))
                        }
                        requestFocus()
                        setSelection(text!!.length)
                    }
                }
            }

            return result

        }

    }

    /**
     * Moves focus to the previous field if this one is empty, clears this field, and puts the
     * cursor at the end of the previous field. The first field (index 0) is left alone.
     */
    private inner class IndexedBackspaceListener(val index: Int) : ListenerDeleteEditText.OnBackspaceListener {
        override fun onBackspace(): Boolean {
            if (index > 0){
                Log.e("xuad" , "${index}")
                if (TextUtils.isEmpty(editTextList[index].text.toString())){
                    editTextList[index - 1].requestFocus()
                }else{
                    editTextList[index].requestFocus()
                }

                editTextList[index].setText("")
                editTextList[index - 1].setSelection(editTextList[index - 1].text!!.length)
            }
            return false
        }

    }

    private inner class IndexedPasteListener(val index: Int) : ListenerDeleteEditText.OnPasteListener {
        /**
         * Returns true only when the paste was redirected to the first field.
         */
        override fun onPaste(source: String?): Boolean {
            if (index > 0){
                editTextList[0].setText(source)
                return true
            }

            return false
        }

    }


    /**
     * Puts the whole value in the first field, whose filter distributes it across the fields.
     */
    override fun setValue(value: String?) {
        editTextList[0].setText(value)
    }

    /**
     * Four fields holding "1", "2", "" and "3" join to "123"; since 3 < 4, the result is "".
     */
    override fun getValue(): String {
        return StringBuilder().run {
            editTextList.forEach {
                append(it.text.toString().trim())
            }
            if (this.length < editTextList.size){
                ""
            }else{
                this.toString()
            }
        }
    }
}
