/*
 * Renders a RecyclerView of friends with a checkbox on each row and optional letter headers. The
 * adapter holds the friend list plus the checked and disabled lists, and each bind compares a row
 * with the row above it to decide the top spacer and the header letter. Only setData and the
 * keywords setter trigger a redraw; assigning the other lists directly does not.
 */
package com.bravevik.qxt.ui.friends.friendselect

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
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.caches.avatar.Avatar

class FriendsCheckableAdapter(
    val context: Context,
    val showFirstTop: Boolean = true,
    val showAlphaTable: Boolean = true
) : RecyclerView.Adapter<FriendsCheckableAdapter.CheckableFriendsVH>() {

    protected val layoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * Null gives zero items; onBindViewHolder dereferences it with !!, so rows are only bound
     * while it is non-null.
     */
    var friends: List<Friend>? = null
    var checkedFriends: List<Friend>? = null
    /**
     * Both disable lists are matched against imName, not id.
     */
    var disableCheckedFriend: List<String>? = null
    var disableUncheckedFriend: List<String>? = null

    /**
     * Handed to the avatar loader for highlighting; any change redraws every row.
     */
    var keywords: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * When true, the row whose id equals the id in ApiManager.token is shown unchecked and locked.
     */
    var ignoreSelf: Boolean = false

    fun setData(friendsList: List<Friend>?, checkedFriendsList: List<Friend>?) {
        friends = friendsList
        checkedFriends = checkedFriendsList
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckableFriendsVH =
        CheckableFriendsVH(
            layoutInflater.inflate(R.layout.item_friends_friend_checkable, parent, false),
            showFirstTop,
            showAlphaTable
        )


    override fun getItemCount(): Int {
        return friends?.size ?: 0
    }

    override fun onBindViewHolder(holder: CheckableFriendsVH, position: Int) {
        // The first row gets no previous item, which turns on the top spacer and drives the header
        // comparison.
        val preItem = if (position == 0) null else friends!![position - 1]
        val item = friends!![position]
        // An item is enabled only if it is in neither the disabled-checked nor the disabled-unchecked list
        holder.bindData(
            position,
            item,
            preItem,
            isChecked(item),
            keywords,
            ignoreSelf,
            disableCheckedFriend?.firstOrNull { it == item.imName } == null && disableUncheckedFriend?.firstOrNull { it == item.imName } == null
        )
    }

    /**
     * A friend counts as checked if its id is in checkedFriends or its imName is in
     * disableCheckedFriend, so disabled-checked rows show as ticked even when missing from
     * checkedFriends.
     */
    private fun isChecked(friend: Friend): Boolean {
        return checkedFriends?.firstOrNull { it.id == friend.id } != null || disableCheckedFriend?.firstOrNull { it == friend.imName } != null
    }

    class CheckableFriendsVH(
        itemView: View,
        val showFirstTop: Boolean,
        val showAlphaTable: Boolean
    ) :
        RecyclerView.ViewHolder(itemView) {

        private val vFirst: Space = itemView.findViewById(R.id.spFirst)
        private val tvAlphaBeta: TextView = itemView.findViewById(R.id.tvAlphaBeta)
        private val ivAvatar: ImageView = itemView.findViewById(com.bravevik.qxtgrb.R.id.ivAvatar)
        private val tvName: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvName)
        private val vCheckbox: View = itemView.findViewById(R.id.vCheckbox)

        fun bindData(
            position: Int,
            friend: Friend,
            preItem: Friend?,
            isChecked: Boolean,
            keywords: String?,
            ignoreSelf: Boolean,
            isEnable: Boolean
        ) {
            vFirst.visibility =
                if (showFirstTop && preItem == null) View.VISIBLE else View.GONE

            if (showAlphaTable) {
                // The letter is the uppercased first char of pyName, or '#' when pyName is empty
                // or starts with a non-letter. With a previous "wang" and a current "wu", both
                // give 'W', so the header is hidden. For the first row the previous letter is '#',
                // so a first friend whose pyName starts with a digit shows no header.
                val preAlphaBetaStr = if (TextUtils.isEmpty(preItem?.pyName)) '#'
                else if (preItem!!.pyName!![0].uppercaseChar().isLetter()) preItem.pyName!![0].uppercaseChar() else '#'

                val alphaBetaStr = if (TextUtils.isEmpty(friend.pyName)) '#'
                else if (friend.pyName!![0].uppercaseChar()
                        .isLetter()
                ) friend.pyName!![0].uppercaseChar() else '#'


                if (preAlphaBetaStr != alphaBetaStr) {
                    tvAlphaBeta.text = alphaBetaStr.toString()
                    tvAlphaBeta.visibility = View.VISIBLE
                } else {
                    tvAlphaBeta.visibility = View.GONE
                }
            } else {
                tvAlphaBeta.visibility = View.GONE
            }

            // friend.id must be non-null here, or the bind throws.
            Avatar.with(itemView).loadByUserId(friend.id!!)
                .hightlight(keywords).into(ivAvatar).into(tvName)

            // This check comes before the major/group rule and returns early, so the user's own
            // row stays unchecked even if flagged major.
            if (ignoreSelf && friend.id == ApiManager.token?.additionalInformation?.id) {
                vCheckbox.isSelected = false
                vCheckbox.isEnabled = false
                return
            }

            // Major or group friends are forced checked and locked, which overrides both isChecked
            // and isEnable.
            if (friend.major == true || friend.group == true) {
                vCheckbox.isSelected = true
                vCheckbox.isEnabled = false
            } else {
                vCheckbox.isSelected = isChecked
                vCheckbox.isEnabled = isEnable
            }
        }
    }
}
