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
 * 视频会议邀请（SELFDEF_MSG 8），带 conference_id、conference_passwd；会议结束后 conference_status 为 1
 */
class EaseChatRowConferenceInvitation(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter) :
        EaseChatRow(context, message, position, adapter) {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvStatus: TextView

    override fun onInflateView() {
        inflater.inflate(R.layout.ease_row_custom, bubbleLayout, true)
        bubbleLayout.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_easechat_videocall)
        tvTitle = bubbleLayout.findViewById(R.id.tvTitle)
        tvContent = bubbleLayout.findViewById(R.id.tvContent)
        tvStatus = bubbleLayout.findViewById(R.id.tvStatus)
    }

    override fun onSetUpView() {
        tvTitle.text = "视频会议邀请"
        tvContent.text = (message.body as EMTextMessageBody).message
        tvStatus.text = if (message.getIntAttribute("conference_status", 0) == 1) "会议已结束" else "点击加入"
    }
}
