/*
 * Shows one company's posts in a paged list with pull-to-refresh, and in edit mode lets the user
 * add, delete, like and unlike them. onCreate reads the company id, name and edit flag from the
 * intent, builds the adapter over dynamicInfoList and asks TrendsModel for page 1. Results arrive
 * as bus events on the main thread, and handleEvent sorts them by source and sub type. Refresh
 * callbacks reset or advance currentPage before requesting again, and a returned add result
 * triggers a head refresh.
 */
package com.bravevik.qxt.ui.mine.companymanager

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.TrendsModel
import com.bravevik.qxt.ui.dynamic.DynamicAdapter
import com.bravevik.qxt.ui.dynamic.SpacesItemDecoration
import com.bravevik.qxt.ui.dynamic.addTrends.AddDynamicActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.DensityUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.StatusBarUtils
import com.bravevik.qxt.utils.showToast
import com.bravevik.qxt.view.PushToRefreshHelper
import kotlinx.android.synthetic.main.activity_dynamic_manager.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicManagerActiivity : AppCompatActivity(), PushToRefreshHelper.IListener,DynamicAdapter.OnItemClickListener,
    EventReceiver{
    /**
     * Page number sent with every request; head refresh resets it to 1 and foot refresh increments
     * it first, so from page 2 the next request asks for page 3.
     */
    var  currentPage:Int =1;
    var  isEdit:Boolean = false;

    private var pushHelper: PushToRefreshHelper? = null
    lateinit var trendsModel: TrendsModel
    var id:Int? = null;
    var companyName:String? = null;
    /**
     * Backs the adapter built in onCreate; pages are appended here and head refresh clears it,
     * each followed by notifyDataSetChanged.
     */
    var dynamicInfoList: ArrayList<Trends> = ArrayList()
    /**
     * TYPE_RESULT_ADD is matched against resultCode in onActivityResult; TYPE_REQUEST is the
     * request code used to open the add screen.
     */
    var TYPE_RESULT_ADD = 0x30
    var TYPE_REQUEST = 0x20
    var dynamicAdapter: DynamicAdapter? = null;

    var viewUnbinder: Unbinder? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setDarkFontStatusBar(this)
        setContentView(R.layout.activity_dynamic_manager)
        // Registered before the page-1 request at the end of onCreate, and unregistered in
        // onDestroy.
        EventManager.eventBus.register(this)
        viewUnbinder =  ButterKnife.bind(this);
        // The id defaults to 0 when the extra is absent, so the later id!! calls never see null.
        id = intent.getIntExtra("COMPANY_ID",0);
        companyName = intent.getStringExtra("COMPANY_NAME");
        isEdit = intent.getBooleanExtra("is_edit",false);
        if (isEdit){
            tv_title.text = "动态管理";
            iv_more.setImageDrawable(resources.getDrawable(R.drawable.ic_edit_blue));
        }else{
            tv_title.text = "企业动态";
            iv_more.setImageDrawable(null);
        }
        trendsModel = TrendsModel()
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvDynamicList.layoutManager = manager
        rvDynamicList.addItemDecoration(
             SpacesItemDecoration(
                 DensityUtil.dp2px(this, 8f)
            )
        )
        dynamicAdapter = DynamicAdapter(this, dynamicInfoList,isEdit)
        rvDynamicList.adapter = dynamicAdapter
        pushHelper = PushToRefreshHelper(ptDynamic, true, true, this)
        dynamicAdapter!!.setOnItemClickListener(this)

        // Requests page 1 with 10 items; the last argument is 0 at every call site.
        trendsModel.getTrendsPages(currentPage,10,id!!,0);
    }

    @OnClick(R.id.back_btn)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.iv_more)
    fun click(){
        // Rapid repeat taps are ignored so the add screen is not opened twice.
        if(ClickUtil.isFastClick()){
            return;
        }
        var bundle = Bundle();
        bundle.putInt("isCompanyId", id!!)
        JumperUtils.jumpToForResult(this,AddDynamicActivity().javaClass,TYPE_REQUEST,bundle)
    }

    override fun onHeadRefreshed() {
        currentPage = 1;
        // Cleared before page 1 is fetched so the new records are not appended after the old ones.
        dynamicInfoList.clear()
        rvDynamicList.adapter?.notifyDataSetChanged()
        trendsModel.getTrendsPages(currentPage,10,id!!,0);
        // The refresh indicator is released as soon as the request is issued, not when the
        // response arrives.
        pushHelper?.release()
    }
    override fun onFootRefreshed() {
        currentPage++;
        trendsModel.getTrendsPages(currentPage,10,id!!,0);
        pushHelper?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewUnbinder?.unbind()
        trendsModel.releaseAll()
        EventManager.eventBus.unregister(this)
    }

    // EventBus finds only annotated methods declared in the class itself, not the interface's default
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun handleEvent(event: Event) {
        // Only events whose source is this activity's TrendsModel are handled; all others are
        // dropped.
        if(event.from != trendsModel){
            return
        }
        var response  = event.content as? ApiResponse<*>
        if(event.subType == TrendsModel.SubType.TYPE_GET_All_TRENDS){
            if(response !=null&&response.data !=null){
                // Records are appended to the list, and the company name is passed to the adapter
                // first; an empty response leaves the list unchanged.
                val records = (response.data as ListPages<Trends>).records
                if(records !=null){
                    dynamicAdapter?.setCompanyName(companyName);
                    dynamicInfoList.addAll(records)
                    rvDynamicList.adapter?.notifyDataSetChanged()
                }

            }

       }else if(event.subType == TrendsModel.SubType.TYPE_REMOVE_TRENDS){
            // Delete, like and unlike only show a toast based on code 200; the list is not
            // reloaded here.
            if(response!!.code   == 200){
                showToast("删除成功");
            }else{
                showToast("删除失败");
            }
        }else if(event.subType == TrendsModel.SubType.TYPE_LIKE){
            if(response!!.code   == 200){
                showToast("点赞成功");
            }else{
                showToast("点赞失败");
            }
        }else if(event.subType == TrendsModel.SubType.TYPE_UNLIKE){
            if(response!!.code   == 200){
                showToast("取消点赞成功");
            }else{
                showToast("取消点赞失败");
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        TODO("not implemented")
    }

    override fun onItemClick(v: View?, note: Any?, position: Int) {

    }

    override fun onDeleteClick(position: Int) {
        // The adapter position is passed to the model as is.
        trendsModel.removeTrends(position)
    }

    override fun onLike(position: Int, islike: Boolean) {
        if(islike){
            trendsModel.like(position)
        }else{
            trendsModel.unlike(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the add result code triggers a reload; the request code is not checked.
        if(resultCode == TYPE_RESULT_ADD){
            onHeadRefreshed()
        }

    }
}
