/*
 * Shows one message-board post and its replies in a RecyclerView, with the post as a header at
 * position 0 and one reply per later position. getItemViewType marks position 0 as the header,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder shifts later positions
 * down by one to index the reply list. The header holder shows the post's text, author, time,
 * category and a nine-cell image grid; tapping an image records each cell's on-screen rectangle
 * and opens a preview. Tapping the author area of the header, or a whole reply row, opens
 * FriendsDetailsActivity for that author's user id.
 */
package com.bravevik.qxt.ui.notices.leavemesagedetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hyphenate.util.DateUtils
import com.jaeger.ninegridimageview.NineGridImageView
import com.jaeger.ninegridimageview.NineGridImageViewAdapter
import com.previewlibrary.GPreviewBuilder
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.LeaveMessageReply
import com.bravevik.qxt.beans.PictureInfo
import com.bravevik.qxt.beans.entity.LeaveMessage
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.utils.GlideUtils

import java.util.Date

/**
 * @describe  :留言板回复适配器
 */
class LeaveMessageDetailsAdapter(
    val context: Context,
    val data: List<LeaveMessageReply>,
    val headData: LeaveMessage
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type returned for position 0; onCreateViewHolder compares viewType with it to pick the
     * header layout.
     */
    var TYPE_HEAD: Int = 0
        private set
    val TYPE_CONTENT = 1

    /**
     * Created on first use from the adapter's context and reused for every row.
     */
    val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * viewType comes from getItemViewType, so only position 0 receives a HeadViewHolder and every
     * other position a ContentViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEAD) {
            val view =
                layoutInflater.inflate(R.layout.item_leave_message_details_header, parent, false)
            HeadViewHolder(view)
        } else {
            val view =
                layoutInflater.inflate(R.layout.item_leave_message_details_reply, parent, false)
            ContentViewHolder(view)
        }
    }

    /**
     * One header row plus one row per reply, e.g. three replies give four rows, so the last
     * position equals data.size.
     */
    override fun getItemCount(): Int {
        return if (headData != null) {
            1 + data.size
        } else {
            data.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeadViewHolder) {
            holder.setData(headData)
        } else if (holder is ContentViewHolder) {
            // The header holds position 0, so reply i sits at position i + 1, e.g. position 3
            // binds data[2]; headData is passed so the reply row can show the post's company name.
            val contentPosition = position - 1
            holder.setData(data[contentPosition],headData)
        }
    }

    /**
     * Must stay in step with the offset of one in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_HEAD
            else -> TYPE_CONTENT
        }
    }

    class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Assigned on every setData call, and read by computeBoundsBackward on an image tap, so a
         * tap relies on the holder having been bound.
         */
        var mNglContent: NineGridImageView<PictureInfo>? = null

        /**
         * One grid adapter per holder, reused across binds; each cell loads its PictureInfo url
         * through GlideUtils.
         */
        private val mAdapter =
                object : NineGridImageViewAdapter<PictureInfo>() {
            override fun onDisplayImage(context: Context, imageView: ImageView, s: PictureInfo) {
                GlideUtils.showImageView(imageView.context, imageView, s.url)
            }

            override fun generateImageView(context: Context): ImageView {
                return super.generateImageView(context)
            }

            override fun onItemImageClick(
                context: Context?,
                imageView: ImageView?,
                index: Int,
                list: MutableList<PictureInfo>?
            ) {
                // Fills each PictureInfo's bounds from its grid cell before the list goes to the
                // preview; the !! throws if the grid passes a null list.
                computeBoundsBackward(list!!)
                // The tap context is cast to Activity; index selects the image shown first, with a
                // dot indicator.
                GPreviewBuilder.from(context as Activity)
                    .setSingleFling(true)
                    .setData(list)
                    .setCurrentIndex(index)
                    .setType(GPreviewBuilder.IndicatorType.Dot)
                    .start()
            }
        }

        /*
        * 计算放大的Rect信息
        * */
        private fun computeBoundsBackward(
            list: List<PictureInfo>
        ) {
            // Child i of the grid is paired with list[i], so the list order must match the order
            // of the grid's cells.
            val mNglContent = mNglContent!!
            (0 until mNglContent.childCount).forEach {
                val itemView = mNglContent.getChildAt(it)
                // A fresh Rect per cell; if the child is null it stays empty, all four edges zero.
                val bounds = Rect()
                itemView?.run {
                    val imageView = itemView as ImageView
                    //窗口可见的宽高
                    imageView.getGlobalVisibleRect(bounds)
                }
                list[it].bounds = bounds
                list[it].url = list[it].url
            }
        }

        fun setData(
            leaveMessage: LeaveMessage
        ) {
            itemView.findViewById<TextView>(R.id.tvContent).text = leaveMessage.content
            mNglContent = itemView.findViewById<NineGridImageView<PictureInfo>>(R.id.nglImg)
            // Avatar image and name both come from the author's user id; createBy!! throws when
            // the id is null.
            Avatar.with(itemView)
                .loadByUserId(leaveMessage.createBy!!)
                .into(itemView.findViewById<ImageView>(R.id.ivLogo))
                .into(itemView.findViewById<TextView>(R.id.tvName))
            // A null createTime or a formatting failure is caught and logged, and tvTime keeps
            // whatever text it already had.
            try {
                itemView.findViewById<TextView>(R.id.tvTime).text =
                    DateUtils.getTimestampString(Date(leaveMessage.createTime!!))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // tvType is set only when majorName is present.
            if (leaveMessage.majorName != null) {
                itemView.findViewById<TextView>(R.id.tvType).text =
                    (leaveMessage.majorName)
            }
            // The grid adapter is attached before setImagesData so the new images are drawn
            // through it.
            mNglContent?.setAdapter(mAdapter)
            //话题图
            if (TextUtils.isEmpty(leaveMessage.imageUrl)) {
                mNglContent?.visibility = View.GONE
            } else {
                // Each comma-separated path is appended to the API base url, e.g. "a.png,b.png"
                // gives two PictureInfo with urls baseUrl/a.png and baseUrl/b.png.
                val arrays = leaveMessage.imageUrl?.split(",")
                val images = arrayListOf<PictureInfo>()
                arrays?.forEach {
                    val url = "${ApiManager.baseUrl}/$it"
                    images.add(PictureInfo(url))
                }
                mNglContent?.visibility = View.VISIBLE
                mNglContent?.setImagesData(images)
            }

            // Passes the post author's id under the "FRIEND_USERID" extra.
            itemView.findViewById<LinearLayout>(R.id.llFriends).setOnClickListener {
                val intent = Intent(itemView.context, FriendsDetailsActivity::class.java)
                intent.putExtra("FRIEND_USERID", leaveMessage.createBy!!)
                itemView.context.startActivity(intent)
            }

        }
    }

    /**
     * Reply row: avatar and name of the reply's author, the parent post's company, the reply text
     * and a prefixed time.
     */
    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(leaveMessageReply: LeaveMessageReply,leaveMessage: LeaveMessage) {
            Avatar.with(itemView)
                .loadByUserId(leaveMessageReply.createBy!!)
                .into(itemView.findViewById<ImageView>(R.id.ivAvatar))
                .into(itemView.findViewById<TextView>(R.id.tvName))
            // The company name comes from the parent post, so every reply row shows the same
            // value.
            itemView.findViewById<TextView>(R.id.tvCompany).text = leaveMessage.companyName
            itemView.findViewById<TextView>(R.id.tvApplyContent).text = leaveMessageReply.content
            // On failure this is logged, and tvCreateTime is cleared.
            try {
                itemView.findViewById<TextView>(R.id.tvCreateTime).text =
                "发布于 ${DateUtils.getTimestampString(Date(leaveMessageReply.createTime!!))}"
            } catch (e: Exception) {
                e.printStackTrace()
                itemView.findViewById<TextView>(R.id.tvCreateTime).text = ""
            }
            // The whole row opens the reply author's details, using the same "FRIEND_USERID" extra
            // as the header.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, FriendsDetailsActivity::class.java)
                intent.putExtra("FRIEND_USERID", leaveMessageReply.createBy!!)
                itemView.context.startActivity(intent)
            }
        }
    }
}
