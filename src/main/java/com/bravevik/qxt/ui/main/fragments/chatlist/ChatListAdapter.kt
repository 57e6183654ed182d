package com.bravevik.qxt.ui.main.fragments.chatlist

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMConversation
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ConversationWrapper
import com.bravevik.qxt.caches.avatar.Avatar

/**
 * 会话列表适配器：固定的企业动态（可选）、系统通知、视频会议三项在前，会话在后
 */
class ChatListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val POSITION_DYNAMIC = -3
        const val POSITION_SYSTEM_NOTICES = -2
        const val POSITION_CONFERENCE = -1
    }

    private val TYPE_FIXED = 0
    private val TYPE_CONVERSATION = 1

    private val layoutInflater by lazy { LayoutInflater.from(context) }

    private var withDynamicItem = false
    private var withNewSystemNotices = false
    private var data: List<ConversationWrapper> = emptyList()

    private val fixedCount get() = if (withDynamicItem) 3 else 2

    fun setWithDynamicItem(withDynamicItem: Boolean) {
        this.withDynamicItem = withDynamicItem
        notifyDataSetChanged()
    }

    fun setWithNewSystemNotices(withNewSystemNotices: Boolean) {
        this.withNewSystemNotices = withNewSystemNotices
        notifyDataSetChanged()
    }

    fun setData(data: MutableList<ConversationWrapper>) {
        this.data = data.toList()
        notifyDataSetChanged()
    }

    /**
     * -3 企业动态，-2 系统通知，-1 视频会议，≥0 为会话列表中的下标
     */
    fun getOffsetPosition(position: Int) = position - fixedCount

    override fun getItemCount() = fixedCount + data.size

    override fun getItemViewType(position: Int) = if (getOffsetPosition(position) < 0) TYPE_FIXED else TYPE_CONVERSATION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FIXED) {
            FixedVH(layoutInflater.inflate(R.layout.item_chatlist_fixed, parent, false))
        } else {
            ConversationVH(layoutInflater.inflate(R.layout.item_chatlist_conversation, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val offset = getOffsetPosition(position)
        if (holder is FixedVH) holder.bindData(offset, withNewSystemNotices)
        else if (holder is ConversationVH) holder.bindData(data[offset])
    }

    class FixedVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val ivIsNew: View = itemView.findViewById(R.id.ivIsNew)

        fun bindData(offset: Int, withNewSystemNotices: Boolean) {
            when (offset) {
                POSITION_DYNAMIC -> {
                    ivIcon.setImageResource(R.drawable.ic_chatlist_dynamic)
                    tvName.text = "企业动态"
                }
                POSITION_SYSTEM_NOTICES -> {
                    ivIcon.setImageResource(R.drawable.ic_chatlist_notices)
                    tvName.text = "系统通知"
                }
                else -> {
                    ivIcon.setImageResource(R.drawable.ic_easechat_videocall)
                    tvName.text = "视频会议"
                }
            }
            // 只有系统通知项显示新消息红点
            ivIsNew.visibility = if (offset == POSITION_SYSTEM_NOTICES && withNewSystemNotices) View.VISIBLE else View.GONE
        }
    }

    class ConversationVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvDigest: TextView = itemView.findViewById(R.id.tvDigest)
        private val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        private val tvUnread: TextView = itemView.findViewById(R.id.tvUnread)

        fun bindData(item: ConversationWrapper) {
            // 群聊的会话ID是环信群ID，单聊是对方的环信用户名
            if (item.conversation.type == EMConversation.EMConversationType.GroupChat) {
                Avatar.with(itemView).loadByImGroupId(item.conversationId).into(ivAvatar).into(tvName)
            } else {
                Avatar.with(itemView).loadByImUser(item.conversationId).into(ivAvatar).into(tvName)
            }
            // 有草稿时显示草稿，否则显示最后一条消息
            tvDigest.text = if (!TextUtils.isEmpty(item.draft)) "[草稿] ${item.draft}" else item.digest ?: ""
            tvTime.text = item.timestamp ?: ""
            tvUnread.visibility = if (item.unreadMsgCount > 0) View.VISIBLE else View.GONE
            tvUnread.text = if (item.unreadMsgCount > 99) "99+" else item.unreadMsgCount.toString()
        }
    }
}
