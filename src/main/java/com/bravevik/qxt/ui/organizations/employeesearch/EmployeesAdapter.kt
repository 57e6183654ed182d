/*
 * Shows a RecyclerView list of Friend rows, each with an avatar, a name and an edit icon.
 * Assigning data redraws the whole list. onCreateViewHolder gives every holder the same click
 * listener, bindData stores the row position in the edit icon's tag, and that listener reads the
 * tag back and hands it to onItemEdit.
 */
package com.bravevik.qxt.ui.organizations.employeesearch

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
 * @desc 成员列表适配器
 */
class EmployeesAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * Assigning a list calls notifyDataSetChanged so the count and all rows are redrawn; assigning
     * null shows an empty list.
     */
    var data: List<Friend>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Receives the tapped row's position, or null when the clicked view's tag is not an Int.
     */
    var onItemEdit: ((position: Int?) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_organizations_employee, parent, false)
        return EmployeeViewHolder(view, onEditClickListener)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmployeeViewHolder)
            // data is non-null here, since getItemCount returns 0 for null and no rows are bound
            // then.
            holder.bindData(position, data!![position])
    }

    /**
     * 成员详情item ViewHolder
     */
    class EmployeeViewHolder(
        itemView: View,
        listener: View.OnClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatar: ImageView = itemView.findViewById(com.bravevik.qxtgrb.R.id.ivAvatar)
        private val tvName: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvName)
        private val tvFlagManager: TextView = itemView.findViewById(R.id.tvFlagManager)
        private val ivEdit: ImageView = itemView.findViewById(R.id.ivEdit)

        init {
            ivEdit.setOnClickListener(listener)
        }

        fun bindData(position: Int, friend: Friend) {
            // friend.id must be non-null or this throws; the image view and name view are both
            // handed to the Avatar chain for that id.
            Avatar.with(itemView).loadByUserId(friend.id!!).into(ivAvatar).into(tvName)
            // Rebinding a recycled holder overwrites this tag, so the listener always reads the
            // row it currently shows.
            ivEdit.tag = position
        }
    }


    /**
     * One listener is shared by all holders and tells rows apart only by the tag set in bindData.
     */
    private val onEditClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            var position = v?.tag as? Int
            onItemEdit?.invoke(position)
        }
    }
}
