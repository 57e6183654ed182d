/*
 * Shows friends as RecyclerView rows, with one optional header row in front that displays the
 * first headerData string. getItemCount, getItemViewType and onBindViewHolder follow the same
 * rule: a non-empty headerData takes position 0 and moves every friend down by one. Each content
 * row is a ContentViewHolder. It loads the avatar and name, shows the remark, and opens a one-item
 * menu whose choice starts a chat screen for that friend. The last row gets a different divider
 * and a background with rounded bottom corners.
 */
package com.bravevik.qxt.ui.profession

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.utils.NetworkStateUtils
import com.bravevik.qxt.view.dialog.ContextMenuDialog

class ConsultationListAdapter(val context: Context, val data: List<Friend>, val headerData: List<String>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be set through setClick before the first content row is created, because
     * onCreateViewHolder passes it on with !! and throws if it is null.
     */
    var childClick: IchildClick? = null
    fun setClick(ichildClick: IchildClick) {
        this.childClick = ichildClick
    }

    val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }
    val TYPE_CONTENT = 1 // 内容
    /**
     * onCreateViewHolder compares against this value: head rows are type 0 and friend rows are
     * type 1, matching what getItemViewType returns.
     */
    var TYPE_HEAD: Int = 0  // 头部
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEAD) { // 头部
            val view = layoutInflater.inflate(R.layout.item_profession_head, parent, false)
            return HeadViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.item_profession_man, parent, false)
            return ContentViewHolder(view, childClick!!)
        }
    }


    override fun getItemCount(): Int {
        // A non-empty headerData adds one leading row. Example: headers and 3 friends gives 4 rows.
        return data.size + if (headerData.size > 0) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeadViewHolder) {
            if (headerData.size > 0) {
                val tv = holder.itemView.findViewById<TextView>(R.id.tvDescription)
                // Only the first header string is shown, and any further entries are ignored.
                tv.text = headerData.get(0)
            }
        } else if (holder is ContentViewHolder) {
            if (headerData.size > 0) {
                // Shift past the header row. Position 1 binds data[0].
                holder.setData(data.get(position - 1))
            } else {
                holder.setData(data.get(position))
            }
            if (data != null && data.size > 0) {
                // The last row hides divider view1, shows view2 and gets the rounded-bottom
                // background. Other rows swap the dividers back and restore the original background.
                if (position == itemCount - 1) {
                    holder.itemView.findViewById<View>(R.id.view1).visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                    holder.itemView.findViewById<RelativeLayout>(R.id.rl_profession).background = context.getDrawable(R.drawable.bg_white_corners_bottom_shape)
                } else {
                    holder.itemView.findViewById<View>(R.id.view1).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.view2).visibility = View.GONE
                    // defaultBackground was captured when the holder was built, so a recycled
                    // holder that last showed the final row gets its normal background back.
                    holder.itemView.findViewById<RelativeLayout>(R.id.rl_profession).background = holder.defaultBackground
                }
            }
        }

    }


    class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemViewType(position: Int): Int {
        /**
         * For example, with headers, position 0 is TYPE_HEAD and positions 1..n are TYPE_CONTENT.
         * Without headers every position, including 0, is TYPE_CONTENT.
         */
        if (position == 0) {
            if (headerData.size > 0) {
                return TYPE_HEAD  // 头部
            } else {
                return TYPE_CONTENT
            }
        } else {
            return TYPE_CONTENT
        }
    }


    class ContentViewHolder(itemView: View, val ichildClick: IchildClick) : RecyclerView.ViewHolder(itemView) {
        fun setData(friend: Friend) {
            //判断是否有网络
            itemView?.run {
                // Online, name and logo are filled only through the Avatar loader. Offline, the
                // nickname is set directly first, and getRecordByUserId is also called on the
                // loader.
                if (NetworkStateUtils.isNetworkConnected(findViewById<ImageView>(R.id.iv_logo).context)) {
                    // friend.id must be non-null here and in the chat extras, since both use !!
                    // and would throw.
                    Avatar.with(this@ContentViewHolder.itemView).loadByUserId(friend!!.id!!).into(findViewById<ImageView>(R.id.iv_logo))
                            .into(findViewById<TextView>(R.id.tv_name))
                } else {//不能联网就显示缓存
                    findViewById<TextView>(R.id.tv_name).apply {
                        text = friend!!.nickName
                    }
                    Avatar.with(this@ContentViewHolder.itemView).loadByUserId(friend!!.id!!).into(findViewById<ImageView>(R.id.iv_logo))
                            .into(findViewById<TextView>(R.id.tv_name)).getRecordByUserId()
                }
                findViewById<TextView>(R.id.tv_score).apply {
                    text = friend!!.remark
                }
                //跳转到聊天界面
                findViewById<ImageView>(R.id.ic_more).setOnClickListener(object : View.OnClickListener {
                    // setData replaces this listener on every bind, so a recycled row opens the
                    // chat for the friend it shows now.
                    override fun onClick(view: View) {
                        // The menu lists only ITEM_CHAT, and the callback checks the chosen text
                        // against it before starting the chat activity.
                        ContextMenuDialog(itemView.context!!, this@ContentViewHolder.itemView, listOf(ITEM_CHAT)) { text ->
                            if (text == ITEM_CHAT) {
                                itemView.context.run {
                                    startActivity(Intent(itemView.context, ExEMChatActivity::class.java).apply {
                                        putExtra("user_id", friend!!.id!!)
                                        putExtra("ex_user_id", friend!!.imName)
                                        // The remark is preferred as the chat display name. A null
                                        // remark sends nickName instead.
                                        putExtra("nickName", friend!!.remark ?: friend!!.nickName)
                                    })
                                }
                            }
                        }.show()
                    }

                })
            }
        }

        val ITEM_CHAT = "免费咨询"

        val ITEM_ATTENTION = "关注TA"

        /**
         * Read once at construction, before onBindViewHolder can replace it with the
         * rounded-bottom drawable.
         */
        val defaultBackground = itemView.findViewById<RelativeLayout>(R.id.rl_profession).background
    }


    /**
     * Supplied through setClick and handed to every ContentViewHolder at creation.
     */
    interface IchildClick {
        fun addForrow(friend: Friend)

    }
}
