/*
 * Runs a friend search screen whose results are a paged list that can be refreshed from the top
 * and extended from the bottom. Text edits, pull gestures, pre-loading and returning from a detail
 * screen all call startSearch, which postpones the request by 100 ms through the handler. The
 * handler then asks the presenter for a page. The presenter answers through the View callbacks,
 * which replace or extend resultList and push it into the adapter. clearList and
 * currentPage/totalPage are the shared state that decides between replacing and appending, and
 * whether more pages exist.
 */
package com.bravevik.qxt.ui.friends.friendsearch

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.OnClick
import butterknife.OnTextChanged
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper
import java.io.Serializable
import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class FriendSearchActivity : MVPBaseActivity<FriendSearchConstract.View, FriendSearchPresenter>(),
        FriendSearchConstract.View, PushToRefreshHelper.IListener,
        RecyclerViewClickHelper.OnRecyclerViewItemClicked {
    private val friendsAdapter: FriendSearchedAdapter by lazy { FriendSearchedAdapter(getContext()) }
    private val resultList: MutableList<Friend> = mutableListOf()

    private val pageSize: Int = 10
    /**
     * Starts at 0 with totalPage 1, so a foot refresh before any result arrives asks for page 1.
     */
    private var currentPage: Int = 0
    private var totalPage: Int = 1

    private lateinit var pushHelper: PushToRefreshHelper
    private lateinit var searchFormater: StringInputFormater

    private var searchKeywords: String? = null

    private val MSG_START_SEARCH: Int = 1
    private var clearList: Boolean = false

    /**
     * Only the last scheduled MSG_START_SEARCH survives, because startSearch removes pending ones.
     * arg1 carries the page number and arg2 is non-zero when the list should be replaced.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                MSG_START_SEARCH -> {
                    val keywords: String? = searchFormater.value
                    searchKeywords = keywords.toString().trim()
                    Log.e("xuad", keywords.toString().trim())
                    // Re-read from the message so the flag matches the request actually being
                    // sent.
                    clearList = msg.arg2 != 0
                    mPresenter.searchUser(keywords!!, msg.arg1, pageSize)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_search)

        // 结果列表
        val layoutManager: LinearLayoutManager =
                LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvSearchResult).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvSearchResult).adapter = friendsAdapter
        friendsAdapter.followListener = { onFollowClicked(it) }

        // 上拉刷新，下拉更多设置
        pushHelper = PushToRefreshHelper(findViewById(R.id.pvSearchResult),
                refreshHead = true,
                refreshFoot = true,
                listener = this)
        PrePushLoadHelper(findViewById(R.id.rvSearchResult)) {onPreLoad()}

        // 结果列表点击事件
        RecyclerViewClickHelper(getContext(),
                findViewById(R.id.rvSearchResult),
                0,
                this,
                null,
                true)

        // 输入框
        searchFormater = StringInputFormater(findViewById<EditText>(R.id.etSearch),
                maxInputCount = 50)

        // 输入或软键盘监听
        setListener()
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen becomes visible, so returning to it reloads page 1 and
        // replaces the list.
        startSearch(1, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a queued search so it cannot fire after the screen is gone.
        handler.removeMessages(MSG_START_SEARCH)
    }

    @OnClick(R.id.ivToolbarIconLeft)
    fun onBack() {
        finish()
    }

    /**
     * PushToRefreshHelper.IListener
     */
    override fun onHeadRefreshed() {
        startSearch(1, true)
    }

    override fun onFootRefreshed() {
        // With currentPage 3 and totalPage 3 nothing is requested; the indicator is released so
        // the pull gesture ends.
        if (currentPage >= totalPage) {
            ToastUtils.showToast("已经到底了")
            pushHelper.release()
            return
        }
        startSearch(currentPage + 1, false)
    }

    fun onPreLoad() {
        // Triggered near the list bottom. For example, current 2 and total 3 loads page 3, while
        // current 3 and total 3 does nothing and shows no toast.
        if (currentPage + 1 <= totalPage) {
            onFootRefreshed()
        }
    }

    override fun onSearchSuccess(page: Page<Friend>) {
        // Both page fields are expected to be present; the page bookkeeping comes from the server,
        // not from the requested number.
        currentPage = page.current!!
        totalPage = page.pages!!

        // A page-1 request replaces the list, and a following page is appended to it.
        if (clearList) {
            resultList.clear()
        }
        page.records?.let {
            resultList.addAll(it)
        }

        // The empty view depends on the whole accumulated list, not on this page alone.
        if (resultList.isEmpty()) {
            findViewById<LinearLayout>(R.id.llNullDataView).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llNullDataView).visibility = View.GONE
        }
        updateView()

        pushHelper.release()
    }

    override fun onSearchFailed(msg: String?) {
        ToastUtils.showToast("搜索失败 $msg")
        pushHelper.release()
    }

    override fun onFollowToSuccess(friendId: Int) {
        // Every entry with the returned id is marked as followed, then the adapter is refreshed.
        for (item in resultList.filter { return@filter  it.id == friendId }) {
            item.follow = true
        }
        updateView()
        ToastUtils.showToast("关注成功")

        // Lets the screen that started this one know a follow happened.
        setResult(RESULT_OK)
    }

    override fun onFollowToFailed(msg: String?) {
        ToastUtils.showToast("关注失败: $msg")
    }

    override fun onApiException() {
        pushHelper.release()
    }

    /**
     * 响应搜索输入事件
     */
    @OnTextChanged(R.id.etSearch)
    fun onSearchTextChanged() {
        startSearch(1, true)
    }

    /**
     * 响应列表点击事件，跳转详情页
     */
    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        // A click beyond the data, for example on a footer row, is ignored.
        if (position >= resultList.size) {
            return
        }

        val friend: Friend = resultList[position]
        var intent: Intent = Intent(this, FriendsDetailsActivity::class.java)
        intent.putExtra("FRIEND_USERID", friend.id as Serializable?)
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is read as bit flags. If bit 0 is set, this screen closes. Otherwise, if bit
        // 1 is set, the search reruns from page 1.
        if (resultCode and 1 != 0 ) {
            finish()
        } else if (resultCode and 2 != 0) {
            startSearch(1, true)
        }
    }

    /**
     * 响应列表点击事件，处理关注操作
     */
    fun onFollowClicked(position: Int?) {
        position?.let {
            // The position comes from the adapter and indexes resultList directly, so both must
            // hold the same list.
            mPresenter.followToUser(resultList[it])
        }
    }

    // start search after 100ms counting
    private fun startSearch(pageNum: Int, clear: Boolean) {
        clearList = clear
        // Removing the pending message before posting debounces input. Typing "ab" quickly
        // schedules once for "a", then replaces it, so only one request is sent 100 ms after "b".
        handler.removeMessages(MSG_START_SEARCH)
        var msg: Message = handler.obtainMessage(MSG_START_SEARCH, pageNum, if (clear)1 else 0)
        handler.sendMessageDelayed(msg, 100)
    }

    private fun updateView() {
        friendsAdapter.searchKeywords = searchKeywords
        // The adapter receives the same mutable list instance that later searches modify.
        friendsAdapter.friendsList = resultList
    }

    fun setListener() {
        // 软键盘搜索事件
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener {
            _: TextView, _: Int, keyEvent: KeyEvent? ->
            return@setOnEditorActionListener keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER
        }
    }
}
