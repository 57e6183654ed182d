package com.bravevik.qxt.exhx.wedget

import android.content.Context
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.widget.chatrow.EaseChatRow
import com.bravevik.qxt.R

/**
 * 群聊里的系统消息（SELFDEF_MSG 6）：建群、加人、移除、退出、解散等，显示一行消息文本
 */
class EaseChatRowSystemMessage(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter) :
        EaseChatRow(context, message, position, adapter) {

    private lateinit var tvNotice: TextView

    override fun onInflateView() {
        inflater.inflate(R.layout.ease_row_notice, bubbleLayout, true)
        tvNotice = bubbleLayout.findViewById(R.id.tvNotice)
        bubbleLayout.background = null
        userAvatarView.visibility = View.GONE
    }

    override fun onSetUpView() {
        usernickView.visibility = View.GONE
        tvNotice.text = (message.body as EMTextMessageBody).message
    }
}
