/*
 * Sends the employee search through ProfessionModel and turns the reply into view callbacks.
 * searchEmployees hands the previous request's disposable to the model's release before starting a
 * new one, so only the latest request is tracked. The reply comes back as an event in handleEvent,
 * which filters it by source model and subtype before handleSearchEmployee reads it. A code of 200
 * delivers the page, and any other code delivers the server message. Thrown errors reach the view
 * as onApiException, and every view call is skipped when mView is null.
 */
package com.bravevik.qxt.ui.organizations.employeesearch

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class EmployeeSearchPresenter : BasePresenterImpl<EmployeeSearchConstract.View>(), EmployeeSearchConstract.Presenter {

    // ##################### Model ################################################
    //各种数据请求的models
    private val professionModel = ProfessionModel()
    // ##################### Model ################################################

    // 异步方法控制
    private var disposable: Disposable? = null

    //#######################################################################################################
    // ############################# Presenter回调 ##########################################################

    //搜索员工
    override fun searchEmployees(companyId: Int, keywords: String?, pageNum: Int, pageSize: Int) {
        // Releases the earlier request first, so a fast change of page or keyword supersedes the
        // older search.
        professionModel.release(disposable)
        // A null keyword is sent as an empty string.
        disposable = professionModel.searchEmployees(keywords ?: "", pageNum, pageSize, companyId)
    }

    // ############################# Presenter回调 ##########################################################
    //#######################################################################################################

    //#######################################################################################################
    // ############################# Model 事件处理 #########################################################

    override fun handleEvent(event: Event) {
        when(event.from){
            //处理查询相关
            professionModel -> {
                // Other subtypes from this model are ignored.
                when(event.subType){
                    ProfessionModel.SubType.TYPE_SEARCH_EMPLOYEES -> handleSearchEmployee(event)
                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        mView?.onApiException()
    }

    // ############################# Model 事件处理 #########################################################
    //#######################################################################################################



    //#######################################################################################################
    // ############################# API 处理 ###############################################################

    //处理搜索结果
    private fun handleSearchEmployee(event: Event){
        (event.content as? ApiResponse<*>)?.let {
            // Any code other than 200 is a failure, and the server's msg is passed on as it is.
            if(it.code != 200){
                mView?.onEmployeesSearchFailed(it.msg)
            }else{
                //query每项数据
                mView?.onEmployeesSearch(it.data as Page<Friend>)
            }
        }
    }

    // ############################# API 处理 ###############################################################
    //#######################################################################################################
}
