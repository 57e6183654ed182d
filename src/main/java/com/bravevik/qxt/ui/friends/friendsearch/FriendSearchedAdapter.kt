/*
 * Shows searched users in a RecyclerView, one row per Friend with avatar, name, first company and
 * a follow button. Setting friendsList redraws the whole list. searchKeywords is read only while a
 * row is bound, so set it before the list. Every row's follow button shares one adapter listener.
 * bindData saves the row position in the button tag, and the listener passes it to followListener,
 * which the caller sets.
 */
package com.bravevik.qxt.ui.friends.friendsearch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.caches.avatar.Avatar

/**
 * @description 搜索好友的Adapter
 */
class FriendSearchedAdapter(val context: Context) : RecyclerView.Adapter<FriendSearchedAdapter.FriendSearchedVH>() {
    var followListener: ((position:Int?) -> Unit)? = null

    /**
     * Any assignment, including the same list again, redraws every row; null gives zero rows.
     */
    var friendsList: List<Friend>? = null
    set(value) {
        field = value
        notifyDataSetChanged()
    }
    /**
     * Changing this alone does not redraw rows already on screen; they pick it up only when bound
     * again.
     */
    var searchKeywords: String? = null

    private val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * Created once and shared by all holders; a tag that is not an Int reaches followListener as
     * null.
     */
    private val onFollowButtonClickListener = View.OnClickListener {
        val tag = it.tag
        val position: Int? = tag as? Int
        followListener?.invoke(position)
    }

    //============== Adapte Methods... =========================


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendSearchedVH {
        val view = layoutInflater.inflate(R.layout.item_friend_searched, parent, false)
        return FriendSearchedVH(view, onFollowButtonClickListener)
    }

    override fun getItemCount(): Int {
        return friendsList?.size ?: 0
    }

    override fun onBindViewHolder(holder: FriendSearchedVH, position: Int) {
        // getItemCount is 0 while the list is null, so this runs only with a non-null list and a
        // position inside it.
        holder.bindData(position, friendsList!!.get(position), searchKeywords)
    }

    //============== Adapte Methods... =========================


    class FriendSearchedVH(itemView: View, followButtonClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        /**
         * The three views above come from a different R class than btFollow.
         */
        var ivAvatar : ImageView = itemView.findViewById(com.bravevik.qxtgrb.R.id.ivAvatar)
        var tvName: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvName)
        var tvCompany: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvCompany)
        var btFollow: Button = itemView.findViewById(R.id.btFollow)

        init {
            // Attached once per holder; which row was clicked is known only through the tag set in
            // bindData.
            btFollow.setOnClickListener(followButtonClickListener)
        }

        fun bindData(position: Int, friend: Friend, keywords: String?) {
            // Both the avatar image and the name view are filled from the user id, with the search
            // keywords passed along.
            Avatar.with(itemView).loadByUserId(friend.id!!).hightlight(keywords).into(ivAvatar).into(tvName)

            // Only the first company is shown; a null or empty companyInfo hides the company line.
            val company = friend.companyInfo?.getOrNull(0)
            company?.apply {
                tvCompany.text = name
                tvCompany.visibility = View.VISIBLE
            }?:
            run {
                tvCompany.visibility = View.GONE
            }

            // The row for the logged-in user shows a disabled "关注" button, so it does not read
            // follow.
            if (friend.id == ApiManager.token?.additionalInformation?.id) { // 是自己的情况
                btFollow.isEnabled = false
                btFollow.text = "关注"
            } else {
                // 每个item的关注按钮状态根据friend对象的follow值
                if (friend!!.follow!!) { // 我已经关注此人
                    btFollow.isEnabled = false
                    btFollow.text = "已关注"
                } else {
                    btFollow.isEnabled = true
                    btFollow.text = "关注"
                }
            }

            // Holders are recycled, so the tag must be rewritten on each bind or a click would
            // report an old position.
            btFollow.tag = position // 保存position到tag
        }
    }
}
