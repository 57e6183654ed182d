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
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.exhx.beans.MsgNameCardBody

/**
 * 名片（SELFDEF_MSG 4），消息文本是 MsgNameCardBody 的 JSON，头像和昵称按用户ID加载
 */
class EaseChatRowNameCard(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter) :
        EaseChatRow(context, message, position, adapter) {

    private lateinit var ivIcon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView

    override fun onInflateView() {
        inflater.inflate(R.layout.ease_row_custom, bubbleLayout, true)
        ivIcon = bubbleLayout.findViewById(R.id.ivIcon)
        tvTitle = bubbleLayout.findViewById(R.id.tvTitle)
        tvContent = bubbleLayout.findViewById(R.id.tvContent)
    }

    override fun onSetUpView() {
        val body = Gson().fromJson((message.body as EMTextMessageBody).message, MsgNameCardBody::class.java)
        ivIcon.setImageResource(R.drawable.ic_default_logo)
        tvTitle.text = ""
        tvContent.text = "个人名片"
        body.id?.let { Avatar.with(this).loadByUserId(it).into(ivIcon).into(tvTitle) }
    }
}
