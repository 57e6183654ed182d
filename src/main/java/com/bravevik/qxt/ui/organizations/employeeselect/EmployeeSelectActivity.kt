/*
 * Lets the user pick contacts from a paged list or a keyword search, then sends each picked
 * contact a custom chat message inviting them to visit the company named in the launching intent.
 * The presenter loads pages of friends and search results and reports back through the success and
 * failure callbacks. Those callbacks merge each page into friendsList or searchResultList and then
 * call updateView. Both lists and the search bar read one shared checkedFriendsList, so a pick
 * made in either list shows everywhere after updateView. Keyword searches go through a Handler
 * that delays and collapses rapid requests, and the finish button turns the selection into
 * messages.
 */
package com.bravevik.qxt.ui.organizations.employeeselect

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.exhx.beans.MsgCompanyVisitBody
import com.bravevik.qxt.ui.friends.friendselect.SearchBarAdapter
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_employee_select.*

class EmployeeSelectActivity : MVPBaseActivity<EmployeeSelectConstract.View, EmployeeSelectPresenter>(), EmployeeSelectConstract.View, PushToRefreshHelper.IListener {

    // Kept as a field because onAlphaBetaChanged scrolls through it with an offset; it is assigned
    // in onCreate only after the company id check passes.
    private lateinit var friendsLayoutManager : LinearLayoutManager

    val friendsAdapter : EmployeeCheckableAdpater by lazy {
        EmployeeCheckableAdpater(getContext())
    }

    // Same adapter type as friendsAdapter but built with two false flags; it renders
    // searchResultList instead of friendsList.
    val searchResultAdapter: EmployeeCheckableAdpater by lazy {
        EmployeeCheckableAdpater(getContext(), false, false)
    }

    // Horizontal bar whose items before the last are the checked friends and whose last item opens
    // the search panel; its keyword text drives the delayed search.
    val searchBarAdapter : SearchBarAdapter by lazy {
        SearchBarAdapter(getContext(), rvSearchBar)
    }

    private var totalPages = 1

    // Page bookkeeping copied from each loaded Page; together with totalPages it decides whether
    // load-more issues another request.
    private var currentPage = 0

    private val friendsList = mutableListOf<Friend>()

    // The what code for the delayed search message; at most one is left queued, see
    // doSearchFriends.
    val MSG_SEARCH_FRIENDS = 1

    private var searchResultPages = 1

    private var searchResultCurPage = 0

    private val searchResultList = mutableListOf<Friend>()

    // Selection shared by both adapters and the search bar; the click handlers match entries by id
    // when toggling.
    private val checkedFriendsList = mutableListOf<Friend>()

    // Stays -1 when the intent has no COMPANY_ID, which onCreate treats as missing input and
    // closes the screen.
    private var companyId = -1

    private var companyName : String? = null

    // Set by doLoadFriends and read when the response arrives, so it reflects the most recent
    // request; true makes onLoadFriendsSuccess drop the old rows first.
    private var clearList = false

    // Same role for search results, set from the message's arg2 when the delayed search fires.
    private var searchResultClearList = false

    lateinit var pushHelper : PushToRefreshHelper

