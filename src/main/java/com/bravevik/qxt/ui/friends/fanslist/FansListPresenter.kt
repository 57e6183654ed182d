/*
 * Loads pages of fans through UserModel and routes the results to the attached view. Each request
 * replaces the tracked subscriber. Results come back through handleEvent as ApiResponse content,
 * or through handleError, which tells the view without details.
 */
package com.bravevik.qxt.ui.friends.fanslist

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ApiSubscriber
import com.bravevik.qxt.models.UserModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import com.bravevik.qxt.beans.Friend

class FansListPresenter:BasePresenterImpl<FansListConstract.View>(),FansListConstract.Presenter {

    private val userModel = UserModel()
    private var apiSubscriber: ApiSubscriber<*>?=null

    override fun loadFansList(pageNum: Int, pageSize: Int) {
        // Any earlier subscriber goes to userModel.release before the new request is tracked.
        apiSubscriber?.let { userModel.release(it) }
        apiSubscriber = userModel.getFansList(pageNum, pageSize)
    }

    override fun handleEvent(event: Event) {
        val content = event.content
        // Events whose content is not an ApiResponse are ignored.
        if(content is ApiResponse<*>){
            val response = content
            // Any code other than 200 is a failure. mView may be null, and then the result is
            // dropped.
            if (response.code != 200){
                mView?.onFansListLoadFailed(response.msg)
            }else{
                mView?.onFansListLoadSuccess(response.data as Page<Friend>)
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        mView?.onApiException()
    }

}
