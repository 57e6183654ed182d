/*
 * Bridges the search screen to UserModel. Requests are started through the model, and their
 * outcomes arrive later as events via handleEvent. Events are routed by subtype, and the response
 * code decides between the View's success and failure callbacks. Only one search subscriber is
 * kept, and it is released before each new search.
 */
package com.bravevik.qxt.ui.friends.friendsearch

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ApiSubscriber
import com.bravevik.qxt.models.UserModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class FriendSearchPresenter: BasePresenterImpl<FriendSearchConstract.View>(),
        FriendSearchConstract.Presenter {
    protected val userModel: UserModel = UserModel()
    protected var searchSubscriber: ApiSubscriber<*>? = null

    override fun searchUser(keywords: String, pageNum: Int, pageSize: Int) {
        // Releases the previous search subscriber through the model before starting a new one.
        cancelSearch()

        searchSubscriber = userModel.searchUsers(keywords, pageNum, pageSize)
    }

    override fun cancelSearch() {
        if (searchSubscriber != null) {
            userModel.release(searchSubscriber!!)
        }
    }

    override fun followToUser(friend: Friend) {
        userModel.addFollowTo(friend)
    }

    override fun handleEvent(event: Event) {
        // Events of any other subtype are ignored.
        if (event.subType == UserModel.SubType.TYPE_SEARCH_USERS) {
            handleSearchFriendEvent(event)
        } else if (event.subType == UserModel.SubType.TYPE_ADD_FOLLOW_TO_USER) {
            handleFollowFriendEvent(event)
        }
    }

    override fun handleError(throwable: Throwable) {
        // Every thrown error is reported the same way, whichever request failed.
        mView?.onApiException()
    }

    private fun handleSearchFriendEvent(event: Event) {
        // If the content is not an ApiResponse, the event is dropped without any callback.
        val response: ApiResponse<Page<Friend>>? = event.content as? ApiResponse<Page<Friend>>
        response?.let {
            // Only code 200 counts as success, and any other code passes the server message to the
            // View.
            if (it.code != 200) {
                mView?.onSearchFailed(it.msg)
            } else {
                val result: Page<Friend> = it.data as Page<Friend>
                mView?.onSearchSuccess(result)
            }
        }
    }

    private fun handleFollowFriendEvent(event: Event) {
        val response: ApiResponse<Int>? = event.content as? ApiResponse<Int>
        response?.let {
            if (it.code != 200) {
                mView?.onFollowToFailed(it.msg)
            } else {
                // The response data is the followed user's id, which the View uses to mark
                // matching entries.
                mView?.onFollowToSuccess(it.data!!)
            }
        }
    }
}
