/*
 * Shows saved collection entries in a RecyclerView, with one of four row layouts picked from each
 * entity's type field. getItemViewType returns the raw type and onCreateViewHolder inflates the
 * matching layout, using the text layout for any unknown value. onBindViewHolder then hands the
 * entity to that holder's setData. Each setData decodes the type-specific JSON with Gson where it
 * needs it and fills the shared name, date and remark views. Of the adapter's own members, only
 * assigning count calls notifyDataSetChanged, so callers must signal their own changes to
 * collectList.
 */
package com.bravevik.qxt.ui.mine.collect

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.hyphenate.easeui.utils.EaseSmileUtils
import com.hyphenate.util.DateUtils
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.beans.entity.typecollect.CollectFile
import com.bravevik.qxt.beans.entity.typecollect.CollectImg
import com.bravevik.qxt.beans.entity.typecollect.CollectTxt

import java.util.Date

/**
 * collectList is kept by reference, so the caller's edits show up on later binds, but RecyclerView
 * learns of them only through a notify call.
 */
class MineCollectAdapter(context: Context, val collectList: MutableList<CollectEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**所有数量*/
    var count: String? = null
        set(value) {
            field = value
            // Every assignment redraws all rows, even when the value is unchanged; no binding code
            // here reads count.
            notifyDataSetChanged()
        }
    /***
     * 子项点击事件
     */
    var onChildClicked: ((view: View, position: Int?) -> Unit)? = null

    /**
     * These must equal the values stored in CollectEntity.type, because that raw type is used as
     * the view type; for example, type 3 produces a FileViewHolder.
     */
    val TYPE_IMG = 1
    val TYPE_AUDIO = 2
    val TYPE_FILE = 3
    val TYPE_TEXT = 4

    /**
     * item子view点击事件
     */
    private val childViewClickedLstener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val integer = (v.tag) as? Int
            onChildClicked?.invoke(v, integer)
        }
    }
    /**
     * 布局生成器
     */
    val layoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun getItemViewType(position: Int): Int {
        // A null type throws here, so each entity must carry a type before the list is shown.
        return collectList[position].type!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_IMG) {
            val view = layoutInflater.inflate(R.layout.item_collect_pic, parent, false)
            holder = MineCollectAdapter.IMGViewHolder(view)
        } else if (viewType == TYPE_AUDIO) {
            val view = layoutInflater.inflate(R.layout.item_collect_audio, parent, false)
            holder = MineCollectAdapter.AudioViewHolder(view)
        } else if (viewType == TYPE_FILE) {
            val view = layoutInflater.inflate(R.layout.item_collect_file, parent, false)
            holder = MineCollectAdapter.FileViewHolder(view)
        } else if (viewType == TYPE_TEXT) {
            val view = layoutInflater.inflate(R.layout.item_collect_text, parent, false)
            holder = MineCollectAdapter.TextViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.item_collect_text, parent, false)
            holder = MineCollectAdapter.TextViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return collectList.size
    }

    /**
     * Dispatch is by holder class instead of viewType; the smart cast makes each holder's own
     * setData callable.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IMGViewHolder) {
            holder.setData(collectList[position])
        } else if (holder is TextViewHolder) {
            holder.setData(collectList[position])
        } else if (holder is AudioViewHolder) {
            holder.setData(collectList[position])
        } else if (holder is FileViewHolder) {
            holder.setData(collectList[position])
        }
    }

    /**
     * 文本类型holder
     */
    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A new Gson parses typeContentJson into CollectTxt on every bind, and the content goes
         * through EaseSmileUtils so emoji codes are shown as smiley spans.
         */
        fun setData(collect: CollectEntity) {
            val txt = Gson().fromJson(collect.typeContentJson, CollectTxt::class.java)
            itemView.findViewById<TextView>(R.id.tvContent).text = EaseSmileUtils.getSmiledText(itemView.context, txt.content)
            itemView.findViewById<TextView>(R.id.tv_name).text = collect.fromName
            // createTime must be non-null and is handed to Date as epoch milliseconds.
            itemView.findViewById<TextView>(R.id.tv_date).text = DateUtils.getTimestampString(Date(collect.createTime!!))
            // The remark row is hidden for a null or empty remark, and set visible again in the
            // other branch, because a recycled holder may still be hidden from an earlier item.
            if (TextUtils.isEmpty(collect.remark)) {
                itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_remark).text = collect.remark
                itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.VISIBLE

            }
        }
    }

    /**
     * 图片类型holder
     */
    class IMGViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The image is loaded by Glide from the decoded localUrl into iv_logo, with the row's
         * context as the Glide scope.
         */
        fun setData(collect: CollectEntity) {
            val img = Gson().fromJson(collect.typeContentJson, CollectImg::class.java)
            val builder = Glide.with(itemView.context).load(img.localUrl)
            builder.into(itemView.findViewById<ImageView>(R.id.iv_logo))
            itemView.findViewById<TextView>(R.id.tv_name).text = collect.fromName
            itemView.findViewById<TextView>(R.id.tv_date).text = DateUtils.getTimestampString(Date(collect.createTime!!))
            if (TextUtils.isEmpty(collect.remark)) {
                itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_remark).text = collect.remark
                itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 音频类型holder
     */
    class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Audio rows parse no JSON and show only the sender, time and remark.
         */
        fun setData(collect: CollectEntity) {
            itemView.findViewById<TextView>(R.id.tv_name).text = collect.fromName
            itemView.findViewById<TextView>(R.id.tv_date).text = DateUtils.getTimestampString(Date(collect.createTime!!))
            if (TextUtils.isEmpty(collect.remark)) {
                itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_remark).text = collect.remark
                itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 文件类型holder
     */
    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(collect: CollectEntity) {
            // Only fileName and totalSize are taken from the decoded CollectFile and shown as
            // stored.
            val file = Gson().fromJson(collect.typeContentJson, CollectFile::class.java)
            itemView.findViewById<TextView>(R.id.tv_name).text = collect.fromName
            itemView.findViewById<TextView>(R.id.tv_date).text = DateUtils.getTimestampString(Date(collect.createTime!!))
            itemView.findViewById<TextView>(R.id.tv_file_name).text = file.fileName
            itemView.findViewById<TextView>(R.id.tv_file_size).text = file.totalSize
            if (TextUtils.isEmpty(collect.remark)) {
                itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_remark).text = collect.remark
                itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.VISIBLE
            }
        }
    }
}
