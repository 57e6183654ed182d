package com.bravevik.qxt.exhx.wedget

import android.content.Context
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.widget.chatrow.EaseChatRow
import com.bravevik.qxt.R
import com.bravevik.qxt.exhx.beans.MsgCompanyVisitBody

/**
 * 企业邀请函（SELFDEF_MSG 1），消息文本是 MsgCompanyVisitBody 的 JSON；答复后 MESSAGE_INVALID 为 true
 */
class EaseChatRowCompanyVisit(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter) :
        EaseChatRow(context, message, position, adapter) {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvStatus: TextView

    override fun onInflateView() {
        inflater.inflate(R.layout.ease_row_custom, bubbleLayout, true)
        bubbleLayout.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_launcher)
        tvTitle = bubbleLayout.findViewById(R.id.tvTitle)
        tvContent = bubbleLayout.findViewById(R.id.tvContent)
        tvStatus = bubbleLayout.findViewById(R.id.tvStatus)
    }

    override fun onSetUpView() {
        val body = Gson().fromJson((message.body as EMTextMessageBody).message, MsgCompanyVisitBody::class.java)
        tvTitle.text = "企业邀请"
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            tvContent.text = "${body.fromNickname}邀请您加入${body.companyName}"
            tvStatus.text = if (message.getBooleanAttribute("MESSAGE_INVALID", false)) "已处理" else "点击查看"
        } else {
            tvContent.text = "已邀请${body.toNickname}加入${body.companyName}"
            tvStatus.text = ""
        }
    }
}
