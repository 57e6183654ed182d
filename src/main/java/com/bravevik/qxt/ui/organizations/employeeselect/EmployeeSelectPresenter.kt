/*
 * Starts local friend loads and keyword searches through a UserModel and turns that model's events
 * into view callbacks. Each new request first releases the subscriber of the previous request of
 * the same kind. Results arrive later through handleEvent, which dispatches by subType, and thrown
 * errors arrive through handleError.
 */
package com.bravevik.qxt.ui.organizations.employeeselect

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ApiSubscriber
import com.bravevik.qxt.models.DaoSubscriber
import com.bravevik.qxt.models.UserModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

/**
 * @desc 选择好友类
 */
class EmployeeSelectPresenter : BasePresenterImpl<EmployeeSelectConstract.View>(),
    EmployeeSelectConstract.Presenter {

    private val userModel: UserModel = UserModel()
    /**
     * Kept so the next request of the same kind can release it before replacing it.
     */
    private var daoSubscriber: DaoSubscriber<*>? = null
    private var apiSubscriber: ApiSubscriber<*>? = null

    override fun loadFriends(pageNum: Int, pageSize: Int) {
        userModel.release(daoSubscriber)
        daoSubscriber = userModel.getFriendsFromLocal(pageNum, pageSize)
    }

    override fun searchFriends(keywords: String, pageNum: Int, pageSize: Int) {
        userModel.release(apiSubscriber)
        apiSubscriber = userModel.searchFriends(keywords, pageNum, pageSize)
    }

    /**
     * Releases only the search subscriber; a pending local load is left running.
     */
    override fun releaseSearch() {
        userModel.release(apiSubscriber)
    }

    override fun handleEvent(event: Event) {
        // Events from any other model instance are ignored.
        if (event.from == userModel) {
            if (event.subType == UserModel.SubType.TYPE_GET_FRIENDS_FROM_LOCAL) {
                handleLoadFriendsEvent(event)
            } else if (event.subType == UserModel.SubType.TYPE_SEARCH_FRIENDS) {
                handleSearchFriendsEvent(event)
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        // Every thrown error is reported the same way, whichever request raised it.
        mView?.onApiException()
    }

    fun handleLoadFriendsEvent(event: Event) {
        // If the content is not a Page, nothing reaches the view; the element type is not checked
        // at runtime.
        val page = event.content as? Page<Friend>
        page?.let {
            mView?.onLoadFriendsSuccess(it)
        }
    }

    fun handleSearchFriendsEvent(event: Event) {
        val response = event.content as? ApiResponse<Page<Friend>>
        response?.let {
            // Any code other than 200 counts as failure; for example, 500 sends the server's msg
            // to onSearchFriendsFailed.
            if (it.code != 200) {
                mView?.onSearchFriendsFailed(response.msg)
            } else {
                mView?.onSearchFriendsSuccess(response.data)
            }
        }
    }
}
