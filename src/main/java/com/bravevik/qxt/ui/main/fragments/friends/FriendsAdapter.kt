/*
 * Adapts the friends screen list. Position 0 is a fans-list row, position 1 is a group-chat row,
 * and every later position is a friend shifted by POSITION_OFFSET. Setting withNewFans or
 * friendsList redraws the whole list. Friend rows show an avatar and name, looked up by user id
 * when online and read from the friend's own fields when offline. A letter header appears on the
 * first friend of each initial-letter run, so the list must arrive sorted by that letter for
 * headers to group correctly.
 */
package com.bravevik.qxt.ui.main.fragments.friends

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoadUtils
import com.bravevik.qxt.utils.NetworkStateUtils

class FriendsAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 有两个额外的 ItemType ，群聊 和 粉丝列表 。
    companion object {
        const val POSITION_GROUP_CHAT = -1
        const val POSITION_FANS_LIST = -2
        /**
         * This is the number of fixed rows ahead of the friends. getItemCount and onBindViewHolder
         * both depend on it matching the two types returned for positions 0 and 1.
         */
        const val POSITION_OFFSET = 2
    }

    /**
     * These are view type ids returned by getItemViewType; they are separate from the position
     * constants above.
     */
    val TYPE_FANS_LIST = 0
    val TYPE_GROUP_CHAT = 1
    val TYPE_FRIENDS = 2

    val layoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * The setter refreshes every row so that the fans row's red dot follows the new value.
     */
    var withNewFans = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var friendsList: List<Friend>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_FANS_LIST -> {
                val inflatedView = layoutInflater.inflate(R.layout.item_friends_fanslist, parent, false)
                MyFansVH(inflatedView)
            }

            TYPE_GROUP_CHAT -> {
                val inflatedView = layoutInflater.inflate(R.layout.item_friends_groupchat, parent, false)
                MyChatGroupVH(inflatedView)
            }

            else -> {
                val inflatedView = layoutInflater.inflate(R.layout.item_friends_friend, parent, false)
                FriendViewHolder(inflatedView)
            }
        }
    }

    /**
     * For example, 3 friends give 5 items, and a null list gives just the 2 fixed rows.
     */
    override fun getItemCount() = POSITION_OFFSET + (friendsList?.size ?: 0)

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_FANS_LIST
            1 -> TYPE_GROUP_CHAT
            else -> TYPE_FRIENDS
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FriendViewHolder) {
            // For example, adapter position 4 maps to friend row 2, whose previous friend is row
            // 1; row 0 has no previous friend, so its header always shows.
            val row = position - POSITION_OFFSET
            // friendsList is non-null here, because friend positions exist only when the list has
            // entries.
            val friends = friendsList!![row]
            val preFriends = if (row == 0) null else friendsList!![row - 1]
            holder.bindData(row, friends, preFriends)
        } else if (holder is MyFansVH) {
            // The group-chat holder has nothing to bind.
            holder.bindData(withNewFans)
        }
    }

    //采用默认的逻辑
    class MyChatGroupVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    //有新粉丝时显示红点
    class MyFansVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIsNew: View

        init {
            ivIsNew = itemView.findViewById(R.id.ivIsNew)
        }

        fun bindData(withNewFans: Boolean) {

            if (withNewFans) {
                ivIsNew.visibility = View.VISIBLE
            } else {
                // GONE removes the dot's space as well as hiding it.
                ivIsNew.visibility = View.GONE
            }
        }
    }

    class FriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These two ids come from com.bravevik.qxtgrb.R, while the header id comes from
         * com.bravevik.qxt.R.
         */
        var ivAvatar: ImageView = itemView.findViewById<View>(com.bravevik.qxtgrb.R.id.ivAvatar) as ImageView
        var tvName: TextView = itemView.findViewById<View>(com.bravevik.qxtgrb.R.id.tvName) as TextView

        var tvAlphaTable: TextView = itemView.findViewById<TextView>(R.id.tvAlphaBeta)


        fun bindData(position: Int, friend: Friend, preFriends: Friend?) {
            val context = ivAvatar.context
            // When online, Avatar fills both the image and the name from the user id. When
            // offline, the name is nickName and the image comes from headUrl with a default
            // placeholder; with no headUrl, the image view is left as it was.
            if (NetworkStateUtils.isNetworkConnected(context)) {
                Avatar.with(itemView)
                        .loadByUserId(friend.id!!)
                        .into(ivAvatar)
                        .into(tvName)
            } else {
                tvName.text = friend.nickName
                friend.headUrl?.let {
                    AvatarLoadUtils.loadInto(it, ivAvatar, R.drawable.ic_default_logo)
                }
            }

            // The previous friend's key is the uppercased first character of pyRemark if it is a
            // letter, else '#'; an empty pyRemark also gives '#'. pyName is used only when
            // pyRemark is null, and the key is null when both are null.
            val preKey =
                    preFriends?.pyRemark?.let {
                        if (!TextUtils.isEmpty(it)) {
                            val uppercaseChar = it[0].uppercaseChar()
                            if (uppercaseChar.isLetter()) {
                                uppercaseChar
                            } else ('#'.uppercaseChar()
                            )
                        } else ('#'.uppercaseChar()
                        )
                    } ?: preFriends?.pyName?.let {
                        if (!TextUtils.isEmpty(it)) {
                            val uppercaseChar = it[0].uppercaseChar()
                            if (uppercaseChar.isLetter()) {
                                uppercaseChar
                            } else ('#'.uppercaseChar()
                            )
                        } else ('#'.uppercaseChar()
                        )
                    }


            // The same key rule is applied to this friend; for example, pyRemark "zhang" gives 'Z'
            // and "3abc" gives '#'.
            val curKey = friend.pyRemark?.let {
                if (!TextUtils.isEmpty(it)) {
                    val uppercaseChar = it[0].uppercaseChar()
                    if (uppercaseChar.isLetter()) {
                        uppercaseChar
                    } else ('#'.uppercaseChar()
                    )
                } else ('#'.uppercaseChar()
                )
            } ?: friend.pyName?.let {
                if (!TextUtils.isEmpty(it)) {
                    val uppercaseChar = it[0].uppercaseChar()
                    if (uppercaseChar.isLetter()) {
                        uppercaseChar
                    } else ('#'.uppercaseChar()
                    )
                } else ('#'.uppercaseChar()
                )
            }

            // The header is hidden only when a previous friend exists and shares the same key;
            // otherwise it shows this friend's key.
            if (preFriends != null && curKey == preKey) {
                tvAlphaTable.visibility = View.GONE
            } else {
                tvAlphaTable.text = curKey.toString()
                tvAlphaTable.visibility = View.VISIBLE
            }
        }
    }
}
