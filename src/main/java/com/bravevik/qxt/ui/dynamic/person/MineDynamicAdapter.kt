/*
 * Shows a list of Trends entries in a RecyclerView, choosing an image layout or a text-only layout
 * for each entry. getItemViewType picks the type from whether imageUrls is empty.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the entry at that
 * position to the matching holder's setData.
 */
package com.bravevik.qxt.ui.dynamic.person

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.utils.GlideUtils
import com.bravevik.qxt.utils.TimeUtils

import java.util.Date

class MineDynamicAdapter(context: Context, val trendsList: List<Trends>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TYPE_CONTENT_IMAGE = 1
    val TYPE_CONTENT = 2

    val layoutInflater by lazy { LayoutInflater.from(context) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder : RecyclerView.ViewHolder

        // Any view type other than TYPE_CONTENT_IMAGE falls through to the text layout.
        if (viewType == TYPE_CONTENT_IMAGE) {
            val view = layoutInflater.inflate(R.layout.item_friend_dynamic_image, parent, false)
            viewHolder = IMGViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.item_friend_dynamic_text, parent, false)
            viewHolder = TextViewHolder(view)
        }
        return viewHolder
    }

    override fun getItemCount(): Int = trendsList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IMGViewHolder) {
            holder.setData(trendsList[position])
        }else if (holder is TextViewHolder) {
            holder.setData(trendsList[position])
        }
    }

    override fun getItemViewType(position: Int): Int {
        // TextUtils.isEmpty is true for both null and "", so only entries with a non-empty
        // imageUrls get the image holder, which relies on that in setData.
        return if (TextUtils.isEmpty(trendsList[position].imageUrls)) TYPE_CONTENT else TYPE_CONTENT_IMAGE
    }

    class IMGViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun setData(trends: Trends) {
            // createTime must be non-null and is passed to Date(long) as epoch milliseconds.
            itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtils().formatSlash(Date(trends.createTime!!))
            itemView.findViewById<TextView>(R.id.tv_content).text = trends.content
            // For example, "a.jpg,b.jpg" splits into two entries: the first is shown and the count
            // reads 共2张.
            val listImage = trends.imageUrls!!.split(",")
            GlideUtils.showImageView(itemView.context, itemView.findViewById<ImageView>(R.id.iv_picture), listImage[0])
            itemView.findViewById<TextView>(R.id.tv_count).text = "共" + listImage.size + "张"
        }
    }

    class TextViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun setData(trends: Trends) {
            itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtils().formatSlash(Date(trends.createTime!!))
            itemView.findViewById<TextView>(R.id.tv_content).text = trends.content
        }
    }
}
