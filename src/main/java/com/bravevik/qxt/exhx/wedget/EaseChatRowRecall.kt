package com.bravevik.qxt.exhx.wedget

import android.content.Context
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.widget.chatrow.EaseChatRow
import com.bravevik.qxt.R
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader

/**
 * 消息撤回（SELFDEF_MSG 5）：不分收发，显示一行撤回提示
 */
class EaseChatRowRecall(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter) :
        EaseChatRow(context, message, position, adapter), AvatarLoader.Receiver {

    private lateinit var tvNotice: TextView

    override fun onInflateView() {
        inflater.inflate(R.layout.ease_row_notice, bubbleLayout, true)
        tvNotice = bubbleLayout.findViewById(R.id.tvNotice)
        bubbleLayout.background = null
        userAvatarView.visibility = View.GONE
    }

    override fun onSetUpView() {
        usernickView.visibility = View.GONE
        if (message.direct() == EMMessage.Direct.SEND) {
            tvNotice.text = "你撤回了一条消息"
        } else {
            tvNotice.text = "对方撤回了一条消息"
            Avatar.with(this).loadByImUser(message.from).into(this)
        }
    }

    override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
        // 行已被复用给别的消息时不再改写
        if (nickname != null && imUser == message.from && message.direct() == EMMessage.Direct.RECEIVE) tvNotice.text = "${nickname}撤回了一条消息"
    }
}
