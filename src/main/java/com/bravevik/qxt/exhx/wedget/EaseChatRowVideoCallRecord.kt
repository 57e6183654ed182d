package com.bravevik.qxt.exhx.wedget

import android.content.Context
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.widget.chatrow.EaseChatRow
import com.bravevik.qxt.R

/**
 * 视频通话记录（SELFDEF_MSG 2），消息文本是通话结果或时长
 */
class EaseChatRowVideoCallRecord(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter) :
        EaseChatRow(context, message, position, adapter) {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView

    override fun onInflateView() {
        inflater.inflate(R.layout.ease_row_custom, bubbleLayout, true)
        bubbleLayout.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_easechat_videocall)
        tvTitle = bubbleLayout.findViewById(R.id.tvTitle)
        tvContent = bubbleLayout.findViewById(R.id.tvContent)
    }

    override fun onSetUpView() {
        tvTitle.text = "视频通话"
        tvContent.text = (message.body as EMTextMessageBody).message
    }
}
