/*
 * Shows a group's members in a RecyclerView, followed by action tiles. A group manager gets a
 * delete tile and then an add tile; anyone else gets only an add tile. getItemCount caps members
 * plus tiles at maxCount, and getItemViewType puts the tiles in the last positions, so a small cap
 * cuts off members rather than tiles. Only member rows are bound to data, and the tile holders
 * hold just their inflated layouts.
 */
package com.bravevik.qxt.ui.chat.groupchatinfo

import android.annotation.SuppressLint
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

import kotlin.math.min

class ChatGroupMemberAdapter(val context: Context, val groupId:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val TYPE_MEMBER = 0
        val TYPE_DELETE_MEMBER = 1
        val TYPE_ADD_MEMBER = 2
    }

    /**
     * Unlike data and maxCount, assigning this triggers no notifyDataSetChanged; it is read
     * whenever the item count and view types are next queried.
     */
    var isGroupManager = true
    var data: List<Friend>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var maxCount = 3
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        when (viewType) {
            TYPE_MEMBER -> {
                val view: View =
                    layoutInflater.inflate(R.layout.item_chatgroupinfo_member, parent, false)
                holder = MemberVH(view)
            }
            TYPE_DELETE_MEMBER -> {
                val view: View =
                    layoutInflater.inflate(R.layout.item_chatgroupinfo_member_delete, parent, false)
                holder = DeleteMemberVH(view)
            }
            TYPE_ADD_MEMBER -> {
                val view: View =
                    layoutInflater.inflate(R.layout.item_chatgroupinfo_member_add, parent, false)
                holder = AddMemberVH(view)
            }
            else -> throw java.lang.IllegalArgumentException("invalid viewType $viewType")
        }
        return holder
    }

    override fun getItemCount(): Int {
        // With maxCount 3 and five members, a manager gets min(3, 7) = 3 items, which is one
        // member plus two tiles. With no data, a non-manager gets min(3, 1) = 1, which is just the
        // add tile.
        return min(maxCount, (data?.size ?: 0) + if (isGroupManager) 2 else 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MemberVH) {
            // Member positions stay below itemCount minus the tiles, and that value never exceeds
            // data's size. So the index is in range, and data is non-null whenever a MemberVH is
            // bound.
            val friend = data!![position]
            holder.bindData(position, friend, groupId)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (isGroupManager) {
            // -2 是包含删除、添加菜单
            val i = itemCount - 2
            return when (position) {
                i -> TYPE_DELETE_MEMBER
                i + 1 -> TYPE_ADD_MEMBER
                else -> TYPE_MEMBER
            }
        } else {
            // -1 只有添加菜单
            return if (position == itemCount - 1) TYPE_ADD_MEMBER else TYPE_MEMBER
        }
    }


    class MemberVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatar: ImageView = itemView.findViewById<View>(com.bravevik.qxtgrb.R.id.ivAvatar) as ImageView
        private val tvName: TextView = itemView.findViewById<View>(com.bravevik.qxtgrb.R.id.tvName) as TextView

        @SuppressLint("CheckResult")
        fun bindData(position: Int, friend: Friend,groupId:Int) {
            val loader = Avatar.with(itemView)
            // friend.id must be non-null, or binding throws.
            loader.loadByUserId(friend.id!!)
                .loadByGroupId(groupId)
                .into(ivAvatar).into(tvName)
        }
    }

    class DeleteMemberVH(itemView: View) : RecyclerView.ViewHolder(itemView)
    class AddMemberVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
