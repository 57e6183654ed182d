package com.bravevik.qxt.ui.dynamic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaeger.ninegridimageview.NineGridImageView
import com.jaeger.ninegridimageview.NineGridImageViewAdapter
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.PictureInfo
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.utils.GlideUtils
import com.bravevik.qxt.utils.TimeUtils

import java.util.Date

/**
 * Company trends: the company, the text, up to nine pictures, the date and the likes. A like tap
 * turns the current user's like on or off at once and tells the listener; with isEdit each row
 * also offers to delete the trend.
 */
class DynamicAdapter(context: Context?, val list: ArrayList<Trends>, val isEdit: Boolean = false) :
        RecyclerView.Adapter<DynamicAdapter.ViewHolder>() {

    private var listener: OnItemClickListener? = null
    private var companyName: String? = null

    private val imageAdapter = object : NineGridImageViewAdapter<PictureInfo>() {
        override fun onDisplayImage(context: Context, imageView: ImageView, picture: PictureInfo) {
            GlideUtils.showImageView(context, imageView, picture.url)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /** The name shown on trends that carry no company name of their own. */
    fun setCompanyName(companyName: String?) {
        this.companyName = companyName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trends = list[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_company_name).text = trends.companyName ?: companyName
        view.findViewById<TextView>(R.id.tv_content).text = trends.content
        view.findViewById<TextView>(R.id.tv_time).text = trends.createTime?.let { TimeUtils().formatSlash(Date(it)) }
        val images = view.findViewById<NineGridImageView<PictureInfo>>(R.id.ngl_images)
        images.setAdapter(imageAdapter)
        images.setImagesData(trends.imageUrls?.split(",")?.filter { it.isNotEmpty() }?.map { PictureInfo(ApiManager.baseUrl + "/" + it) } ?: listOf())

        val me = ApiManager.token?.additionalInformation?.id.toString()
        val likers = trends.likeuids?.split(",")?.filter { it.isNotEmpty() } ?: listOf()
        val tvLike = view.findViewById<TextView>(R.id.tv_like)
        tvLike.text = (if (likers.contains(me)) "已赞 " else "赞 ") + likers.size
        tvLike.setOnClickListener {
            val like = !likers.contains(me)
            val liked = if (like) likers + me else likers - me
            trends.likeuids = liked.joinToString(",")
            trends.likeNum = liked.size
            listener?.onLike(trends.id!!, like)
            notifyItemChanged(holder.adapterPosition)
        }

        val tvDelete = view.findViewById<TextView>(R.id.tv_delete)
        tvDelete.visibility = if (isEdit) View.VISIBLE else View.GONE
        tvDelete.setOnClickListener {
            listener?.onDeleteClick(trends.id!!)
            list.remove(trends)
            notifyDataSetChanged()
        }
        view.setOnClickListener { listener?.onItemClick(it, trends, holder.adapterPosition) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * onDeleteClick and onLike get the trend's id.
     */
    interface OnItemClickListener {
        fun onItemClick(v: View?, note: Any?, position: Int)
        fun onDeleteClick(position: Int)
        fun onLike(id: Int, isLike: Boolean)
    }
}
