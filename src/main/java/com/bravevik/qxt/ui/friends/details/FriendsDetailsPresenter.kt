/*
 * Drives the friend details screen. Each request method forwards to one of three models. Results
 * come back later through handleEvent, which routes them by sending model and subType to a
 * handler. That handler unpacks the ApiResponse and calls the view. A code of 200 counts as
 * success, while other codes reach the view's failure callbacks or a toast. Content that is null
 * or not an ApiResponse is ignored. Follow and unfollow share followSubscriber: before a new
 * request starts, the previous subscriber is handed to userModel.release.
 */
package com.bravevik.qxt.ui.friends.details

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.CompanyUserInfo
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ApiSubscriber
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.models.TrendsModel
import com.bravevik.qxt.models.UserModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import com.bravevik.qxt.utils.ToastUtils

class FriendsDetailsPresenter : BasePresenterImpl<FriendsDetailsContract.View>(), FriendsDetailsContract.Presenter {

    /**
     * Holds the subscriber from the latest addFollowTo or deleteFollowFrom call, and is null until
     * the first of them.
     */
    private var followSubscriber: ApiSubscriber<*>? = null
    private val userModel = UserModel()
    private val trendsModel = TrendsModel()
    private val companyModel = CompanyModel()

    override fun loadList(chatId: String) {

    }

    /**
     * Releases any pending follow subscriber before asking userModel for the user, but does not
     * replace the field. The details arrive later as a TYPE_GET_USER_DETAILS event, not as a
     * return value.
     */
    override fun loadFriendById(friendId: Int) {
        followSubscriber?.run{
            userModel.release(this)
        }
        userModel.getUserById(friendId)
    }

    override fun addFollowTo(friend: Friend) {
        followSubscriber?.run{
            userModel.release(this)
        }
        followSubscriber = userModel.addFollowTo(friend)
    }

    override fun deleteFollowFrom(friend: Friend) {
        followSubscriber?.run{
            userModel.release(this)
        }

        followSubscriber = userModel.deleteFollowFrom(friend)
    }

    override fun remarkFriend(friend: Friend, remark: String) {
        userModel.remarkFriend(friend, remark)
    }

    override fun getUserCompanyInfoPagesWithUId(uId: Int, currentPage: Int, pageSize: Int) {
        companyModel.getUserCompanyInfoPagesWithUId(uId, currentPage, pageSize)
    }

    /**
     * The sender is compared with == against this presenter's own model instances. Events from any
     * other model object match no branch and are dropped.
     */
    override fun handleEvent(event: Event) {
        when {
            event.from == userModel -> handleUserModelEvent(event)
            event.from == trendsModel -> {
                when (event.subType) {
                    TrendsModel.SubType.TYPE_GET_All_TRENDS -> {
                        handleTrendsLoadEvent(event)
                    }
                }
            }
            event.from == companyModel -> {
                if (event.subType == CompanyModel.SubType.GET_USER_COMPANYINFO_PAGES_WITH_UID) {
                    handleUserCompanyInfoPages(event)
                }
            }
        }

    }

    override fun getTrendsPages(currentPage: Int, pageSize: Int, id: Int, type: Int) {
        trendsModel.getTrendsPages(currentPage, pageSize, id, type)
    }

    /**
     * Subtypes not listed here are ignored.
     */
    fun handleUserModelEvent(event: Event) {
        when (event.subType) {
            UserModel.SubType.TYPE_GET_USER_DETAILS -> {
                handleUserLoadEvent(event)
            }
            UserModel.SubType.TYPE_ADD_FOLLOW_TO_USER -> {
                handleAddFollowEvent(event)
            }
            UserModel.SubType.TYPE_DELETE_FOLLOW_FROM_USER -> {
                handleDeleteFollowEvent(event)
            }
            UserModel.SubType.TYPE_REMARK_FRIEND -> {
                handleRemarkFriendEvent(event)
            }
        }
    }

    fun handleUserCompanyInfoPages(event: Event) {
        val response = event.content as? ApiResponse<*>
        val code = response?.code
        // Any code other than 200 or -1, including a null response, does nothing.
        when (code) {
            200 -> {
                // Only the first record's companyName goes to the view, and only when the page has
                // at least one record. A null or empty page is silent. A null companyName throws
                // at the force-unwrap.
                val listPages: ListPages<CompanyUserInfo>? = response!!.data as ListPages<CompanyUserInfo>?
                if (listPages != null && listPages.records != null && listPages.records!!.size>0) {
                    mView?.getCompnayByUidSuccess(listPages.records!!.get(0).companyName!!)
                }
            }
            -1 -> ToastUtils.showToast("获取用户角色失败")
        }
    }

    /**
     * The subType is checked again here, so this handler does nothing if it is called for another
     * trends event.
     */
    fun handleTrendsLoadEvent(event: Event) {
        val response = event.content as? ApiResponse<*>
        when (event.subType) {
            TrendsModel.SubType.TYPE_GET_All_TRENDS -> {
                if (response != null) {
                    if (response.code != 200) {
                        ToastUtils.showToast("获取动态失败")
                    } else {
                        // The data is cast to ListPages<Trends>, and records and total are
                        // force-unwrapped. A 200 response with null data, records or total
                        // therefore throws instead of reaching the view.
                        mView?.getTrendList(
                            (response.data as ListPages<Trends>).records!!,
                            (response.data as ListPages<Trends>).total!!
                        )
                    }
                }
            }
        }
    }

    /**
     * On success, data must be a Friend or the cast throws. On failure, the server's msg goes to
     * the view.
     */
    fun handleUserLoadEvent(event: Event) {
        val response = event.content as? ApiResponse<*>
        if (response != null) {
            if (response.code != 200) {
                mView?.onLoadFriendFailed(response.msg)
            } else {
                mView?.onLoadFriendSuccess(response.data as Friend)
            }
        }
    }
    fun handleAddFollowEvent(event: Event) {
        val response = event.content as? ApiResponse<*>
        if (response != null) {
            if (response.code != 200) {
                mView?.onAddFollowToFailed(response.msg)
            } else {
                // The payload is accepted as any Number and narrowed to Int, so a value decoded as
                // a Double such as 12.0 reaches the view as 12.
                mView?.onAddFollowToSuccess((response.data as Number).toInt())
            }
        }
    }

    fun handleDeleteFollowEvent(event: Event) {
        val response = event.content as? ApiResponse<*>
        if (response != null) {
            if (response.code != 200) {
                mView?.onDeleteFollowFailed(response.msg)
            } else {
                // This uses the same Number-to-Int narrowing as handleAddFollowEvent.
                mView?.onDeleteFollowFromSuccess((response.data as Number).toInt())
            }
        }
    }

    fun handleRemarkFriendEvent(event: Event) {
        val response = event.content as? ApiResponse<*>
        if (response != null) {
            if (response.code != 200) {
                mView?.onRemarkFriendFailed(response.msg)
            } else {
                // The success payload is passed on as a String, and the view receives it
                // unchanged.
                mView?.onRemarkFriendSuccess(response.data as String)
            }
        }
    }
}
