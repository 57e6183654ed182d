/*
 * Shows group members as rows with a check mark, for choosing members. Assigning data, checkedList
 * or forceUncheckedList rebinds every row. Assigning keywords does not, so new keywords appear
 * only at the next rebind. On each bind, the row's friend is matched by id against the two lists.
 * A member in forceUncheckedList is always shown unchecked and disabled, even when it is also in
 * checkedList.
 */
package com.bravevik.qxt.ui.chat.chatgroupmemberdelete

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

/**
 * groupId is handed to every row holder so each name and avatar is looked up within this group.
 */
class ChatGroupMembersAdapter(val context: Context, val groupId: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<Friend>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * No setter refresh here: set keywords before data or a list, or call a notify method
     * yourself.
     */
    var keywords: String? = null

    /**
     * 已被选中的列表
     */
    var checkedList: List<Friend>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * 不允许再选中的列表
     */
    var forceUncheckedList: List<Friend>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_chatgroupinfo_member_checkable, parent, false)
        return FriendVH(itemView, groupId)
    }



    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemCount is 0 while data is null, so this is reached only once a list is set.
        val friend = data!![position]
        // Membership is by id, not object identity, scanning the whole list for each bound row.
        val isChecked = checkedList?.find {
            it.id == friend.id
        } != null
        val isForceUnchecked = forceUncheckedList?.find {
            it.id == friend.id
        } != null

        when (holder) {
            is FriendVH -> {
                // Example: id 5 in both lists gives checked false and enabled false, while id 5
                // only in checkedList gives checked true and enabled true.
                holder.bindData(position, friend, keywords, isChecked && !isForceUnchecked, !isForceUnchecked)
            }
        }
    }

    private fun isChecked(friend: Friend): Boolean {
        return checkedList?.find {
            it.id == friend.id
        } != null
    }

    private fun isForceUnchecked(friend: Friend): Boolean {
        return forceUncheckedList?.find {
            it.id == friend.id
        } != null
    }

    class FriendVH(itemView: View, val groupId: Int): RecyclerView.ViewHolder(itemView) {

        private val tvName = itemView.findViewById<TextView>(com.bravevik.qxtgrb.R.id.tvName)
        private val ivAvatar = itemView.findViewById<ImageView>(com.bravevik.qxtgrb.R.id.ivAvatar)
        private val ivChecked = itemView.findViewById<ImageView>(R.id.ivChecked)

        fun bindData(position: Int, friend: Friend, keywords: String?, isChecked: Boolean, isEnable: Boolean) {
            // friend.id must be non-null, since the !! throws otherwise. Name and avatar are
            // filled for this user in groupId, with keywords passed on for highlighting.
            Avatar.with(itemView).loadByUserId(friend.id!!).loadByGroupId(groupId).hightlight(keywords).into(tvName).into(ivAvatar)
            // The check image carries state only: selected for checked, enabled for selectable.
            ivChecked.isSelected = isChecked
            ivChecked.isEnabled = isEnable
        }

    }

}