    lateinit var searchResultPushHelper : PushToRefreshHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_select)
        companyId = intent.getIntExtra("COMPANY_ID", -1)
        companyName = intent.getStringExtra("COMPANY_NAME")
        // Returns before any view or helper is set up, so the lateinit fields stay unassigned on
        // this path.
        if (companyId < 0) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }
        friendsLayoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        rvFriendsList.layoutManager = friendsLayoutManager
        rvFriendsList.adapter = friendsAdapter
        // The divider appears only while the list can still scroll up, that is, once it has left
        // its top; this scroll listener API needs API 23, so older devices never toggle it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rvFriendsList.setOnScrollChangeListener(object : View.OnScrollChangeListener{
                override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    if (rvFriendsList.canScrollVertically(-1)) {
                        vSearchDivider.visibility = View.VISIBLE
                    } else {
                        vSearchDivider.visibility = View.GONE
                    }
                }
            })
        }

        val searchResultLayoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        rvSearchResult.layoutManager = searchResultLayoutManager
        rvSearchResult.adapter = searchResultAdapter

        val layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        rvSearchBar.layoutManager = layoutManager
        rvSearchBar.adapter = searchBarAdapter
        searchBarAdapter.onKeywordsChanged = {
            onKeywordsChanged()
        }
        //跳转到搜索
        RecyclerViewClickHelper(getContext(), rvSearchBar, 0, object : RecyclerViewClickHelper.OnRecyclerViewItemClicked{
            override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
                //以下条件表明是删除操作
                if (position < searchBarAdapter.itemCount-1) {
                    checkedFriendsList.removeAt(position)
                    updateView()
                } else {
                    llSearchResult.visibility = View.VISIBLE
                }
            }

        })
        //选中或取消已选
        RecyclerViewClickHelper(getContext(), rvFriendsList, 0, object : RecyclerViewClickHelper.OnRecyclerViewItemClicked{
            override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
                // Taps at positions past the end of friendsList yield null and are ignored.
                val friend = if (position < friendsList.size) {friendsList[position] } else null
                friend?.let {
                    var checked : Friend? = null
                    // The lookup is by id, so a friend already picked as a different object is
                    // still found, and the tap toggles it.
                    checkedFriendsList.forEach {
                        if (it.id == friend.id) {
                            checked = it
                            return@forEach
                        }
                    }
                    if (checked != null) {
                        checkedFriendsList.remove(friend)
                    } else {
                        checkedFriendsList.add(friend)
                    }
                    updateView()
                    // Keeps the newest end of the bar visible after the selection changes.
                    rvSearchBar.scrollToPosition(searchBarAdapter.itemCount-1)
                }

            }

        })
        RecyclerViewClickHelper(getContext(), rvSearchResult, 0, object : RecyclerViewClickHelper.OnRecyclerViewItemClicked{
            override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
                // Same toggle as in the friends list, driven by searchResultList positions, so a
                // pick from search also shows as checked in the full list.
                val friend = if (position < searchResultList.size) {searchResultList[position] } else null
                friend?.let {
                    var checked : Friend? = null
                    checkedFriendsList.forEach {
                        if (it.id == friend.id) {
                            checked = it
                            return@forEach
                        }
                    }
                    if (checked != null) {
                        checkedFriendsList.remove(friend)
                    } else {
                        checkedFriendsList.add(friend)
                    }
                    updateView()
                    rvSearchBar.scrollToPosition(searchBarAdapter.itemCount-1)
                }

            }

        })

        //加载更多
        PrePushLoadHelper(rvFriendsList, this::onPreFootRefreshed)

        //下拉刷新
        pushHelper = PushToRefreshHelper(pvFriendsList, true, true, this)
        //下拉刷新搜索结果
        searchResultPushHelper = PushToRefreshHelper(pvSearchResult, true, true, OnSearchListPushListener())

        // The letter chosen on the side index view is turned into a scroll position by
        // onAlphaBetaChanged.
        alphaBetaView.setListener { index, alpha ->
            onAlphaBetaChanged(alpha)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not just creation, so returning to the screen reloads page 1 and
        // replaces the list.
        doLoadFriends(1, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued search so the delayed message cannot fire after the activity is gone.
        handler.removeMessages(MSG_SEARCH_FRIENDS)
    }

    @OnClick(R.id.btBack)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.vCloseSearchResult)
    fun onSearchResultPanClicked() {
        llSearchResult.visibility = View.GONE
        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        // Lets the presenter drop its search state once the panel is closed and the keyboard
        // hidden.
        mPresenter.releaseSearch()
    }

    @OnClick(R.id.btFinish)
    fun onFinishClicked() {
        sendCompanyVisitMessages()
    }

    fun onAlphaBetaChanged(alpha : String) {
        // '↑' jumps to position 0. '#' finds the first friend filed under '#'. Any other letter
        // finds the first friend whose uppercased initial is not below it, so 'C' stops at a C
        // name or later. A match at list index 3 yields position 5, and no match yields 1.
        val index = when (alpha[0]) {
            '↑' -> 0
            else -> {
                var jumpToIndex = -1
                run lit@{
                    friendsList.forEachIndexed { index, friend ->
                        var eq = true
                        // A friend counts as '#' when pyName is empty or its first character is
                        // not a letter.
                        if (alpha[0] == '#') {
                            var char = '#'
                            if (!TextUtils.isEmpty(friend.pyName)) {
                                char = friend.pyName!![0].toUpperCase()
                                if (!char.isLetter()) {
                                    char = '#'
                                }
                            }
                            if (char != alpha[0]) {
                                eq = false
                            }
                        } else {
                            var char = '#'
                            if (!TextUtils.isEmpty(friend.pyName)) {
                                char = friend.pyName!![0].toUpperCase()
                                if (!char.isLetter()) {
                                    char = '#'
                                }
                            }
                            // '#' sorts below every letter, so friends filed under '#' never stop
                            // a letter search.
                            if (char.compareTo(alpha[0]) < 0) {
                                eq = false
                            }
                        }
                        if (eq) {
                            jumpToIndex = index
                            return@lit
                        }
                    }
                }
                (jumpToIndex + 1) + 1
            }
        }
        rvFriendsList.scrollToPosition(index)
        // An offset of 0 puts the target row at the top of the list instead of merely making it
        // visible.
        friendsLayoutManager.scrollToPositionWithOffset(index, 0)
    }

    override fun onHeadRefreshed() {
        doLoadFriends(1, true)
    }

    override fun onFootRefreshed() {
        // At the last page the footer is released with a toast instead of issuing another request.
        if (currentPage < totalPages) {
            onPreFootRefreshed()
        } else {
            ToastUtils.showToast("已经滑动到底部")
            pushHelper.release()
        }
    }

    fun onPreFootRefreshed() {
        // Also passed to PrePushLoadHelper, so it carries its own guard: at currentPage 3 of 3 no
        // request is made.
        if (currentPage >= totalPages)  return
        doLoadFriends(currentPage+1, false)
    }

    // Pull-to-refresh listener for the search panel; it pages through searchResultPages and routes
    // every request through the delayed search.
    inner class OnSearchListPushListener : PushToRefreshHelper.IListener {
        override fun onHeadRefreshed() {
            doSearchFriends(1, true)
        }

        override fun onFootRefreshed() {
            if (searchResultCurPage < searchResultPages) {
                doSearchFriends(searchResultCurPage+1, false)
            } else {
                ToastUtils.showToast("已经滑动到底部")
                searchResultPushHelper.release()
            }

        }
    }

    private val handler = object : Handler(){
        override fun handleMessage(msg: Message?) {
            when(msg?.what) {
                MSG_SEARCH_FRIENDS -> {
                    val pageNum = msg.arg1
                    // arg2 carries the clear flag as 1 or 0 because Message offers only int slots
                    // here.
                    searchResultClearList = msg.arg2 != 0
                    // The keyword is read when the message fires, not when it was queued, so the
                    // search uses the latest text.
                    val searchKeyword = searchBarAdapter.keywordsFormater?.value
                    // An empty keyword clears the results panel instead of searching.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        mPresenter.releaseSearch()
                        searchResultList.clear()
                        updateView()
                    } else {
                        mPresenter.searchFriends(searchKeyword!!, pageNum, 20)
                    }
                }
            }
        }
    }
    /**
     * 关键字改变的事件
     */
    fun onKeywordsChanged() {
        // Every keyword change restarts from page 1 and clears old results once the search fires.
        doSearchFriends(1, true)
    }

    /**
     * 联系人加载返回
     */
    override fun onLoadFriendsSuccess(page: Page<Friend>) {
        pushHelper.release()
        if (clearList) {
            friendsList.clear()
        }
        // A null records list throws here.
        val records = page.records!!
        var index = friendsList.size
        // Walks friendsList backwards so removeAt never shifts rows not yet visited, deleting any
        // row whose id is in the new page. The appended records then replace older copies: a
        // friend already at index 2 moves to the end with the fresh data.
        while (--index >= 0) {
            for (record in records) {
                if (friendsList[index].id == record.id) {
                    friendsList.removeAt(index)
                    break
                }
            }
        }
        friendsList.addAll(records)
        // Null page fields leave the previous page numbers in place.
        page.current?.let { currentPage = it }
        page.pages?.let { totalPages = it }
        updateView()
    }

    override fun onSearchFriendsSuccess(page: Page<Friend>) {
        searchResultPushHelper.release()
        if (searchResultClearList) {
            searchResultList.clear()
        }
        searchResultList.addAll(page.records!!)
        // Unlike friend loading, these are force-unwrapped, so a missing value throws.
        searchResultCurPage = page.current!!
        searchResultPages = page.pages!!
        updateView()
    }

    override fun onSearchFriendsFailed(msg: String?) {
        searchResultPushHelper.release()
        ToastUtils.showToast("搜索失败 $msg")
    }

    // Only the search refresh indicator is released here.
    override fun onApiException() {
        searchResultPushHelper.release()
    }

    /**
     * 获取联系人
     */
    fun doLoadFriends(pageNum : Int, clearList : Boolean) {
        // Stored for onLoadFriendsSuccess to read; the page size is fixed at 20.
        this.clearList = clearList
        mPresenter.loadFriends(pageNum, 20)
    }

    /**
     * 搜索
     */
    fun doSearchFriends(pageNum: Int, clearList: Boolean) {
        // Removing the pending message first means a burst of calls within 100 ms sends only the
        // last request, with its own page and clear flag.
        handler.removeMessages(MSG_SEARCH_FRIENDS)
        val msg = handler.obtainMessage(MSG_SEARCH_FRIENDS)
        msg.arg1 = pageNum
        msg.arg2 = if (clearList) 1 else 0
        handler.sendMessageDelayed(msg, 100L)
    }

    /**
     * 刷新数据及UI
     */
    fun updateView() {
        // Both adapters get the same checked list, so a selection shows in both.
        friendsAdapter.setData(friendsList, checkedFriendsList)
        searchResultAdapter.setData(searchResultList, checkedFriendsList)
        searchBarAdapter.checkedFriendsList = checkedFriendsList
        // The close control is visible only while there are no search results.
        if (searchResultList.size > 0) {
            vCloseSearchResult.visibility = View.GONE
        } else {
            vCloseSearchResult.visibility = View.VISIBLE
        }
        // For example, three selections label the button 完成(3) and enable it; with none it is
        // disabled.
        if (checkedFriendsList.size > 0) {
            btFinish.text = "完成(${checkedFriendsList.size})"
            btFinish.isEnabled = true
        } else {
            btFinish.text = "完成"
            btFinish.isEnabled = false
        }
    }

    // Id-based membership test, the same lookup the click handlers perform inline.
    private fun isFriendChecked(friend : Friend) : Boolean {
        var checked : Friend? = null
        checkedFriendsList.forEach {
            if (friend.id == it.id) {
                checked = it
                return@forEach
            }
        }
        return checked != null
    }

    fun sendCompanyVisitMessages() {
        // Nothing is sent and the screen stays open unless the token's userName and nickName and
        // companyName are all present.
        ApiManager.getToken()?.additionalInformation?.userName?.let {
            val userName = it
            ApiManager.getToken()?.additionalInformation?.nickName?.let {
                val nickName = it
                companyName?.let {
                    val companyName = it
                    checkedFriendsList.forEach {

                        // Contacts missing userName or nickName are skipped without notice, yet
                        // the success toast still shows afterwards.
                        if (it.userName != null && it.nickName != null) {
                            val body = MsgCompanyVisitBody(userName, nickName, it.userName!!, it.nickName!!, companyName, companyId)

                            // The body is the visit payload serialized to JSON text and addressed
                            // to the contact's imName; the SELFDEF_MSG attribute is set to 1 on
                            // every such message.
                            val msg = EMMessage.createTxtSendMessage(Gson().toJson(body), it.imName)
                            msg.setAttribute("SELFDEF_MSG", 1)
                            EMClient.getInstance().chatManager().sendMessage(msg)
                        }
                    }
                    // The screen closes once every message has been handed to the chat manager.
                    ToastUtils.showToast("邀请成功，请到聊天记录中查看")
                    finish()
                }

            }
        }

    }

}
