/*
 * Renders system notices as rows showing a text, a formatted time and a new-message marker. The
 * fragment replaces data as a whole, and the setter refreshes every row. newMessageTime is the
 * cutoff that a row's createTime must exceed for the marker to show. On each bind, the view holder
 * picks the display text from the pair of messageType and contentType and leaves the text empty
 * for pairs it does not know.
 */
package com.bravevik.qxt.ui.notices.systemnoticefragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hyphenate.util.DateUtils
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.utils.NoticeMessageUtils

import java.util.Date

class SystemNoticesAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val context: Context = context
    /**
     * Null until first assigned; getItemCount treats null as zero rows.
     */
    var data: List<SystemNotice>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Created on the first onCreateViewHolder call.
     */
    private val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }
    /**
     * Until the fragment sets it, any notice with a createTime counts as new. For example, a
     * createTime of 1000 is greater than Long.MIN_VALUE, so the marker shows.
     */
    var newMessageTime: Long = Long.MIN_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only one row layout is used, so viewType is ignored.
        val view = layoutInflater.inflate(R.layout.item_systemnotices_notice, parent, false)
        return SystemNoticeVH(view)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SystemNoticeVH -> {
                // data is non-null whenever a position exists, because getItemCount reports zero
                // rows for null.
                val notice = data!![position]
                // A notice without a creation time is never marked as new
                holder.bindData(position, notice, (notice.createTime ?: newMessageTime) > newMessageTime)
            }
        }
    }

    class SystemNoticeVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvMessage: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvMessage)
        private val tvTime: TextView = itemView.findViewById(com.bravevik.qxtgrb.R.id.tvTime)
        private val vIsNewMsg: View = itemView.findViewById(com.bravevik.qxtgrb.R.id.vIsNewMsg)

        fun bindData(position: Int, notice: SystemNotice, isNew: Boolean) {
            // INVISIBLE keeps the marker's space, so old and new rows line up the same.
            vIsNewMsg.visibility = if (isNew) View.VISIBLE else View.INVISIBLE
            // When no text matches the type pair, tvMessage is cleared.
            setContentText(notice, notice.messageType, notice.contentType).also {
                tvMessage.text = it
            }
            // createTime is read as epoch milliseconds; a null createTime leaves the time text
            // empty.
            tvTime.text = notice.createTime?.let {
                val date = Date(it)
                DateUtils.getTimestampString(date)
            }
        }

        /**
         * Returns the text without setting any view; only the fields named in the matching case
         * are read.
         */
        fun setContentText(notice: SystemNotice, messageType: Int, contentType: Int): String? {
            var text: String? = null

            // Most approval cases insert launchName; the kick case inserts a fixed word, and the
            // dissolve case uses fixed text.
            if (messageType == NoticeMessageUtils.TYPE_MESSAGE_APPROVAL) {
                when (contentType) {
                    NoticeMessageUtils.TYPE_CONTENT_COMPANY_APPLY ->
                        text = String.format("%s申请加入我的企业", notice.launchName)
                    NoticeMessageUtils.TYPE_CONTENT_APPROVAL_INVITE_REFUSE ->
                        text = String.format("%s拒绝了我的邀请", notice.launchName)
                    NoticeMessageUtils.TYPE_CONTENT_APPROVAL_APPLY_REFUSE ->
                        text = String.format("%s拒绝了我的申请", notice.launchName)
                    NoticeMessageUtils.TYPE_CONTENT_APPROVAL_INVITE_AGREE ->
                        text = String.format("%s同意了我的邀请", notice.launchName)
                    NoticeMessageUtils.TYPE_CONTENT_APPROVAL_APPLY_AGREE ->
                        text = String.format("%s同意了我的申请", notice.launchName)
                    NoticeMessageUtils.TYPE_CONTENT_COMPANY_KICK_ME ->
                        text = String.format("%s被踢出企业", "您")
                    NoticeMessageUtils.TYPE_CONTENT_COMPANY_EXIT ->
                        text = String.format("%s谁退出了企业", notice.launchName)
                    NoticeMessageUtils.TYPE_CONTENT_COMPANY_DISSOLVE ->
                        text = "您所在的企业已解散"
                }
            } else if (messageType == NoticeMessageUtils.TYPE_MESSAGE_EMPLOYEE_APPROVAL) {
                // Only the refuse and agree content types have text here, and both use fixed text.
                when (contentType) {
                    NoticeMessageUtils.TYPE_CONTENT_COMPANY_REFUSE ->
                        text = "您的企业申请被拒绝了"
                    NoticeMessageUtils.TYPE_CONTENT_COMPANY_AGREE ->
                        text = "您的企业申请被通过了"
                }
            } else if (messageType == NoticeMessageUtils.TYPE_MESSAGE_SYSTEM) {
                // Only the PTP content type is shown, using notice.content as it stands, which may
                // itself be null.
                when (contentType) {
                    NoticeMessageUtils.TYPE_CONTENT_SYSTEM_PTP ->
                        text = notice.content
                }
            }

            // Null when no branch matches, for example a system message with any content type
            // other than PTP.
            return text
        }
    }
}
