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
import com.bravevik.qxt.exhx.beans.MsgPaymentBody

/**
 * 咨询服务费用单（SELFDEF_MSG 0），消息文本是 MsgPaymentBody 的 JSON
 */
class EaseChatRowPayment(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter) :
        EaseChatRow(context, message, position, adapter) {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView

    override fun onInflateView() {
        inflater.inflate(R.layout.ease_row_custom, bubbleLayout, true)
        bubbleLayout.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_profession)
        tvTitle = bubbleLayout.findViewById(R.id.tvTitle)
        tvContent = bubbleLayout.findViewById(R.id.tvContent)
    }

    override fun onSetUpView() {
        val body = Gson().fromJson((message.body as EMTextMessageBody).message, MsgPaymentBody::class.java)
        tvTitle.text = "收费咨询"
        tvContent.text = "咨询时长：${body.timeSpan ?: 0}分钟\n咨询费用：¥${body.amount ?: 0f}"
    }
}
