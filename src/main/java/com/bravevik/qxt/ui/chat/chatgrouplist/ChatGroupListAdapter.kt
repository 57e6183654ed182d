/*
 * Renders chat groups as RecyclerView rows. The activity assigns the whole list through the
 * chatGroupList setter, which triggers a full redraw. Each row's avatar image and name are both
 * filled by Avatar, looked up by the group's id.
 */
package com.bravevik.qxt.ui.chat.chatgrouplist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.caches.avatar.Avatar

class ChatGroupListAdapter(
    val context: Context
): RecyclerView.Adapter<ChatGroupListAdapter.ChatGroupVH>() {
    private val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * A null list yields zero items. Any assignment redraws every row.
     */
    var chatGroupList: List<ChatGroup>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ChatGroupVH(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvName)
        private val ivAvatar: ImageView = itemView.findViewById(com.bravevik.qxtgrb.R.id.ivAvatar)

        fun bind(position: Int, group: ChatGroup) {
            // The name and picture come from the Avatar lookup keyed by group id, not from other
            // ChatGroup fields. The id must be non-null.
            Avatar.with(itemView)
                .loadByGroupId(group.id!!)
                .into(ivAvatar)
                .into(tvName)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatGroupVH {
        val itemView = layoutInflater.inflate(R.layout.item_chatgrouplist_chatgroup, parent, false)
        return ChatGroupVH(itemView)
    }

    override fun getItemCount(): Int {
        return chatGroupList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ChatGroupVH, position: Int) {
        // The list is non-null here, because getItemCount returns 0 while it is null, so no bind
        // happens.
        holder.bind(position, chatGroupList!![position])
    }

}
