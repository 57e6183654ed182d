/*
 * Feeds a RecyclerView with one profile header row followed by one row per Trends entry, choosing
 * a text or image layout for each entry by whether its imageUrls is empty. The header reads the
 * friend, count and companyName properties when it binds, and each of those setters rebinds the
 * whole list, so they can be set in any order after the adapter is attached. Clicks on the
 * header's name and follow views go through one shared listener to the onChildClicked callback.
 * The avatar click starts another activity directly.
 */
package com.bravevik.qxt.ui.friends.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.utils.GlideUtils
import com.bravevik.qxt.utils.TimeUtils

import java.util.Date

class FriendDetailsAdapter(context: Context, val trendsList: List<Trends>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the clicked header view and its tag as an Int. The tag is null when it is unset or
     * not an Int; while this callback is null, clicks are ignored.
     */
    var onChildClicked: ((View, Int?) -> Unit)? = null
    val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }
    private val childViewClickedLstener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val tag = v.getTag() as? Int
            onChildClicked?.invoke(v, tag)
        }
    }

    val TYPE_CONTENT = 2
    val TYPE_CONTENT_IMAGE = 1
    var TYPE_HEAD = 0
        private set

    /**
     * Header data. Setting it calls notifyDataSetChanged so the header row rebinds with the new
     * value, and count and companyName below do the same.
     */
    var friend:Friend? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var count:String?=null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var companyName:String?=null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Filled by the avatar receiver during header binding. Unlike the properties above, writing it
     * triggers no rebind.
     */
    var friendRemark: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder:RecyclerView.ViewHolder
        if(viewType==TYPE_HEAD){
            val inflate = layoutInflater.inflate(R.layout.item_friend_dynamic_head, parent, false)
            viewHolder = HeadViewHolder(inflate,childViewClickedLstener)
        }else if(viewType==TYPE_CONTENT_IMAGE){
            val inflate = layoutInflater.inflate(R.layout.item_friend_dynamic_image, parent, false)
            viewHolder = IMGViewHolder(inflate)
        }else {
            val inflate = layoutInflater.inflate(R.layout.item_friend_dynamic_text, parent, false)
            viewHolder = TextViewHolder(inflate)
        }
        return viewHolder
    }

    /**
     * The extra row is the header, so an empty trendsList still yields one row.
     */
    override fun getItemCount(): Int {
        return trendsList.size+1
    }

    /**
     * Trend rows subtract one from the position, so position 3 binds trendsList[2]. The header row
     * never reads trendsList.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeadViewHolder) {
            holder?.bindData(layoutInflater.context,friend);
        }else if(holder is IMGViewHolder){
            holder.setData(trendsList.get(position-1))
        }else if(holder is TextViewHolder){
            holder.setData(trendsList.get(position-1))
        }
    }

    // Position 0 is the profile header; trend items follow, shifted by one.
    override fun getItemViewType(position: Int): Int {
        return if(position==0) {
            TYPE_HEAD
        }else if(TextUtils.isEmpty(trendsList.get(position-1).imageUrls)) {
            TYPE_CONTENT
        }else {
            TYPE_CONTENT_IMAGE
        }
    }

    inner class HeadViewHolder(itemView: View,
                               val childViewClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        var iv_logo: ImageView
        var tvName: TextView
        var tvAddFollowTo: TextView
        var tvNickname: TextView
        var tvCompany: TextView
        var tvPosition: TextView
        var tvDescription: TextView


        init {
            iv_logo = itemView.findViewById(R.id.iv_logo)
            tvName = itemView.findViewById(R.id.tv_name)
            tvAddFollowTo = itemView.findViewById(R.id.tvAddFollowTo)
            tvNickname = itemView.findViewById(R.id.tv_nickname)
            tvCompany = itemView.findViewById(R.id.tv_company)
            tvPosition = itemView.findViewById(R.id.tv_position)
            tvDescription = itemView.findViewById(R.id.tv_intro)
            tvAddFollowTo.setOnClickListener(childViewClickListener)
            tvName.setOnClickListener(childViewClickListener)
        }

        fun bindData(context: Context,friend: Friend?){
            // The nullable String equals extension returns false when the receiver is null, so a
            // null friend or sex sets no drawable.
            if(friend?.sex.equals("男")){
                var drawable = context.resources.getDrawable(R.drawable.ic_man_label);
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // to its minimum size first.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                tvName.setCompoundDrawables(null, null, drawable, null);
            }else if(friend?.sex.equals("女")){
                var drawable  = context.resources.getDrawable(R.drawable.ic_woman_label);
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                tvName.setCompoundDrawables(null, null, drawable, null);
            }

            iv_logo.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {


                    val intent:Intent =Intent(context, DisplayImageActivity().javaClass)
                    // The extra is added only when the id is present; otherwise the intent carries
                    // no user id.
                    if (friend?.id!=null) {
                        intent.putExtra("FRIEND_USERID", friend?.id!!)
                    }
                    // The cast requires the header's context to be an Activity. "iv_logo" names
                    // the shared element for the scene transition.
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, iv_logo, "iv_logo")
                    context.startActivity(intent, options.toBundle());

                }
            })

            // Runs only for a non-null friend. The chain is given the friend's id, both header
            // views and a receiver that copies the nickname it is handed into friendRemark.
            friend?.let {
                Avatar.with(itemView).loadByUserId(it.id!!)
                        .into(tvName)
                        .into(iv_logo)
                        .into(object : AvatarLoader.Receiver {
                            override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                                friendRemark = nickname
                            }
                        })
                        .getRecordByUserId()
            }

            tvNickname.setText("昵称： ${friend?.nickName ?: ""}")
            tvCompany.setText(companyName)

            // Hides the follow button when the friend is the signed-in account from
            // ApiManager.token. A null friend skips this branch and, because follow is then not
            // true, reaches the last branch.
            if(friend!=null&&friend?.id==ApiManager.token?.additionalInformation?.id){
                tvAddFollowTo.visibility=View.GONE
            }else if(friend?.follow==true){
                tvAddFollowTo.setText("已关注")
                tvAddFollowTo.setBackgroundResource(R.drawable.button_round_stroke_gray)
                tvAddFollowTo.setTextColor(ContextCompat.getColor(tvAddFollowTo.context, R.color.textDetailsGray));
            }else{
                tvAddFollowTo.setText("关注")
                tvAddFollowTo.setTextColor(ContextCompat.getColor(tvAddFollowTo.context, R.color.button_fore_blue));
                tvAddFollowTo.setBackgroundResource(R.drawable.button_round_stroke)
            }
            // With a null description, the view keeps whatever text it already showed.
            if(friend!=null&&friend?.description!=null){
                tvDescription.setText(friend?.description)
            }

            // A null count is shown as 0.
            itemView.findViewById<TextView>(R.id.tv_dynamic_count).setText("动态 ${count?:"0"}")

        }
    }

    class IMGViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(trends: Trends) {
            itemView.findViewById<TextView>(R.id.tv_time).text = trends.createTime!!.toString()
            // Date(long) reads createTime as epoch milliseconds.
            itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtils().formatSlash(Date(trends.createTime!!))
            itemView.findViewById<TextView>(R.id.tv_content).text = trends.content
            // imageUrls is a comma-separated list. For "a.jpg,b.jpg,c.jpg", the row shows a.jpg
            // and a count of 3; a trailing comma adds an empty element to the count.
            val split = trends.imageUrls!!.split(",")
            GlideUtils.showImageView(itemView.context,itemView.findViewById(R.id.iv_picture),split[0])
            itemView.findViewById<TextView>(R.id.tv_count).text = "共" + split.size.toString() + "张"
        }
    }

    /**
     * Used for trends with empty imageUrls, so it binds only the time and the content.
     */
    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(trends: Trends) {
            itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtils().formatSlash(Date(trends.createTime!!))
            itemView.findViewById<TextView>(R.id.tv_content).text = trends.content
        }
    }

}
