/*
 * Lists IM conversations in a RecyclerView. Each row shows an avatar and name, loaded by group id
 * or by user id, plus an optional check mark. Assigning data redraws the whole list. In
 * multi-check mode a row's box is shown and marked selected when its conversation id appears in
 * checkedIds; outside that mode every box is hidden. Changing isMultiChecked or the checked ids
 * does not refresh the list by itself.
 */
package com.bravevik.qxt.ui.chat.chatselect

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMConversation
import com.bravevik.qxt.R
import com.bravevik.qxt.caches.avatar.Avatar

/**
 * 会话/选择聊天适配器
 */
class ChatCheckableAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Setting this does not call notifyDataSetChanged, so rows already on screen keep their old
     * box state until they are rebound.
     */
    var isMultiChecked = false

    var data: List<EMConversation>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var checkedIds: List<String>? = null

    fun getCheckedIds() = checkedIds

    /**
     * Replacing the ids does not redraw visible rows either.
     */
    fun setCheckedIds(value: List<String>?) {
        checkedIds = value
    }

    private val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_chat_select_chat, parent, false)
        return CheckableChatVH(itemView)
    }

    /**
     * With null data the count is 0, so the data!! in onBindViewHolder is only reached once data
     * is set.
     */
    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CheckableChatVH) {
            val conv = data!![position]
            // null is passed outside multi-check mode so the row hides its box instead of showing
            // it unchecked.
            holder.bindData(position, conv, if (isMultiChecked) isChecked(conv) else null)
        }
    }

    private fun isChecked(conv: EMConversation): Boolean {
        // Linear search by conversation id; a null list means nothing is checked.
        return checkedIds?.find { it == conv.conversationId() } != null
    }

    class CheckableChatVH(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val vCheckBox: View = itemView.findViewById(R.id.vCheckbox)

        fun bindData(position: Int, conversation: EMConversation, isChecked: Boolean?) {
            // Group conversations are keyed by IM group id; every other type is loaded as a single
            // IM user.
            if (conversation.type == EMConversation.EMConversationType.GroupChat) {
                Avatar.with(itemView).loadByImGroupId(conversation.conversationId()).into(ivAvatar).into(tvName)
            } else {
                Avatar.with(itemView).loadByImUser(conversation.conversationId()).into(ivAvatar).into(tvName)
            }
            // null gives an unselected, hidden box; true or false shows it with that selection.
            vCheckBox.isSelected = isChecked ?: false
            vCheckBox.visibility = when (isChecked) {
                null -> View.GONE
                else -> View.VISIBLE
            }
        }
    }
}
