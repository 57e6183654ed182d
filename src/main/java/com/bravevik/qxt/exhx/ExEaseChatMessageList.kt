/*
 * Extends the EaseUI chat message list view with a nullable card string that stays null until
 * setCard stores a value.
 */
package com.bravevik.qxt.exhx

import android.content.Context
import android.util.AttributeSet

import com.hyphenate.easeui.widget.EaseChatMessageList

class ExEaseChatMessageList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : EaseChatMessageList(context, attrs, defStyleAttr) {

    private var cardPair: String? = null

    fun setCard(cardPair: String) {
        this.cardPair = cardPair
    }


}
