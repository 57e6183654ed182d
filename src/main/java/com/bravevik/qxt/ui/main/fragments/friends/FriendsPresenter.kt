/*
 * Connects the friends screen to UserModel. loadFriends and loadMyFans start requests, and their
 * results come back as events that handleEvent routes by source and sub-type. A local friends page
 * goes to onLoadFriendsSuccess and a fans response goes to onFansLoad or onFansLoadFailed. Any
 * FriendsPullService event triggers reloadFriends, and errors reach onResponseException.
 */
package com.bravevik.qxt.ui.main.fragments.friends

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.caches.friends.FriendsPullService
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.DaoSubscriber
import com.bravevik.qxt.models.UserModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class FriendsPresenter : BasePresenterImpl<FriendsConstract.View>(), FriendsConstract.Presenter {

    protected val userModel: UserModel = UserModel()

    protected var subscriber: DaoSubscriber<*>? = null

    override fun loadFriends(pageNum: Int, pageSize: Int) {
        // The previous local load is handed to userModel.release before the new request replaces
        // it.
        if (subscriber != null) userModel.release(subscriber!!)
        subscriber = userModel.getFriendsFromLocal(pageNum, pageSize)
    }

    protected var fansLoadDisposable: Disposable? = null

    override fun loadMyFans() {
        userModel.release(fansLoadDisposable)
        fansLoadDisposable = userModel.getFansList(1, 1)
    }

    override fun handleEvent(event: Event) {
        // Events are routed by source: local friend pages and the fans list come from userModel,
        // and any FriendsPullService event triggers a full reload.
        when (event.from) {
            userModel -> when (event.subType) {
                UserModel.SubType.TYPE_GET_FRIENDS_FROM_LOCAL -> handleFriendsLoad(event)
                UserModel.SubType.TYPE_GET_FANS_LIST -> handleFansLoad(event)
            }
            is FriendsPullService -> {
                mView?.reloadFriends()
            }
        }
    }

    private fun handleFriendsLoad(event: Event) {
        // as? checks only that the content is a Page; any other content yields null, and the view
        // is not called.
        val page = event.content as? Page<Friend>
        if (page != null) {
            mView?.onLoadFriendsSuccess(page)
        }
    }

    private fun handleFansLoad(event: Event) {
        val response = event.content as? ApiResponse<Page<Friend>>
        if (response != null) {
            // Any code other than 200 counts as a failure; response.data is passed on unchanged.
            if (response.code != 200) {
                mView?.onFansLoadFailed()
            } else {
                mView?.onFansLoad(response.data)
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        mView?.onResponseException()
    }
}
