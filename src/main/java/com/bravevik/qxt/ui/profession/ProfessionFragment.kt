/*
 * Shows two linked lists for the chosen company: its professions and, under the selected
 * profession, its consultants, with pull-down and pull-up paging. A sticky CompanyEvent starts
 * each load: switchCompany clears the lists, reads cached professions from the DAO and asks the
 * presenter for the server list. onProfessionsLoad then selects the first profession and requests
 * page 1 of its people. Cached rows are shown first, and server answers replace them. servedId and
 * peopleServedId record which company and profession the server has answered, so late cache reads
 * are dropped, while isClear and pageNum decide whether a result replaces or extends friendList.
 */
package com.bravevik.qxt.ui.profession

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldatro.kotlindemo.adapter.BaseEasyAdapter
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.entity.HomeFriendEntity
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.beans.event.CompanyEvent
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.PushToRefreshView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import kotlinx.android.synthetic.main.fragment_profession.view.*
import kotlinx.android.synthetic.main.item_profession_type.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfessionFragment : MVPBaseFragment<ProfessionConstract.View, ProfessionPresenter>(), ProfessionConstract.View, PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked , ConsultationListAdapter.IchildClick{

    /**
     * Assigned in setAdapter; switchCompany calls notifyDataSetChanged on it, so setAdapter must
     * run before the EventBus registration.
     */
    lateinit var friendAdapter: ConsultationListAdapter
    var adapter:BaseEasyAdapter<Profession> ?= null
    /**
     * The profession whose people are awaited; onFriendLoad drops server results whose first
     * friend carries a different professionId.
     */
    var professionId:Int? = null
    /**
     * Set only by switchCompany; cached and server profession lists for any other company are
     * ignored.
     */
    var companyId:Int = 0
    /**
     * The selected profession: its description becomes the header row, and both refresh callbacks
     * use its id, so they do nothing while it is null.
     */
    var itemBean: Profession? = null
    private var pushHelper: PushToRefreshHelper? = null
    /**
     * These lists back the adapters and are mutated in place, so replacing the references would
     * detach them from what is shown.
     */
    var professionList = ArrayList<Profession>()
    var friendList = ArrayList<Friend>()
    var headerList = ArrayList<String>()
    /**
     * isClear true makes the next friend result replace friendList, false appends it; for example,
     * a head refresh loads page 1 as a replacement, then a foot refresh asks for page 2 and
     * appends it.
     */
    var pageNum = 1
    var isClear = false
    val REQ_CODE_REFRESH_FRIEND_LIST = 0X1
    // The company whose professions, and the profession whose people, the server has answered.
    private var servedId: Int? = null
    private var peopleServedId: Int? = null
    /**
     * Holds the DAO subscriptions; onDestroyView clears them so no callback reaches a destroyed
     * view, and clear keeps the container usable for a recreated view.
     */
    private val cacheDisposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profession, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The guard prevents a second registration when this method runs again for a recreated
        // view; onDestroyView unregisters. The sticky CompanyEvent comes at once, so the adapters are set first.
        setAdapter()
        if(!EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().register(this) }
        // Registration may already have delivered the sticky event and set companyId; accept
        // filters this read against that value.
        CompanyModel.currentCompany?.id?.let { getCacheProfession() }
    }

    /**
     * The default argument uses !! on the current company id, so callers check it for null first;
     * the read runs on the IO scheduler and is delivered on the main thread.
     */
    fun getCacheProfession(companyId: Int = CompanyModel.currentCompany?.id!!){
        cacheDisposables.add(DaoManager.getInstance().professionDao().getProfessionList(companyId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<List<Profession>> {
            override fun accept(list: List<Profession>) {
                // A copy of a company no longer chosen, or one read after the server's professions, is dropped.
                if (companyId != this@ProfessionFragment.companyId || companyId == servedId) return
                // A non-empty cache fills the list at once and loads the cached people of its
                // first profession, the row the adapter highlights. An empty cache falls back to
                // the server.
                if (list.size > 0) {
                    professionList.clear()
                    professionList.addAll(list)
                    adapter?.notifyDataSetChanged()
                    getCacheFriend(list[0].id!!)
                } else {
                    CompanyModel.currentCompany?.run {
                        mPresenter.loadProfessionList(this.id!!, 1, 1000)
                    }
                }
            }
        }))
    }

    fun getCacheFriend(professionId:Int){
        cacheDisposables.add(DaoManager.getInstance().homeFriendDao().getFriendListByProfessionId(professionId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<List<HomeFriendEntity>> {
            override fun accept(list: List<HomeFriendEntity>) {
                // Once the server has answered for this profession, the cached copy would
                // overwrite newer rows.
                if (professionId == peopleServedId) return
                isClear = true
                pageNum = 1
                // isCache true skips the profession check in onFriendLoad and leaves
                // peopleServedId unset.
                onFriendLoad(HomeFriendEntity.convertHomeFriendList(list).toMutableList(),true)
            }
        }))

    }

    fun setAdapter(){
        // Holds at most the one highlighted row view, shared by every bind through the closure.
        var lastClickView = ArrayList<View>()
        var layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        var layoutManager2 = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().rvProfessionList.layoutManager = layoutManager
        requireView().rvConsultationList.layoutManager = layoutManager2
        adapter = BaseEasyAdapter<Profession>(R.layout.item_profession_type, professionList, init = { view, i ->
            view.tv_profession_name.text = i.major
            if(professionList[0].id == i.id){
                // The first profession's row is highlighted on bind and recorded, matching
                // itemBean being set to list[0] in onProfessionsLoad.
                lastClickView.clear()
                lastClickView.add(view)
                view.background = activity!!.resources.getDrawable(R.color.textGrayF5)
                view.tv_profession_name.setTextColor(activity!!.resources.getColor(R.color.textHomeTitle))
            }
            view.setOnClickListener {
                cancelAnimate()
                // professionId is set before the request so that onFriendLoad keeps only this
                // profession's answer; cached people show first, then page 1 of size 10 is
                // requested.
                itemBean = i
                headerList.clear()
                i.description?.let{ headerList.add(it) }
                isClear = true
                pageNum = 1
                professionId = i.id!!
                getCacheFriend(i.id!!)
                mPresenter.getFriendsListByProfessionId(i.id!!, pageNum, 10)
                view.background = activity!!.resources.getDrawable(R.color.textGrayF5)
                view.tv_profession_name.setTextColor(activity!!.resources.getColor(R.color.textHomeTitle))
                // The old row is only reset when a different row was tapped, so tapping the same
                // row keeps its highlight.
                if(lastClickView.size > 0 && lastClickView[0] != view){
                    lastClickView[0].background = activity!!.resources.getDrawable(R.color.white)
                    lastClickView[0].tv_profession_name?.setTextColor(activity!!.resources.getColor(R.color.textHomeGray))
                }
                lastClickView.clear()
                lastClickView.add(view)
            }
        })
        requireView().rvProfessionList.adapter = adapter
        friendAdapter = ConsultationListAdapter(activity!!, friendList, headerList)
        requireView().rvConsultationList.adapter = friendAdapter
        // This fragment is the listener, so pulls reach onHeadRefreshed and onFootRefreshed.
        pushHelper = PushToRefreshHelper(
            requireView().ptConsultation, true, true,
            this
        )
        //设置列表点击监听器
        RecyclerViewClickHelper(
            context!!, requireView().rvConsultationList, 0, this,
            null, true
        )
        friendAdapter.setClick(this)
    }

    /**
     *下拉刷新
     */
    override fun onHeadRefreshed() {
        isClear = true
        pageNum = 1
        // After a company switch itemBean is null until professions arrive, so a pull then sends
        // no request.
        itemBean?.id?.let {
            mPresenter.getFriendsListByProfessionId(itemBean?.id!!, pageNum, 10)
        }
        // release is called right after the request is sent, without waiting for onFriendLoad.
        pushHelper?.release()
    }

    /**
     * 上拉刷新
     */
    override fun onFootRefreshed() {
        isClear = false
        itemBean?.id?.let {
            // pageNum grows only when a profession is selected, for example from 1 to 2 for rows
            // 11 to 20.
            pageNum++
            mPresenter.getFriendsListByProfessionId(itemBean?.id!!, pageNum, 10)
        }
        pushHelper?.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cacheDisposables.clear()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Being sticky, the latest CompanyEvent is delivered again on each registration, on the main
     * thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun switchCompany(messageEvent: CompanyEvent) {
        // Old rows are cleared and redrawn at once, before the new company's data arrives.
        professionList.clear()
        friendList.clear()
        pageNum = 1
        itemBean = null
        friendAdapter.notifyDataSetChanged()
        adapter?.notifyDataSetChanged()
        // companyId is set before both loads so that their results pass the company filters.
        companyId = messageEvent.id!!
        CompanyModel.currentCompany?.id?.let { getCacheProfession(companyId) }
        mPresenter.loadProfessionList(messageEvent.id!!, 1, 1000)
        Log.e("switchCompany", "------------------------------")
    }

    override fun onFriendLoad(list: MutableList<Friend>, isCache:Boolean?) {
        // A null isCache counts as a server result.
        if (isCache != true){
            // Drop responses that belong to a profession other than the selected one
            list.firstOrNull()?.professionId?.let {
                // With professionId still null, or an empty list, the result is accepted without a
                // check.
                val id = it.toInt()
                professionId?.let {
                    if (it != id) return
                }
            }
            // Marks the profession as served, so a later cached read for it returns early.
            peopleServedId = professionId
        }
        // isClear is not reset here, so every load replaces the list until onFootRefreshed sets it
        // to false.
        if (isClear){
            headerList.clear()
            itemBean?.description?.let{headerList.add(it)}
            friendList.clear()
        }
        friendList.addAll(list)
        // The empty-data view appears only when there are neither friends in the list nor a
        // header to show.
        if (friendList.isEmpty()) {
            if (headerList.isEmpty()) {
                requireView()!!.findViewById<PushToRefreshView>(R.id.ptConsultation).visibility = View.GONE
                requireView()!!.findViewById<LinearLayout>(R.id.llNullDataView).visibility = View.VISIBLE
                requireView()!!.findViewById<TextView>(R.id.tvNodata).text = "暂无咨询人员"
            } else {
                setViewAnimate()
            }
        } else {
            setViewAnimate()
        }
        friendAdapter.notifyDataSetChanged()
    }

    override fun addForrow(friend: Friend) {
    }

    override fun onApiException() {
    }

    override fun onProfessionLoadFailed(msg: String?) {
    }

    override fun onProfessionsLoad(list: MutableList<Profession>) {
        Log.i("onProfessionsLoad", "${list?.size}")
        // The answer for a company that is no longer chosen is dropped.
        if (list.firstOrNull()?.cId?.let { it != companyId } == true) return
        // An empty list has no first cId, so it is accepted for the current company and still
        // marks it as served.
        servedId = companyId
        professionList.clear()
        professionList.addAll(list)
        adapter?.notifyDataSetChanged()
        // A non-empty list shows both panes and selects its first profession, as the adapter's
        // highlight expects.
        if (list.size>0){
            requireView().ptProfession.visibility = View.VISIBLE
            requireView().ptConsultation.visibility = View.VISIBLE
            requireView().llNullDataView.visibility = View.GONE
            itemBean = list[0]
            professionId = itemBean?.id!!
            // Page 1 of the selected profession replaces the people shown, even when two loads overlap.
            isClear = true
            mPresenter.getFriendsListByProfessionId(itemBean?.id!!, pageNum, 10)
        }else{
            // With no professions, both lists are hidden and the empty view shows its message.
            requireView().ptProfession.visibility = View.GONE
            requireView().ptConsultation.visibility = View.GONE
            requireView().llNullDataView.visibility = View.VISIBLE
            requireView().tvNodata.text = "暂无咨询专业"
        }
    }



    override fun onItemClicked(
        itemView: View,
        position: Int,
        x: Int,
        y: Int,
        parent: RecyclerView
    ) {
        // Rapid repeat taps are ignored.
        if (ClickUtil.isFastClick()) {
            return
        }
        var intent = Intent(activity, FriendsDetailsActivity::class.java)

        // With a header, adapter position 0 is the description row and friend indexes shift by
        // one; for example, position 3 opens friendList[2].
        if (position==0&&headerList.size>0){
            return
        }
        if (headerList.size>0){
            intent.putExtra("FRIEND_USERID", friendList[position-1].id as Serializable)
        }else{
            intent.putExtra("FRIEND_USERID", friendList[position].id as Serializable)
        }
        // Opens the details screen with REQ_CODE_REFRESH_FRIEND_LIST as the request code.
        startActivityForResult(intent,REQ_CODE_REFRESH_FRIEND_LIST)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    fun setViewAnimate(){
        // Hides the empty-data view and shows the consultant list.
        if (requireView().findViewById<LinearLayout>(R.id.llNullDataView)!=null){
            requireView().findViewById<LinearLayout>(R.id.llNullDataView).visibility = View.GONE

        }
        requireView().findViewById<PushToRefreshView>(R.id.ptConsultation).visibility = View.VISIBLE

    }


    fun cancelAnimate(){
        // Stops any running animation on the consultant list before another profession is loaded.
        requireView().findViewById<PushToRefreshView>(R.id.ptConsultation).animate().cancel()
    }

}
