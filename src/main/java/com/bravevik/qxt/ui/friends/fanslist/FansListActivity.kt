/*
 * Shows a paged list of fans loaded through the presenter, 20 per request. Pulling the head
 * reloads page 1, while pulling the footer or scrolling near the end loads the next page until
 * currentPage reaches totalPage. doLoadFansList stores in clearList whether the coming result
 * replaces or extends the list. onFansListLoadSuccess reads that flag, updates the page counters
 * and the adapter, and records the last read time. Tapping a fan opens its details, and some
 * result codes from that screen close this one too.
 */
package com.bravevik.qxt.ui.friends.fanslist

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.event.NoticeEvent
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.NewMessageUtils
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_fans_list.*

import org.greenrobot.eventbus.EventBus

class FansListActivity : MVPBaseActivity<FansListConstract.View, FansListPresenter>(),
    FansListConstract.View, PushToRefreshHelper.IListener,
    RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    /**
     * This is the backing list handed to the adapter. Click positions index straight into it, so
     * its order must match what is shown.
     */
    private val friendsList = ArrayList<Friend>()
    lateinit var pushHelper: PushToRefreshHelper
    lateinit var fansListAdapter: FansListAdapter

    /**
     * This is the last page number reported by a successful load, and it is 0 before any load.
     */
    var currentPage = 0
    var totalPage = 1

    /**
     * doLoadFansList sets this, and the next success callback reads it. If a second request starts
     * before the first returns, the later value decides for both.
     */
    var clearList = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fans_list)
        pushHelper = PushToRefreshHelper(pvFans, true, true, this)
        fansListAdapter = FansListAdapter(getContext())
        // Starts the next-page load as the list nears its end, before the user pulls the footer.
        PrePushLoadHelper(rvFans) {
            preLoadFoot()
        }
        RecyclerViewClickHelper(baseContext, rvFans, 0, this)

        rvFans.layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        rvFans.adapter = fansListAdapter

        // The new-follower notice is cleared once the fans list is opened
        PreferencesUtil(this).saveValue("notice_new_follow", false)
        EventBus.getDefault().post(NoticeEvent())
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so returning from the details screen reloads page 1 and
        // replaces the list.
        doLoadFansList(1, true)
        fansListAdapter.lastReadTime = NewMessageUtils.getLastReadTime("FANS_LIST", getContext())
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @OnClick(R.id.ivBack)
    fun onBackClicked(){
        finish()
    }

    override fun onHeadRefreshed() {
        doLoadFansList(1, true)
    }

    override fun onFootRefreshed() {
        // On the last page, the footer spinner is released with a toast instead of requesting
        // more.
        if (currentPage == totalPage){
            ToastUtils.showToast("已经滑动到底部")
            pushHelper.release()

        }else{
            preLoadFoot()
        }
    }

    /**
     * For example, with currentPage 2 and totalPage 5, this requests page 3 with clearList false,
     * so its records are appended.
     */
    fun preLoadFoot() {
        if (currentPage == totalPage){
            return
        }else{
            doLoadFansList(currentPage + 1, false)
        }
    }

    override fun onFansListLoadSuccess(page: Page<Friend>) {
        pushHelper.release()

        if (clearList) {
            friendsList.clear()
        }

        // current, pages and records are force-unwrapped, so a page missing any of them throws
        // here.
        currentPage = page.current!!
        totalPage = page.pages!!
        // A page count below 1 is clamped to 1. For example, pages = -1 becomes 1, so after page
        // 1 loads no further page is requested.
        if (totalPage < 1){
            totalPage = 1
        }
        friendsList.addAll(page.records!!)
        fansListAdapter.data = friendsList
        // The first item's createTime becomes the last read time. The mark follows the top of the
        // whole accumulated list, not only the page just loaded.
        if (friendsList.size > 0){
            friendsList[0].createTime?.let {
                NewMessageUtils.updateLastReadTime("FANS_LIST", baseContext, it)
            }
        }
    }

    override fun onFansListLoadFailed(msg:String?) {
        pushHelper.release()
        ToastUtils.showToast("获取粉丝列表失败 $msg")
    }
    override fun onApiException() {
        pushHelper.release()
    }

    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        // Request code 0 is the only one started here, and onActivityResult does not check it.
        startActivityForResult(Intent(this, FriendsDetailsActivity::class.java).putExtra("FRIEND_USERID", friendsList[position].id), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Kotlin's infix and binds tighter than !=, so this tests the low bit of the result code.
        // RESULT_OK (-1) or 1 closes this screen, while RESULT_CANCELED (0) does not.
        if (resultCode and 1 != 0){
            finish()
        }
    }

    /**
     * The flag must be set before the request goes out, because the success callback reads it.
     */
    fun doLoadFansList(pageNum: Int, clearList:Boolean) {
        this.clearList = clearList
        mPresenter.loadFansList(pageNum, 20)
    }

}
