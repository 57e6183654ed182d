/*
 * Lays out a group's member grid with leading action cells, then one cell per member. "Add member"
 * always sits at position 0, and "delete member" sits at position 1 only when isGroupManager is
 * true. getItemCount, getItemViewType and onBindViewHolder each apply the same offset of 2 or 1,
 * so they must change together. Only member cells are bound. The action cells' holders carry no
 * data.
 */
package com.bravevik.qxt.ui.chat.chatgroupmembers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.caches.avatar.Avatar

class ChatGroupMemberAdapter(val context: Context, val groupId: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<Friend>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Has no refresh: change it before assigning data, or notify afterwards, or counts and offsets
     * will disagree with what is shown.
     */
    var isGroupManager = false

    private val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {

            // Each view type inflates its own layout, and an unknown type throws.
            TYPE_ADD_MEMBER -> AddMemberVH(layoutInflater.inflate(R.layout.item_chatgroupinfo_member_add, parent, false))
            TYPE_DELETE_MEMBER -> DeleteMemberVH(layoutInflater.inflate(R.layout.item_chatgroupinfo_member_delete, parent, false))
            TYPE_MEMBER -> MemberVH(layoutInflater.inflate(R.layout.item_chatgroupinfo_member, parent, false))

            else -> throw IllegalArgumentException("invalid viewType $viewType")
        }
    }



    override fun getItemCount(): Int {
        // Example: a manager with 3 members gives 5 cells, and a plain member with 3 members gives
        // 4 cells.
        return if (isGroupManager) {
            // 群主时,显示"添加成员","删除成员",群成员列表
            2 + (data?.size ?: 0)
        } else {
            // 群普通成员时,只显示"添加成员",群成员列表
            1 + (data?.size ?: 0)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {

            // 带"添加成员","删除成员"的前缀
            is MemberVH -> {
                // Example: a manager at position 2 reads data[0], and a plain member at position 1
                // also reads data[0].
                val index = position - if (isGroupManager) 2 else 1
                val friend = data!![index]
                holder.bindData(index, friend, groupId)
            }
        }

    }

    /**
     * Manager positions 0, 1 and 2+ map to add, delete and member. Otherwise 0 is add and 1+ is
     * member.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isGroupManager) {
            when (position) {
                0 -> TYPE_ADD_MEMBER
                1 -> TYPE_DELETE_MEMBER
                else-> TYPE_MEMBER
            }
        } else {
            when (position) {
                0 -> TYPE_ADD_MEMBER
                else -> TYPE_MEMBER
            }
        }
    }

    companion object {

        /**
         * The three type values must stay distinct because onCreateViewHolder picks the layout by
         * them.
         */
        val TYPE_MEMBER = 0
        var TYPE_DELETE_MEMBER = 1
            private set
        var TYPE_ADD_MEMBER = 2
            private set
    }

    class MemberVH(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val ivAvatar = itemView.findViewById<ImageView>(com.bravevik.qxtgrb.R.id.ivAvatar)
        private val tvName = itemView.findViewById<TextView>(com.bravevik.qxtgrb.R.id.tvName)

        fun bindData(position: Int, friend: Friend, groupId: Int) {
            // friend.id must be non-null. The avatar and name are loaded for this user within the
            // group.
            Avatar.with(itemView).loadByUserId(friend.id!!).loadByGroupId(groupId).into(ivAvatar).into(tvName)
        }

    }

    /**
     * The holder keeps only its view, since onBindViewHolder binds nothing for the add cell.
     */
    class AddMemberVH(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * Like the add cell, it has no data bound to it.
     */
    class DeleteMemberVH(itemView: View): RecyclerView.ViewHolder(itemView)

}
