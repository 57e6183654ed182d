/*
 * Shows a pull-to-refresh list of system notices, requested from the presenter 20 at a time. Each
 * request stores in clearList whether it is a refresh. When the page arrives, that flag decides
 * whether the list is emptied before the new records are merged in. currentPage and totalPages are
 * taken from each returned page and decide whether a foot pull requests more. Every result
 * callback, success or failure, releases the pull helper.
 */
package com.bravevik.qxt.ui.notices.systemnoticefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.Unbinder

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.utils.NewMessageUtils
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.utils.addWithDuplicateRemoval
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.PushToRefreshView

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SystemNoticeFragment : MVPBaseFragment<SystemNoticeConstract.View, SystemNoticePresenter>(),
    SystemNoticeConstract.View, PushToRefreshHelper.IListener,
    RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    /**
     * The adapter is given this same list object in updateView, so it is cleared and refilled in
     * place.
     */
    private val systemNoticesList: MutableList<SystemNotice> = ArrayList()
    private lateinit var rootView: View
    private lateinit var unbinder: Unbinder
    private lateinit var pushHelper: PushToRefreshHelper
    /**
     * Stays 0 until a page arrives; with totalPages at 1, a foot pull before any load requests
     * page 1.
     */
    private var currentPage: Int = 0
    private var totalPages: Int = 1
    private lateinit var noticesAdapter: SystemNoticesAdapter
    /**
     * Holds the choice of the latest request only, read when its response arrives.
     */
    private var clearList: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_system_notice, container, false)
        unbinder = ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment is the listener, so head and foot pulls return to onHeadRefreshed and
        // onFootRefreshed.
        pushHelper = PushToRefreshHelper(requireView().findViewById<PushToRefreshView>(R.id.pvSystemNotices), true, true, this)
        requireView().findViewById<RecyclerView>(R.id.rvSystemNotices).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        noticesAdapter = SystemNoticesAdapter(context!!)
        requireView().findViewById<RecyclerView>(R.id.rvSystemNotices).adapter = noticesAdapter
        RecyclerViewClickHelper(context!!, requireView().findViewById(R.id.rvSystemNotices), 0, this)
    }

    override fun onStart() {
        super.onStart()
        // Every start reloads page 1 and replaces the list, then gives the adapter the stored
        // last-read time that rows are compared against.
        loadSystemNotices(1, true)
        noticesAdapter.newMessageTime = NewMessageUtils.getLastReadTime("SYSTEM_NOTICES", context!!)
    }

    override fun onHeadRefreshed() {
        loadSystemNotices(1, true)
    }

    override fun onFootRefreshed() {
        // Example: currentPage 3 and totalPages 3 shows the toast and sends no request; with
        // totalPages 5, page 4 is appended.
        if (currentPage >= totalPages) {
            ToastUtils.showToast("已经滑动到底部")
            pushHelper.release()
            return
        }
        loadSystemNotices(currentPage + 1, false)
    }

    override fun onSystemNoticesLoad(page: Page<SystemNotice>) {
        pushHelper.release()
        if (clearList) {
            systemNoticesList.clear()
        }
        // The page must carry current, pages and records; a null in any of them throws here.
        currentPage = page.current!!
        totalPages = page.pages!!
        // Notices with the same id replace the ones already listed
        systemNoticesList.addWithDuplicateRemoval(page.records!!) { p1, p2 ->
            p1.id == p2.id
        }
        updateView()
    }

    override fun onSystemNoticesLoadFailed(msg: String?) {
        pushHelper.release()
        // The list and page counters are left unchanged, so the next foot pull asks for the same
        // page again.
        ToastUtils.showToast("加载失败 $msg")
    }

    override fun onApiException() {
        pushHelper.release()
    }

    private fun loadSystemNotices(pageNum: Int, clearList: Boolean) {
        this.clearList = clearList
        mPresenter.loadSystemNotices(pageNum, 20)
    }

    private fun updateView() {
        // The adapter's setter calls notifyDataSetChanged, so all rows are redrawn.
        noticesAdapter.data = systemNoticesList
    }

    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {

    }
}
