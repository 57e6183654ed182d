package com.bravevik.qxt.ui.dynamic.addTrends

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.bravevik.qxt.R

import java.io.File

/**
 * The pictures picked for a post, three to a row, each with a button that takes it out, and after
 * them an add cell while fewer than selectMax are picked.
 */
class GridImageAdapter(context: Context, private val onAddPicClick: onAddPicClickListener) :
        RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var list: MutableList<LocalMedia> = ArrayList()
    private var selectMax = 9
    private var itemClickListener: OnItemClickListener? = null

    fun interface onAddPicClickListener {
        fun onAddPicClick()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, v: View)
    }

    /** The adapter shows and edits this list itself. */
    fun setList(list: MutableList<LocalMedia>) {
        this.list = list
    }

    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = if (list.size < selectMax) list.size + 1 else list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val image = holder.itemView.findViewById<ImageView>(R.id.iv_picture)
        val delete = holder.itemView.findViewById<ImageView>(R.id.iv_del)
        if (position == list.size) {
            image.setImageResource(R.drawable.ic_img_add)
            delete.visibility = View.GONE
            holder.itemView.setOnClickListener { onAddPicClick.onAddPicClick() }
            return
        }
        val media = list[position]
        Glide.with(image).load(File(media.compressPath ?: media.path)).into(image)
        delete.visibility = View.VISIBLE
        delete.setOnClickListener {
            val index = holder.adapterPosition
            if (index in list.indices) {
                list.removeAt(index)
                notifyDataSetChanged()
            }
        }
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(holder.adapterPosition, it) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
