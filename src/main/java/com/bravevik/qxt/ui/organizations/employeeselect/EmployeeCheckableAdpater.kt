/*
 * Shows a list of Friend rows with avatar, name and a checkbox, optionally grouped under letter
 * headers. setData stores the full list and the checked list, then redraws everything.
 * onBindViewHolder passes each row its previous neighbour and whether its id is in the checked
 * list. CheckableEmployeeVH compares the neighbour's first letter with its own to decide whether
 * to show a header, and applies the two constructor flags to every row.
 */
package com.bravevik.qxt.ui.organizations.employeeselect

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.caches.avatar.Avatar

/**
 * @desc 通讯录好友列表适配器
 */
class EmployeeCheckableAdpater(
    val context: Context,
    val showFirstTop: Boolean = true,
    val showAlphaTable: Boolean = true
) : RecyclerView.Adapter<EmployeeCheckableAdpater.CheckableEmployeeVH>() {

    private var friendsList: List<Friend>? = null
    /**
     * Only the ids in this list matter; it is consulted on every bind through isChecked.
     */
    private var checkedFriendsList: List<Friend>? = null
    private var keywords: String? = null

    private val layoutInflater by lazy { LayoutInflater.from(context) }

    fun setData(friendsList: List<Friend>?, checkedFriendsList: List<Friend>?) {
        this.friendsList = friendsList
        this.checkedFriendsList = checkedFriendsList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckableEmployeeVH {
        val view = layoutInflater.inflate(R.layout.item_friends_friend_checkable, parent, false)
        return CheckableEmployeeVH(view, showFirstTop, showAlphaTable)
    }

    /**
     * A null list counts as empty, so onBindViewHolder never runs against null.
     */
    override fun getItemCount(): Int = if (friendsList == null) 0 else friendsList!!.size

    override fun onBindViewHolder(holder: CheckableEmployeeVH, position: Int) {
        // The previous item, null for row 0, lets the holder tell where a new letter group starts.
        var friendPre = if (position > 0) friendsList!![position - 1] else null
        var friend = friendsList!![position]
        holder.bindData(position, friend, friendPre, isChecked(friend), keywords)
    }


    /*判断某个好友是否已经被选中*/
    private fun isChecked(friend: Friend): Boolean {
        // Linear scan matching by id, so each bind costs one pass over the checked list; a null or
        // empty list means unchecked.
        checkedFriendsList?.forEach {
            if (friend.id == it.id) {
                return true
            }
        }
        return false
    }


    /**
     * 单个好友 itemViewHolder
     * @param showFirstTop 是否需要最顶上的空白向上间距, true 需要
     */
    class CheckableEmployeeVH(itemView: View, val showFirstTop: Boolean, val showAlphaTable: Boolean) :
        RecyclerView.ViewHolder(itemView) {
        private var vFirst = itemView.findViewById<Space>(R.id.spFirst)
        private var tvAlphaBeta: TextView = itemView.findViewById(R.id.tvAlphaBeta)
        private var ivAvatar: ImageView = itemView.findViewById(com.bravevik.qxtgrb.R.id.ivAvatar)
        private var tvName: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvName)
        private var vCheckbox = itemView.findViewById<View>(R.id.vCheckbox)

        fun bindData(position: Int, friend: Friend, preItem: Friend?, isChecked: Boolean, keywords: String?) {

            // The top spacer appears only on the first row and only when showFirstTop is true.
            vFirst.visibility = if (position == 0 && showFirstTop) View.VISIBLE else View.GONE

            val isShowAlpha = if (showAlphaTable) {
                //上一项特征字符
                val currentCharacter = if (!TextUtils.isEmpty(preItem?.pyName)) {
                    val character = preItem?.pyName!![0].uppercaseChar()
                    if (!character.isLetter()) '#' else character
                } else {
                    '#'
                }
                //当前特征字符
                val preCharacter = if (!TextUtils.isEmpty(friend.pyName)) {
                    val character = friend.pyName!![0].uppercaseChar()
                    if (!character.isLetter()) '#' else character
                } else {
                    '#'
                }

                tvAlphaBeta.text = preCharacter.toString()
                // The header shows only when the two letters differ. A previous "bob" gives 'B'
                // and a current "carl" gives 'C', so "C" is shown. On row 0 the previous letter is
                // '#', so the header appears unless the first name also maps to '#'.
                currentCharacter != preCharacter
            } else {
                false
            }

            tvAlphaBeta.visibility = if (isShowAlpha) View.VISIBLE else View.GONE

            Avatar.with(itemView).loadByUserId(friend.id!!).into(ivAvatar).into(tvName)

            // The state is set on every bind, so a recycled holder never keeps the previous row's
            // selection.
            vCheckbox.isSelected = isChecked
        }
    }
}
