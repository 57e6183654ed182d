/*
 * Shows the checked friends as a row of avatars followed by one search EditText as the last item.
 * Assigning checkedFriendsList recalculates editViewWidth and refreshes the whole list. Avatar
 * taps pass the tapped position to onAvatarClicked, and every text change in the search box calls
 * onKeywordsChanged. Creating the search holder also builds keywordsFormater and stores the
 * EditText.
 */
package com.bravevik.qxt.ui.friends.friendselect

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.caches.avatar.Avatar

import org.belrino.dietitianhelper.ui.inputformater.InputFormater
import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

/**
 * 根据现在选择的联系人，控制搜索框的换行，决定 EditText 的 宽度
 */
class SearchBarAdapter(val context: Context, val recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * getItemViewType returns this only for the last position; every other position uses
     * TYPE_AVATAR.
     */
    val TYPE_SEARCH_EDIT = 1

    var TYPE_AVATAR = 0
        private set

    var onKeywordsChanged : (()->Unit)? = null

    /**
     * 设置回调，准备修改选中结果
     */
    var onAvatarClicked : ((Int?)->Unit)? = null

    /**
     * 被选中的好友，用来填充EditText之前的空间
     */
    var checkedFriendsList :List<Friend> ?= null
        set(value) {
            field = value
            // Any new list, including null, recomputes the search box width before redrawing.
            notifyDataSetChangedSafely()
        }

    private var editText : EditText ?= null

    var keywordsFormater : InputFormater<String>?= null


    private val onAvatarClickedListener = View.OnClickListener {
        val onAvatarClicked = onAvatarClicked
        // The tag is the adapter position set in AvatarVH.bindData; a tag that is not an Int is
        // passed on as null.
        val index = it.tag as? Int
        onAvatarClicked?.invoke(index)
    }

    private val onKeywordsEditTextChangedListener = object : TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            onKeywordsChanged?.invoke()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    /**
     * 根据已选好友数量重新计算搜索框宽度，再刷新列表
     */
    fun notifyDataSetChangedSafely() {
        // Worked example: measuredWidth 1080, no padding, density 3, so one avatar is 150.5 px.
        // With 3 friends the width is 1080 - 451 = 629. With 6 friends it is 1080 - 903 = 177,
        // which is raised to the minimum of 360.
        if ((checkedFriendsList?.size?:0) == 0) {
            //退回默认的满屏宽度
            editViewWidth = -1
        } else {
            //当前EditText宽度也要减去需要显示的头像占用的宽度（每个头像共50dp）
            editViewWidth = recyclerView.measuredWidth - recyclerView.paddingLeft - recyclerView.paddingRight - ((checkedFriendsList?.size?:0) * dp2px(50f)).toInt()
            //但是最小也要保证占据整个父控件大小的1/3
            editViewWidth = editViewWidth.coerceAtLeast(recyclerView.measuredWidth / 3)
        }

        // The new width reaches the search item only when SearchEditVH.bindData runs during this
        // rebind.
        notifyDataSetChanged()
    }

    /**
     * -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so the search item fills the row
     * when no friend is checked.
     */
    var editViewWidth = -1

    /**
     * 搭建尾部的搜索框
     */
    class SearchEditVH(itemView: View, keywordTextChangedListener: TextWatcher) : RecyclerView.ViewHolder(itemView){
        val etSearch : EditText = itemView.findViewById(com.bravevik.qxtgrb.R.id.etSearch)

        init {
            etSearch.addTextChangedListener(keywordTextChangedListener)
        }

        /**
         * 调整搜索框的宽度
         */
        fun bindData(editViewWidth: Int) {
            // The params are assigned back rather than only changed in place, so that the view
            // requests a new layout at the new width.
            itemView.layoutParams = itemView.layoutParams.apply {
                width = editViewWidth
            }

        }
    }

    class AvatarVH(itemView: View, listener: View.OnClickListener) : RecyclerView.ViewHolder(itemView){
        private val ivAvatar : ImageView = itemView.findViewById(com.bravevik.qxtgrb.R.id.ivAvatar)
        private val tvNickname : TextView = itemView.findViewById(R.id.tvNickname)

        init {
            ivAvatar.setOnClickListener(listener)
        }

        fun bindData(position: Int, friend: Friend) {
            // This position is stored so that onAvatarClickedListener can report which avatar was
            // tapped.
            ivAvatar.tag = position
            Avatar.with(itemView)
                .loadByUserId(friend.id!!)
                .into(ivAvatar)
                .into(tvNickname)

            // The nickname text appears only when the friend has no head image URL.
            if (TextUtils.isEmpty(friend.headUrl))
                tvNickname.visibility = View.VISIBLE
            else tvNickname.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == TYPE_SEARCH_EDIT) {
            val itemView = layoutInflater.inflate(R.layout.item_friends_select_search, parent, false)
            val searchEditVH = SearchEditVH(itemView, onKeywordsEditTextChangedListener)
            // Each new search holder replaces the formatter and the stored EditText with ones
            // bound to its own field, built with a limit of 50.
            keywordsFormater = StringInputFormater(searchEditVH.etSearch, 50)
            editText = searchEditVH.etSearch
            return searchEditVH
        } else {
            val itemView = layoutInflater.inflate(R.layout.item_friends_select_avatar, parent, false)
            return AvatarVH(itemView, onAvatarClickedListener)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

    }

    override fun getItemViewType(position: Int): Int {
        //头部图标和尾部搜索框
        if (position == itemCount - 1)
            return TYPE_SEARCH_EDIT
        return TYPE_AVATAR
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchEditVH) {
            holder.bindData(editViewWidth)
        } else if (holder is AvatarVH) {
            // Avatars come before the search item, so the position is also the index into
            // checkedFriendsList.
            holder.bindData(position, checkedFriendsList?.get(position)!!)
        }
    }

    fun getFriendsCount() : Int{
        return checkedFriendsList?.size?:0
    }

    override fun getItemCount(): Int {
        // The extra 1 is the search item, so an empty or null list still shows the search box.
        return (checkedFriendsList?.size?:0) + 1
    }

    private fun dp2px(dp:Float) : Float{
        // Adding 0.5 rounds to the nearest pixel when the caller truncates the result with toInt.
        return dp * context.resources.displayMetrics.density + 0.5f
    }

}
