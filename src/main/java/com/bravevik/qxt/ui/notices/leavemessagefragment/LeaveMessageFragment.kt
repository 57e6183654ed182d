/*
 * Shows a paged list of leave messages in a RecyclerView and opens a detail screen when a row is
 * tapped. On creation, the fragment builds the adapter, attaches a pull-to-refresh helper and asks
 * the presenter for page 1. The presenter later calls getList with the fetched records. A head
 * refresh resets to page 1 and replaces the list, while a foot refresh asks for the next page and
 * appends it. The tapped row's view and bean are remembered so that onActivityResult can update
 * that one row in place, while an "added" result reloads everything.
 */
package com.bravevik.qxt.ui.notices.leavemessagefragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.hyphenate.util.DateUtils
import com.eldatro.kotlindemo.adapter.BaseEasyAdapter
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.entity.LeaveMessage
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.ui.dynamic.SpacesItemDecoration
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.ui.notices.leavemesagedetails.LeaveMessageDetailsActivity
import com.bravevik.qxt.utils.Constants
import com.bravevik.qxt.utils.DensityUtil
import com.bravevik.qxt.view.PushToRefreshHelper

import java.util.Date

import org.greenrobot.eventbus.EventBus

class LeaveMessageFragment : MVPBaseFragment<LeaveMessageConstract.View, LeaveMessagePresenter>(), LeaveMessageConstract.View, PushToRefreshHelper.IListener {
    lateinit var bundle: Bundle

