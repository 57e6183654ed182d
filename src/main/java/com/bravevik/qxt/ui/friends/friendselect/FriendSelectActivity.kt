/*
 * Lets the user pick friends from a paged friend list or from a keyword search, then hands the
 * picks to the parcelable action passed in the intent. On start, loadFriends asks the presenter
 * for page 1. The answer arrives in onFriendsLoad, which merges it into friendsList. Keyword
 * changes and search paging go through searchFriends, which posts a delayed handler message. The
 * handler calls the presenter, and the results land in onFriendsSearched. Both lists share
 * checkedFriendsList and the two disable lists. updateView pushes all of them into the adapters
 * and the finish button. The pull-to-refresh helpers drive paging and are released after every
 * success or failure so they can fire again.
 */
package com.bravevik.qxt.ui.friends.friendselect

import android.content.Context
import android.content.Intent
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

import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.event.FloatCloseEvent
import com.bravevik.qxt.exhx.ui.conference.ConferenceActivity
import com.bravevik.qxt.ui.friends.friendselect.action.FriendSelectAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.AlphaBetaView
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_friend_select.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendSelectActivity : MVPBaseActivity<FriendSelectConstract.View, FriendSelectPresenter>(), FriendSelectConstract.View {

    companion object {
        const val MODEL_START_GROUPCHAT = 0
        const val MODEL_SEND_COMPANY_VISIT = 1
    }

    private lateinit var friendsLayoutManager: LinearLayoutManager

    val friendsAdapter: FriendsCheckableAdapter by lazy {
        FriendsCheckableAdapter(context)
    }
    val searchResultAdapter: FriendsCheckableAdapter by lazy {
        FriendsCheckableAdapter(context, false, false)
    }
    val searchBarAdapter: SearchBarAdapter by lazy {
        SearchBarAdapter(context, rvSearchBar)
    }

    /**
     * Drives paging of the main list. It must be released after each load answer, or its refresh
     * state stays active.
     */
    private lateinit var pushHelper: PushToRefreshHelper

    /**
     * Read with !! in onPause, so it relies on onCreate having set it first.
     */
    private var isFloat: Boolean? = null
    private var friendsClearList: Boolean = false
    /**
     * Paging cursor for the main list. A total of 1 against page 0 means a footer pull before any
     * response still requests page 1.
     */
    private var friendsCurrentPage: Int = 0
    private var friendsTotalPages: Int = 1
    /**
     * Holds rows in the same order as friendsAdapter, so click positions index straight into it.
     */
    private val friendsList = mutableListOf<Friend>()

    private lateinit var searchedPushHelper: PushToRefreshHelper

    private var searchedFriendsClearList: Boolean = false
    private var searchedFriendsCurrentPage: Int = 0
    private var searchedFriendsTotalPages: Int = 1
    private val searchedFriendsList = mutableListOf<Friend>()

    private val MSG_START_SEARCH: Int = 1
    /**
     * Debounces searches. The keywords are read when the message fires, not when it is posted, so
     * the latest text is always used.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what != MSG_START_SEARCH) {
                return
            }
            // arg1 carries the page number and arg2 carries the clear flag as 1 or 0, packed by
            // searchFriends.
            val pageNum = msg.arg1
            val clearList = msg.arg2 != 0
            val keywords = searchBarAdapter.keywordsFormater?.value
            searchResultAdapter.keywords = keywords
            searchedFriendsClearList = clearList
            // Searches always request 30 rows per page; a missing keyword becomes an empty string.
            mPresenter.searchFriends(keywords ?: "", pageNum, 30)
        }
    }

    /**
     * The picked friends, in the order shown in the search bar. Positions in rvSearchBar below its
     * size map directly onto this list.
     */
    private val checkedFriendsList = mutableListOf<Friend>()
    /**
     * Both disable lists hold imName values. Checked state, by contrast, is matched by id.
     */
    private val disableCheckedFriendImList = mutableListOf<String>()
    private val disableUncheckedFriendList = mutableListOf<String>()

    /**
     * -1 means no chat group was passed. Any other value switches the presenter to a group mode
     * and enlarges the page size.
     */
    private var groupId: Int = -1
    private var action: FriendSelectAction? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_select)
        // The guard avoids a second registration, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        groupId = intent.getIntExtra("CHATGROUP_ID", -1)
        val title = intent.getStringExtra("TITLE")
        tvTitle.text = title
        action = intent.getParcelableExtra("ACTION")
        isFloat = intent.getBooleanExtra("KEY_FLOAT_WINDOW", false)
        action?.doOnCreate(this)
        // Only a real group id is forwarded to the presenter.
        if (groupId != -1) {
            mPresenter.setModelAllFriendsGroup(groupId)
        }

        friendsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvFriendsList.layoutManager = friendsLayoutManager
        rvFriendsList.adapter = friendsAdapter
        // The scroll-change listener exists only from API 23. On older versions the divider keeps
        // whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rvFriendsList.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                override fun onScrollChange(
                    v: View?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // The divider shows only while the list can still scroll up, that is, when it
                    // is not at the top.
                    if (rvFriendsList.canScrollVertically(-1)) {
                        vSearchDivider.visibility = View.VISIBLE
                    } else {
                        vSearchDivider.visibility = View.GONE
                    }
                }

            })
        }
        rvSearchResult.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvSearchResult.adapter = searchResultAdapter

        rvSearchBar.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvSearchBar.adapter = searchBarAdapter
        searchBarAdapter.onKeywordsChanged = this::onKeywordsChanged

        RecyclerViewClickHelper(context, rvSearchBar, 0, object : RecyclerViewClickHelper.OnRecyclerViewItemClicked {
            override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
                // Taps on a checked chip remove that pick. Any later position opens the search
                // panel instead. For example, with 2 checked friends, tapping position 2 opens the
                // panel.
                if (position < checkedFriendsList.size) {
                    checkedFriendsList.removeAt(position)
                    updateSearchBar()
                    updateView()
                    val itemCount = checkedFriendsList.size
                    // Position itemCount lies one past the last chip, which keeps the bar's tail
                    // in view.
                    rvSearchBar.scrollToPosition(itemCount)
                } else {
                    llSearchResult.visibility = View.VISIBLE
                }
            }
        })

        RecyclerViewClickHelper(context, rvFriendsList, 0, object : RecyclerViewClickHelper.OnRecyclerViewItemClicked {
            override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
                // Ignores stale positions that reach past the current data.
                if (position >= friendsList.size) {
                    return
                }
                val friend = friendsList[position]
                // When the adapter hides the user, the logged-in user's own row, matched by the
                // token's id, cannot be toggled.
                if (friendsAdapter.ignoreSelf && friend.id == ApiManager.token?.additionalInformation?.id) {
                    return
                }
                // Rows marked major or group are not toggleable, and neither is a friend on a
                // disable list. A null flag counts as not set.
                if (friend.major != true && friend.group != true && isEnable(friend)) {
                    if (isChecked(friend)) {
                        checkedFriendsList.remove(friend)
                    } else {
                        checkedFriendsList.add(friend)
                    }
                    updateSearchBar()
                    updateView()
                    val itemCount = checkedFriendsList.size
                    rvSearchBar.scrollToPosition(itemCount)
                }
            }
        })

        RecyclerViewClickHelper(context, rvSearchResult, 0, object : RecyclerViewClickHelper.OnRecyclerViewItemClicked {
            override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
                if (position >= searchedFriendsList.size) {
                    return
                }
                val friend = searchedFriendsList[position]
                if (friendsAdapter.ignoreSelf && friend.id == ApiManager.token?.additionalInformation?.id) {
                    return
                }
                if (friend.major != true && friend.group != true && isEnable(friend)) {
                    if (isChecked(friend)) {
                        checkedFriendsList.remove(friend)
                    } else {
                        checkedFriendsList.add(friend)
                    }
                    updateSearchBar()
                    updateView()
                    val itemCount = checkedFriendsList.size
                    rvSearchBar.scrollToPosition(itemCount)
                }
            }
        })

        // Jumps the main list to the letter picked on the side index.
        alphaBetaView.setListener(object : AlphaBetaView.IAlphaChangedListener {
            override fun onAlphaChanged(allCount: Int, alpha: String) {
                onAlphaBetaChanged(alpha)
            }
        })

        val listener = FriendsPushListener()
        // The preload helper calls prePushRefreshed, which fetches the next page without waiting
        // for a footer pull.
        pushHelper = PushToRefreshHelper(pvFriendsList, true, true, listener)
        PrePushLoadHelper(rvFriendsList, listener::prePushRefreshed)

        searchedPushHelper = PushToRefreshHelper(pvSearchResult, true, true, SearchedPushListener())
    }

    /**
     * Back first closes an open search panel and only leaves the screen when none is open.
     */
    override fun onBackPressed() {
        if (llSearchResult.visibility == View.VISIBLE) {
            onSearchResultPanClicked()
            return
        }
        super.onBackPressed()
    }

    /**
     * Reloads page 1 every time the screen becomes visible again. onFriendsLoad clears the list
     * for page 1.
     */
    override fun onStart() {
        super.onStart()
        loadFriends(1, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Drops any pending debounced search so it cannot fire after destroy.
        handler.removeMessages(MSG_START_SEARCH)
        action?.doOnDestroy(this)
    }

    override fun onPause() {
        super.onPause()
        // In float mode, every pause brings ConferenceActivity to the front as a new task.
        if (isFloat!!) {
            val intent = Intent(this, ConferenceActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    @OnClick(R.id.action_back)
    fun onBackClicked() {
        if (llSearchResult.visibility == View.VISIBLE) {
            onSearchResultPanClicked()
            return
        }
        finish()
    }

    @OnClick(R.id.vCloseSearchResult)
    fun onSearchResultPanClicked() {
        llSearchResult.visibility = View.GONE
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    @OnClick(R.id.btFinish)
    fun onFinishClicked() {
        // When the title is the fixed group-chat title, a single pick is refused with a toast, so
        // a group chat needs at least two people.
        if (checkedFriendsList.size == 1 && "发起群聊" == tvTitle.text.toString()) {
            ToastUtils.showToast("群聊至少两个人")
            return
        }
        // The fast-click guard keeps the action from running twice on a double tap.
        if (ClickUtil.isFastClick()) {
            return
        }
        action?.doAction(this, checkedFriendsList, this::onActionSuccessResponse)
    }

    fun onAlphaBetaChanged(alpha: String) {
        // Throws on an empty string, because the first character is always read.
        val ch = alpha.get(0)
        // '↑' jumps to the top. Any other letter finds the first friend whose index letter is that
        // letter or later. '#' instead matches only friends whose index letter is '#'. For
        // example, with pinyin names "bob" and "Cat" and the letter 'C', 'B' fails and 'C'
        // matches, so the index is 1.
        val index = if (ch != '↑') {
            friendsList.indexOfFirst {
                // Index letter of the friend: first letter of the pinyin name, '#' otherwise
                val pyName = it.pyName
                val c = if (!TextUtils.isEmpty(pyName)) {
                    Character.toUpperCase(pyName!![0]).let { upper ->
                        if (Character.isLetter(upper)) {
                            upper
                        } else {
                            '#'
                        }
                    }
                } else {
                    '#'
                }
                if (ch == '#') {
                    c == ch
                } else {
                    c >= ch
                }
            }
        } else {
            0
        }
        // Offsetting by the search bar's height places the target row just below the bar rather
        // than under it.
        val picking = rvSearchBar.measuredHeight
        friendsLayoutManager.scrollToPositionWithOffset(index, picking)
    }

    /**
     * Closes the progress dialog and the screen whatever isSuccess holds.
     */
    fun onActionSuccessResponse(isSuccess: Boolean) {
        MProgressDialog.dismissProgress()
        finish()
    }

    fun onKeywordsChanged() {
        searchFriends(1, true)
    }

    /**
     * Page 1 replaces the list. On later pages, any existing row with the same id as an incoming
     * record is removed before the page is appended. For example, [a,b,c] plus records [b,d]
     * becomes [a,c,b,d].
     */
    override fun onFriendsLoad(page: Page<Friend>) {
        pushHelper.release()
        if (page.current == 1) {
            friendsList.clear()
        }
        val records = page.records!!
        // Walking backwards keeps removeAt from shifting indices that are still to be visited.
        for (index in friendsList.size - 1 downTo 0) {
            val friend = friendsList[index]
            for (newFriend in records) {
                if (newFriend.id == friend.id) {
                    friendsList.removeAt(index)
                }
            }
        }
        friendsList.addAll(records)
        friendsCurrentPage = page.current!!
        friendsTotalPages = page.pages!!
        updateView()
    }

    override fun onFriendsLoadFailed(msg: String?) {
        ToastUtils.showToast("数据加载失败")
        pushHelper.release()
    }

    /**
     * Unlike the main list, clearing follows the flag set by the handler, and incoming rows are
     * appended without removing duplicates.
     */
    override fun onFriendsSearched(page: Page<Friend>) {
        searchedPushHelper.release()
        if (searchedFriendsClearList) {
            searchedFriendsList.clear()
        }
        searchedFriendsList.addAll(page.records!!)
        searchedFriendsCurrentPage = page.current!!
        searchedFriendsTotalPages = page.pages!!
        updateView()
    }

    override fun onFriendsSearchedFailed(msg: String?) {
        ToastUtils.showToast("搜索失败 $msg")
        searchedPushHelper.release()
    }

    /**
     * Matches by id, so a different Friend instance with the same id still counts as checked.
     */
    fun isChecked(friend: Friend): Boolean {
        val find = checkedFriendsList.find {
            friend.id == it.id
        }
        return find != null
    }

    /**
     * A friend is enabled only when its imName is on neither disable list.
     */
    fun isEnable(friend: Friend): Boolean {
        val enable = null == disableCheckedFriendImList.find {
            it == friend.imName
        }
        if (!enable) {
            return false
        }
        return null == disableUncheckedFriendList.find {
            it == friend.imName
        }
    }

    inner class FriendsPushListener : PushToRefreshHelper.IListener {
        override fun onHeadRefreshed() {
            loadFriends(1, true)
        }

        override fun onFootRefreshed() {
            // At the last page, the footer pull just shows a toast and releases the helper so its
            // spinner stops.
            if (friendsCurrentPage >= friendsTotalPages) {
                ToastUtils.showToast("已经滑动到底部")
                pushHelper.release()
                return
            }
            prePushRefreshed()
        }

        /**
         * Silent version used for preloading. It does nothing once the last page is loaded.
         */
        fun prePushRefreshed() {
            if (friendsCurrentPage >= friendsTotalPages) {
                return
            }
            loadFriends(friendsCurrentPage + 1, false)
        }
    }

    /**
     * With a group id the page size is 300, otherwise 30.
     */
    fun loadFriends(pageNum: Int, clearList: Boolean) {
        friendsClearList = clearList
        if (groupId != -1) {
            mPresenter.loadFriends(pageNum, 300)
        }else{
            mPresenter.loadFriends(pageNum, 30)
        }

    }

    inner class SearchedPushListener : PushToRefreshHelper.IListener {
        override fun onHeadRefreshed() {
            searchFriends(1, true)
        }

        override fun onFootRefreshed() {
            if (searchedFriendsCurrentPage >= searchedFriendsTotalPages) {
                ToastUtils.showToast("已经滑动到底部")
                searchedPushHelper.release()
                return
            }
            searchFriends(searchedFriendsCurrentPage + 1, false)
        }
    }

    /**
     * Each call cancels the pending one, so rapid calls within 100 ms send a single request with
     * the last page number and clear flag.
     */
    fun searchFriends(pageNum: Int, clearList: Boolean) {
        handler.removeMessages(MSG_START_SEARCH)
        val msg = handler.obtainMessage(MSG_START_SEARCH)
        msg.arg1 = pageNum
        msg.arg2 = if (clearList) {
            1
        } else {
            0
        }
        handler.sendMessageDelayed(msg, 100)
    }

    fun updateSearchBar() {
        searchBarAdapter.checkedFriendsList = checkedFriendsList
    }

    /**
     * Must run after any change to the lists, because the adapters and the button only see the
     * data set here. For example, 3 checked friends give the label "完成(3)" and an enabled button,
     * while 0 gives "完成" and a disabled button.
     */
    fun updateView() {
        friendsAdapter.disableCheckedFriend = disableCheckedFriendImList
        friendsAdapter.disableUncheckedFriend = disableUncheckedFriendList
        friendsAdapter.setData(friendsList, checkedFriendsList)

        searchResultAdapter.disableCheckedFriend = disableCheckedFriendImList
        searchResultAdapter.disableUncheckedFriend = disableUncheckedFriendList
        searchResultAdapter.setData(searchedFriendsList, checkedFriendsList)

        val count = checkedFriendsList.size
        if (count > 0) {
            val action = "完成($count)"
            btFinish.text = action
            btFinish.isEnabled = true
        } else {
            btFinish.text = "完成"
            btFinish.isEnabled = false
        }
        // The close area shows only while the search result list is empty.
        if (searchedFriendsList.size == 0) {
            vCloseSearchResult.visibility = View.VISIBLE
        } else {
            vCloseSearchResult.visibility = View.GONE
        }
    }

    /**
     * Replaces both disable lists, and null empties a list. Adapters receive the new lists only at
     * the next updateView.
     */
    fun setDisabledImNameList(disabledCheckedFriendsList: List<String>?, disabledUncheckedFriendsList: List<String>?) {
        disableCheckedFriendImList.clear()
        disabledCheckedFriendsList?.let { list -> disableCheckedFriendImList.addAll(list) }
        disableUncheckedFriendList.clear()
        disabledUncheckedFriendsList?.let { list -> disableUncheckedFriendList.addAll(list) }
    }

    /**
     * Delivered on the main thread. The event closes this screen only when it was opened in float
     * mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notice(floatCloseEvent: FloatCloseEvent) {
        if (isFloat != null && isFloat!!) {
            finish()
        }
    }
}
