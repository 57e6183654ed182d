/*
 * Shows the current user's chats in a RecyclerView inside a pull-to-refresh container. onStart
 * wires the push listener, layout manager and a new adapter. onResume asks the presenter to load
 * chats for the logged-in user, and the result arrives through refreshChatList, which swaps the
 * adapter's list. The push callbacks set the head and foot labels depending on whether the maximum
 * push distance is reached. Tapping a row opens the chat screen for that row's chat id.
 */
package com.bravevik.qxt.fragmentsbak.chatlist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.hyphenate.chat.EMClient
import com.bravevik.qxt.R
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.fragmentsbak.beans.ChatBean
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.view.PushToRefreshView

class ChatlistFragmentBak : MVPBaseFragment<ChatlistContract.View, ChatlistPresenter>(), ChatlistContract.View,
    PushToRefreshView.OnPushRefreshedListener {

    /**
     * Holds the ButterKnife binding made in onCreateView, which is released in onDestroy.
     */
    var unbinder: Unbinder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout_* attributes from the XML are not
        // applied.
        val view = inflater.inflate(R.layout.fragment_chat_list_bak, null)
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder?.unbind()
    }

    override fun onStart() {
        super.onStart()

        // onStart runs each time the fragment becomes visible, so the adapter is rebuilt empty
        // here and stays empty until the reload in onResume returns.
        view!!.findViewById<PushToRefreshView>(R.id.pvChatList).setPushListener(this)
        var manager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false)

        view!!.findViewById<RecyclerView>(R.id.rvChatList).layoutManager = manager

        mChatListAdapter = ChatListAdapter(LayoutInflater.from(context))

        view!!.findViewById<RecyclerView>(R.id.rvChatList).adapter = mChatListAdapter
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, using the user id that EMClient reports. If mPresenter is null,
        // nothing is loaded.
        mPresenter?.loadChatList(EMClient.getInstance().currentUser)
    }

    /**
     * Requires onStart to have run first, because mChatListAdapter is lateinit and would throw if
     * it were read before then.
     */
    override fun refreshChatList(chatBeanList: List<ChatBean>) {
        mChatListAdapter.setChatList(chatBeanList)
    }

    override fun onHeadRefreshed() {
        view!!.findViewById<TextView>(R.id.tvPushHead).text = "开始加载"
    }

    override fun onFootRefreshed() {
        view!!.findViewById<TextView>(R.id.tvPushFoot).text = "开始加载"
    }

    override fun onHeadPushed(progress: Int) {
        // The progress value isn't read; the label depends only on whether the head has reached
        // its maximum push.
        view!!.findViewById<TextView>(R.id.tvPushHead).text =
            if (view!!.findViewById<PushToRefreshView>(R.id.pvChatList).isReachMaxPushHead())
                "释放开始加载" else "下拉刷新列表"
    }

    override fun onFootPushed(progress: Int) {
        view!!.findViewById<TextView>(R.id.tvPushFoot).text =
            if (view!!.findViewById<PushToRefreshView>(R.id.pvChatList).isReachMaxPushFoot())
                "释放开始加载" else "上拉加载更多"
    }

    @OnClick(R.id.btnReleasePush)
    fun onReleaseClicked() {
        view!!.findViewById<PushToRefreshView>(R.id.pvChatList).releaseHold()
    }

    /**
     * Assigned in onStart; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mChatListAdapter: ChatListAdapter

    protected class ChatListAdapter constructor( var inflater: LayoutInflater) :
        RecyclerView.Adapter<ChatViewHolder>() {

        /**
         * Starts empty, so getItemCount is 0 until the first setChatList.
         */
        var mChatList: List<ChatBean> = ArrayList()

        fun setChatList(chatBeanList: List<ChatBean>) {
            // Keeps the caller's list reference, and notifyDataSetChanged then rebinds every
            // visible row.
            mChatList = chatBeanList;
            notifyDataSetChanged();
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
            return ChatViewHolder(inflater.inflate(R.layout.listitem_chat, parent, false))
        }

        override fun getItemCount(): Int {
            return mChatList.size
        }

        override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
            holder.bindData(mChatList[position])
        }
    }


    protected class ChatViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        /**
         * Set by bindData and read by onClick to get the chat id to open.
         */
        var chatBean: ChatBean? = null
        @BindView(R.id.tvChatId) lateinit var tvChatId: TextView

        init {
            // Looked up by hand because in this code the holder itself is never passed to
            // ButterKnife.bind.
            tvChatId = itemView.findViewById(R.id.tvChatId)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The tag is the chat id set in bindData.
            val id = view.tag as String
            var intent = Intent(itemView.context, ExEMChatActivity::class.java)
            // Passes the bound chat id as "ex_user_id"; this is null if the row was never bound.
            intent.putExtra("ex_user_id", chatBean?.chatId)
            itemView.context.startActivity(intent)
        }

        fun bindData(chatbean: ChatBean) {
            chatBean = chatbean
            tvChatId.text = chatbean.chatId
            itemView.tag = chatbean.chatId
        }

    }

}
