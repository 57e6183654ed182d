/*
 * Shows a list of Friend records in a RecyclerView and flags those created after the fans list was
 * last read. Assigning data reloads the stored last-read time under the key "FANS_LIST" and
 * redraws every row. Each bind compares that row's createTime with that time and passes the result
 * to the view holder, which fills the avatar, name, time and new marker.
 */
package com.bravevik.qxt.ui.friends.fanslist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hyphenate.util.DateUtils
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.utils.NewMessageUtils

import java.util.Date

class FansListAdapter(val context: Context):RecyclerView.Adapter<FansListAdapter.FansViewHolder>(){

    var data: List<Friend>? = null
        set(value) {
            field = value
            // Reloaded before notifyDataSetChanged so the redrawn rows compare against the
            // currently stored time.
            lastReadTime = NewMessageUtils.getLastReadTime("FANS_LIST", context)
            notifyDataSetChanged()
        }

    var lastReadTime = System.currentTimeMillis()

    val layoutInflater by lazy { LayoutInflater.from(context) }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FansViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_fanslist_fan,parent,false)
        return FansViewHolder(itemView)
    }

    override fun getItemCount(): Int = data?.size?:0

    override fun onBindViewHolder(holder: FansViewHolder, position: Int) {
        // getItemCount reports 0 while data is null, so a bind only happens once data is set.
        val item = data!![position]
        // A missing createTime falls back to lastReadTime and so is never new; e.g. createTime
        // 1000 against lastReadTime 900 is new, while 900 against 900 is not.
        holder.bindData(position,item,(item.createTime ?: lastReadTime)>lastReadTime)
    }

    class FansViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private val ivAvatar: ImageView = itemView.findViewById(com.bravevik.qxtgrb.R.id.ivAvatar)
        private val tvName: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvName)
        private val tvTime: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvTime)
        private val tvMessage: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvMessage)
        private val ivIsNew: ImageView = itemView.findViewById(R.id.ivIsNew)

        fun bindData(position: Int,friend: Friend,isNew: Boolean){
            Avatar.with(itemView)
                    .loadByUserId(friend.id!!)
                    .into(ivAvatar)
                    .into(tvName)
            val date = friend.createTime?.let { Date(it) }
            tvTime.text = date?.let { DateUtils.getTimestampString(it) }
            ivIsNew.visibility = if (isNew) View.VISIBLE else View.GONE
        }
    }

}