    var pushHelper: PushToRefreshHelper? = null
    /**
     * Backing list handed to the adapter; getList clears it or appends to it, then notifies the
     * adapter.
     */
    var leavelMessageList = ArrayList<LeaveMessage>()
    var adpater: BaseEasyAdapter<LeaveMessage>? = null
    /**
     * The view and bean of the most recent tap are kept so onActivityResult can rebind that row;
     * both stay null until a row is tapped.
     */
    var lastClickView: View? = null
    /**
     * When true, the next getList replaces the list instead of appending. It is set true for the
     * first load and for head refresh, and false for foot refresh.
     */
    var isClear = false
    /**
     * Page number of the last request, starting at 1. Foot refresh pre-increments it, so the first
     * foot refresh after a load asks for page 2.
     */
    var currentPage = 1
    var lastClickBean: LeaveMessage? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_leave_message, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments
        // The isRegistered check keeps a repeated call from registering twice; onDestroyView
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        setAdapter()
        // The fragment itself is the listener, so pull gestures arrive in onHeadRefreshed and
        // onFootRefreshed.
        pushHelper = PushToRefreshHelper(requireView().findViewById(R.id.ptLeave), true, true, this)
        // The initial load must replace the list, so isClear is set before the first request.
        isClear = true
        requireView().findViewById<ImageView>(R.id.ivSend).visibility=View.GONE
        getData(currentPage)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }


    var companyName: String? = null
    fun setAdapter() {
        val layoutManger = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvLeaveList).layoutManager = layoutManger
        adpater =
                BaseEasyAdapter(R.layout.item_leave_message, leavelMessageList) { vholder: View, item: LeaveMessage ->
                    bindAdapterView(vholder, item)
                    // A tap serialises the row's bean to JSON and starts the detail screen for a
                    // result under Constants.KEY_REQUEST.
                    vholder.setOnClickListener {
                        lastClickView = it
                        lastClickBean = item
                        val bundle = Bundle()
                        bundle.putString("leaveMessage", Gson().toJson(item))
                        // The company id is added only when cId is non-null.
                        item.cId?.also {
                            bundle.putInt("COMPANY_ID", it)
                        }
                        bundle.putString("COMPANY_NAME", companyName)
                        bundle.putBoolean("leave_message_apply_read_status", true)
                        val intent = Intent()
                        intent.putExtras(bundle)
                        intent.setClass(activity, LeaveMessageDetailsActivity().javaClass)
                        startActivityForResult(intent, Constants.KEY_REQUEST)
                        // The row is marked as read locally right after launch, and rebinding
                        // switches its reply label without waiting for any response.
                        lastClickBean?.replyReaded = true
                        bindAdapterView(vholder, item)
                    }
                }
        requireView().findViewById<RecyclerView>(R.id.rvLeaveList)
                .addItemDecoration(SpacesItemDecoration(DensityUtil.dp2px(activity!!, 5f)))
        requireView().findViewById<RecyclerView>(R.id.rvLeaveList).adapter = adpater
    }

    /**
     * Fills one row from a bean and can be called again on the same view: every branch sets both
     * reply labels, so a later call after a state change replaces the earlier display.
     */
    fun bindAdapterView(vholder: View, item: LeaveMessage) {
        

        item.majorName?.also {

            vholder.findViewById<TextView>(R.id.tvType).text = it
        }


        vholder.findViewById<TextView>(R.id.tvLeaveMessage).text = item.content

        // createBy must be non-null, otherwise the !! throws before the time and reply labels are
        // set.
        Avatar.with(this)
                .loadByUserId(item.createBy!!)
                .into(vholder.findViewById<TextView>(R.id.tvName))

        try {


            // createTime holds epoch milliseconds as text. A non-numeric value makes toLong throw
            // NumberFormatException, which is caught and printed, leaving the time label
            // unchanged.
            item.createTime?.also {
                it.toLong().apply {

                    vholder.findViewById<TextView>(R.id.tvLeaveMessageTime).text = DateUtils.getTimestampString(Date(this))
                }
            }

        } catch (e:Exception){
            e.printStackTrace()
        }

        item?.let { bean ->

            if (!TextUtils.isEmpty(item.majorName)) {
                vholder.findViewById<TextView>(R.id.tvType).visibility = View.VISIBLE
                vholder.findViewById<TextView>(R.id.tvType).text = item?.majorName
            } else {
                vholder.findViewById<TextView>(R.id.tvType).text = "暂无专业"
            }


            // Throws if reply is null. The two reply labels are only shown when reply is true;
            // otherwise both are hidden.
            if (bean.reply!!) {
                // When reply is true, replyReaded must also be non-null, or the !! throws.
                if (item?.replyReaded!!) {


                    vholder.findViewById<TextView>(R.id.tvRepliedNo).visibility = View.GONE
                    vholder.findViewById<TextView>(R.id.tvRepliedReaded).visibility = View.VISIBLE
                } else {
                    vholder.findViewById<TextView>(R.id.tvRepliedNo).visibility = View.VISIBLE
                    vholder.findViewById<TextView>(R.id.tvRepliedReaded).visibility = View.GONE
                }
            } else {
                vholder.findViewById<TextView>(R.id.tvRepliedNo).visibility = View.GONE
                vholder.findViewById<TextView>(R.id.tvRepliedReaded).visibility = View.GONE
            }


        }

    }

    fun getData(currentPage: Int) {
        requireView().findViewById<ImageView>(R.id.ivSend).visibility=View.GONE
        // Requests a page of 10. The id comes from the token's additional information, and a null
        // anywhere in that chain throws.
        mPresenter.getLeaveMessagePagesUser(ApiManager.token!!.additionalInformation!!.id!!, currentPage, 10)
    }

    /**
     * Called by the presenter with one page of records. After updating the list and notifying the
     * adapter, it releases the refresh helper.
     */
    override fun getList(list: MutableList<LeaveMessage>) {
        if (isClear) leavelMessageList.clear()
        leavelMessageList.addAll(list)
        adpater?.notifyDataSetChanged()
        pushHelper?.release()
    }

    /**
     * Resets paging to page 1 and flags the next result to replace the list. The current rows stay
     * visible until the response arrives.
     */
    override fun onHeadRefreshed() {
        currentPage = 1
        isClear = true
        adpater?.notifyDataSetChanged()
        getData(currentPage)
        pushHelper?.release()
    }

    /**
     * Flags appending and requests the following page. For example, with currentPage 3 the request
     * is for page 4 with the same page size of 10.
     */
    override fun onFootRefreshed() {
        isClear = false
        getData(++currentPage)
        pushHelper?.release()
    }


    /**
     * Only resultCode decides the branch. KEY_RESULT_UPDATE marks the last tapped bean as replied
     * and rebinds its view in place, doing nothing if no row was tapped yet. KEY_RESULT_ADD
     * reloads from page 1, and other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("onActivityResult", "requestCode=${requestCode}resultCode=${resultCode}")
        when (resultCode) {
            Constants.KEY_RESULT_UPDATE -> {

                lastClickView?.apply {

                    lastClickBean?.apply {
                        reply = true
                        bindAdapterView(lastClickView!!, lastClickBean!!)
                    }
                }

            }

            Constants.KEY_RESULT_ADD -> {
                onHeadRefreshed()
            }


        }
    }
}
