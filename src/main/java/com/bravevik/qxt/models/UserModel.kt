/*
 * UserModel serves user and friend requests by calling an IUserService built from the shared
 * Retrofit instance, or the local friend DAO for cached lists. Each call is wrapped by BaseModel's
 * asApi or asDao with this model as owner, and the callback delivers the outcome to one or more UI
 * receivers through EventManager.post or modelPost, tagged with a SubType code. Follow, unfollow
 * and remark also update the local friend cache, but only when the response code is 200, so the
 * cache changes only after the server accepts the change. Most methods return the subscriber that
 * asApi or asDao produced.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.IUserService
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.User
import com.bravevik.qxt.beans.entity.FriendCacheItem
import com.bravevik.qxt.caches.friends.FriendsPullService
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.models.builder.FileUploadBodyBuilder
import com.bravevik.qxt.models.builder.JsonRequestBodyBuilder
import com.bravevik.qxt.ui.friends.details.FriendsDetailsPresenter
import com.bravevik.qxt.ui.friends.fanslist.FansListPresenter
import com.bravevik.qxt.ui.friends.friendsearch.FriendSearchPresenter
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectPresenter
import com.bravevik.qxt.ui.main.fragments.friends.FriendsPresenter
import com.bravevik.qxt.ui.mine.MineInfoActiivity

import java.io.File

class UserModel: BaseModel() {

    /**
     * Created once per model instance. Every network method in this class goes through it.
     */
    protected val userService = ApiManager.retrofit.create(IUserService::class.java)

    fun uploadAvatar(avatarFile: File) {
        // The avatar file is wrapped by FileUploadBodyBuilder under the name "file". The response
        // goes only to MineInfoActiivity.
        asApi(
            userService.uploadUserAvatar(
                FileUploadBodyBuilder(name = "file", file = avatarFile).build()
            ), this) {
            modelPost(MineInfoActiivity::class.java, SubType.UPLOAD_USER_AVATAR, it)
        }
    }

    fun getFriendsFromLocal(pageNum: Int, pageSize: Int): DaoSubscriber<*>? {
        return asDao(
            DaoManager.getInstance().friendDao().getFriendListFromLocal(pageSize, (pageNum - 1) * pageSize), this
        ) { items: List<FriendCacheItem>? ->
            val friends = items?.map { it.toFriend() }
            // The total is read by a separate query inside the callback, so it counts all cached
            // friends, not just this page.
            val count = DaoManager.getInstance().friendDao().getFriendsCount()
            // Ceiling division. For example, count 41 with pageSize 20 gives (41 + 19) / 20 = 3
            // pages.
            val pageCount = (count + pageSize - 1) / pageSize
            // an empty result still reports one page
            val page = Page(pageNum, if (pageCount == 0) 1 else pageCount, friends?.size, count, friends)
            // The same Page object is posted to both FriendsPresenter and FriendSelectPresenter.
            EventManager.post(
                Event(this, FriendsPresenter::class.java, SubType.TYPE_GET_FRIENDS_FROM_LOCAL, page)
            )
            EventManager.post(
                Event(this, FriendSelectPresenter::class.java, SubType.TYPE_GET_FRIENDS_FROM_LOCAL, page)
            )
        }
    }

    fun getFansList(pageNum: Int, pageSize: Int): ApiSubscriber<*>? {
        // The user id is read from the current token and is null when there is no token or no
        // additional information. The result goes to FansListPresenter by event and to
        // FriendsPresenter by modelPost.
        return asApi(
            userService.getFriendsList(
                ApiManager.getToken()?.additionalInformation?.id,
                        pageNum,
                        pageSize,
                        1), this) {
            EventManager.post(
                Event(this, FansListPresenter::class.java, SubType.TYPE_GET_FANS_LIST, it)
            )
            modelPost(FriendsPresenter::class.java, SubType.TYPE_GET_FANS_LIST, it)
        }
    }

    fun getUserById(friendId: Int) {
        asApi(userService.getUserDetailInfo(friendId), this) {
            EventManager.post(
                Event(this, FriendsDetailsPresenter::class.java, SubType.TYPE_GET_USER_DETAILS, it)
            )
        }
    }


    fun searchUsers(keywords: String, pageNum: Int, pageSize: Int): ApiSubscriber<*>? {
        return asApi(
            userService.searchUsers(keywords, pageNum, pageSize), this) {
            EventManager.post(
                Event(this, FriendSearchPresenter::class.java, SubType.TYPE_SEARCH_USERS, it)
            )
            EventManager.post(
                Event(this, FriendSelectPresenter::class.java, SubType.TYPE_SEARCH_USERS, it)
            )
        }
    }


    fun addFollowTo(friend: Friend): ApiSubscriber<*>? {
        // Whatever the response code, a result is still posted to both presenters so they can
        // react to failures.
        return asApi(
            userService.addFollowToUser(
                ApiManager.getToken()?.additionalInformation?.id,
                friend.id
            ), this
        ) { response ->
            //添加到缓存中
            if (response.code == 200) {
                // The cached item is stamped with FriendsPullService.currentRefreshCode, tying it
                // to the current pull cycle.
                DaoManager.getInstance().friendDao()
                    .insert(FriendCacheItem.fromFriend(friend, FriendsPullService.currentRefreshCode))
            }
            // The posted data is the followed user's id instead of the response body, so receivers
            // know which user changed. friend.id!! throws when the id is null, even after a
            // successful request.
            val result = ApiResponse(response.code, response.msg, friend.id!!)
            EventManager.post(
                Event(this, FriendSearchPresenter::class.java, SubType.TYPE_ADD_FOLLOW_TO_USER, result)
            )
            EventManager.post(
                Event(this, FriendsDetailsPresenter::class.java, SubType.TYPE_ADD_FOLLOW_TO_USER, result)
            )
        }
    }

    fun deleteFollowFrom(friend: Friend): ApiSubscriber<*>? {
        return asApi(
            userService.deleteFollowFromUser(
                ApiManager.getToken()?.additionalInformation?.id,
                friend.id
            ), this
        ) { response ->
            //删除缓存中的人员
            if (response.code == 200) {
                // The cached entry is removed only after the server confirms the unfollow. Only
                // FriendsDetailsPresenter is notified.
                DaoManager.getInstance().friendDao().deleteFriendById(friend.id!!)
            }
            val result = ApiResponse(response.code, response.msg, friend.id!!)
            EventManager.post(
                Event(this, FriendsDetailsPresenter::class.java, SubType.TYPE_DELETE_FOLLOW_FROM_USER, result)
            )
        }
    }

    fun remarkFriend(friend: Friend, remark: String) {
        asApi(
            userService.remarkFriend(friend.id!!, remark), this
        ) { response ->
            if (response.code == 200) {
                // The caller's Friend object is changed in place only on success, then re-inserted
                // into the cache with the new remark.
                friend.remark = remark
                DaoManager.getInstance().friendDao()
                    .insert(FriendCacheItem.fromFriend(friend, FriendsPullService.currentRefreshCode))
            }
            // The result carries the remark text, so the receiver can show it without reloading.
            val result = ApiResponse(response.code, response.msg, remark)
            EventManager.post(
                Event(this, FriendsDetailsPresenter::class.java, SubType.TYPE_REMARK_FRIEND, result)
            )
        }
    }

    fun searchFriends(keywords: String, pageNum: Int, pageSize: Int): ApiSubscriber<*>? {
        val userId = ApiManager.getToken()?.additionalInformation?.id
        // With no logged-in user id, no request is made and null is returned in place of a
        // subscriber.
        return if (userId != null) {
            asApi(
                userService.searchFriends(keywords, pageNum, pageSize, userId), this) {
                modelPost(FriendSelectPresenter::class.java, SubType.TYPE_SEARCH_FRIENDS, it)
            }
        } else null
    }

    fun aboutMe() {
        asApi(
            userService.aboutMe(), this) {
            EventManager.post(
                Event(this, MineInfoActiivity::class.java, SubType.ABOUT_ME, it)
            )
        }
    }

    fun editUserBaseInfo(user: User) {
        asApi(
            userService.editUserBaseInfo(JsonRequestBodyBuilder(user).build()), this) {
            modelPost(MineInfoActiivity::class.java, SubType.EDIT_USER_BASE_INFO, it)
        }
    }

    fun getFriendsWithChatGroup(groupId: Int, pageNum: Int, pageSize: Int) : ApiSubscriber<*>? {
        return asApi(
            userService.getFriendsWithGroup(groupId, pageNum, pageSize), this) {
            modelPost(FriendSelectPresenter::class.java, SubType.TYPE_GET_FRIENDS_WITH_GROUP, it)
        }
    }

    fun searchUserWithChatGroup(groupId: Int, keywords: String, pageNum: Int, pageSize: Int): ApiSubscriber<*>? {
        return asApi(
            userService.searchUserWithGroup(groupId, keywords, pageNum, pageSize), this) {
            modelPost(FriendSelectPresenter::class.java, SubType.TYPE_SEARCH_USER_WITH_GROUP, it)
        }
    }

    /**
     * The codes 1 to 13 are distinct. Receivers tell results apart by matching on them, together
     * with the target class in each event.
     */
    object SubType : BaseModel.SubType() {
        val TYPE_GET_FRIENDS_FROM_LOCAL = 1
        val TYPE_SEARCH_USERS = 2
        val TYPE_ADD_FOLLOW_TO_USER = 3
        val TYPE_DELETE_FOLLOW_FROM_USER = 4
        val TYPE_GET_USER_DETAILS = 5
        val TYPE_REMARK_FRIEND = 6
        val TYPE_GET_FANS_LIST = 7
        val TYPE_SEARCH_FRIENDS = 8
        val ABOUT_ME = 9
        val EDIT_USER_BASE_INFO = 10
        val UPLOAD_USER_AVATAR  = 11
        val TYPE_GET_FRIENDS_WITH_GROUP = 12
        val TYPE_SEARCH_USER_WITH_GROUP = 13
    }

}
