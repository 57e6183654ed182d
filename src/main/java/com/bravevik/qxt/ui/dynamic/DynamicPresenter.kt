/*
 * Passes trend paging and like requests to a TrendsModel and receives their results through
 * handleEvent, ignoring events from any other source. A page of trends is handed to the view along
 * with the page number from the response. Like and unlike results show a toast chosen by whether
 * the response code is 200.
 */
package com.bravevik.qxt.ui.dynamic

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.TrendsModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import com.bravevik.qxt.utils.ToastUtils

class DynamicPresenter:BasePresenterImpl<DynamicContract.View>(),DynamicContract.Presenter{

    protected val trendsModel = TrendsModel()

    override fun like(id: Int,islike:Boolean) {
        if(islike)
            trendsModel.like(id)
        else
            trendsModel.unlike(id)
    }

    override fun getTrendsPages(currentPage: Int, pageSize: Int,id:Int,type:Int) {
        trendsModel.getTrendsPages(currentPage, pageSize,id,type)
    }

    override fun handleEvent(event: Event) {
        if(event.from != trendsModel){
            return
        }
        if(event.subType == TrendsModel.SubType.TYPE_GET_All_TRENDS){
            // A wrong content type or missing records leaves the view untouched.
            val apiResponse = event.content as? ApiResponse<ListPages<Trends>>
            val trendsList = apiResponse?.data?.records
            if(trendsList != null)
                // The view uses this server-reported page, so page 1 replaces its rows and any
                // other page appends.
                mView?.getTrendsList(trendsList,(apiResponse!!.data as ListPages<Trends>).current!!)
        }else if(event.subType == TrendsModel.SubType.TYPE_LIKE){
            // Content that is not an ApiResponse throws a NullPointerException instead of showing
            // a toast.
            val apiResponse = event.content as? ApiResponse<Boolean> ?:
            throw NullPointerException()
            if(apiResponse.code == 200){
                ToastUtils.showToast("点赞成功")
            }else{
                ToastUtils.showToast("点赞失败")
            }
        }else if(event.subType == TrendsModel.SubType.TYPE_UNLIKE){
            val apiResponse = event.content as? ApiResponse<Boolean> ?:
                    throw NullPointerException()
            if(apiResponse.code == 200){
                ToastUtils.showToast("取消点赞成功")
            }else{
                ToastUtils.showToast("取消点赞失败")
            }
        }

    }

}
