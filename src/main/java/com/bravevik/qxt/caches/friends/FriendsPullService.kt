/*
 * Background IntentService that refreshes the cached friend list from the user service and clears
 * out stale rows. Each run stamps a new refresh code, pulls a page, and inserts its friends tagged
 * with that code. It then deletes rows carrying any other code and posts an Event to
 * FriendsPresenter. A run is skipped within 24 hours of the last one that reached the end, unless
 * forceRefresh() was called first.
 */
package com.bravevik.qxt.caches.friends

import android.app.IntentService
import android.content.Intent

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.IUserService
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.FriendCacheItem
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.ui.main.fragments.friends.FriendsPresenter

/**
 * 通讯录更新缓存
 */
const val ACTION_PULL_FRIENDS = "com.bravevik.qxt.PullFriends"

class FriendsPullService : IntentService("FriendsPullService") {

    companion object {
        /**
         * Code of the newest run, readable across threads; only this class can set it.
         */
        @Volatile
        var currentRefreshCode = 0
            private set

        private var forceRefresh = false
        private var lastRefreshTime = 0L

        fun forceRefresh() {
            forceRefresh = true
        }
    }

    private val PAGE_SIZE: Int = 50

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_PULL_FRIENDS -> handleFriendsPullAction(intent)
        }
    }

    fun handleFriendsPullAction(intent: Intent?) {
        // 86400000 ms is 24 hours; lastRefreshTime starts at 0, so the first run in a process
        // always proceeds.
        if (!forceRefresh && System.currentTimeMillis() - lastRefreshTime < 86400000) // 间隔24小时
            return

        var successPageNum = 0

        // Truncating nanoTime to Int gives a per-run tag that all rows inserted in this run share.
        val refreshCode = System.nanoTime().toInt()
        currentRefreshCode = refreshCode
        val service: IUserService = ApiManager.retrofit.create(IUserService::class.java)

        // Without a user id the run returns before touching the cache or the timestamps, though
        // currentRefreshCode is already updated.
        val userId = ApiManager.token?.additionalInformation?.id ?: return

        // The loop ends after one page: either successPageNum reaches 1 or a failed pull breaks
        // out.
        while (successPageNum < 1) {
            var pullSuccess = false
            service.getFriendsList(userId, successPageNum + 1, PAGE_SIZE)
                    .onErrorReturn { ApiResponse(-1, "网络连接错误", Page.newInstance()) }
                    .blockingForEach {
                        // Network errors were mapped to code -1, so they fail this check and leave
                        // pullSuccess false.
                        if (it.code == 200) {
                            pullSuccess = true
                            ++successPageNum
                            it.data.records?.filterNotNull()
                                    ?.map {
                                        FriendCacheItem.fromFriend(it, refreshCode).apply {
                                            // Sort name prefers pyRemark, then pyName, and falls
                                            // back to "~".
                                            this.pyName = it.pyRemark ?: it.pyName ?: "~"
                                        }
                                    }?.also {
                                        DaoManager.getInstance().friendDao().insertList(it)
                                    }

                            EventManager.post(Event(this@FriendsPullService, FriendsPresenter::class.java))
                        }
                    }
            if (!pullSuccess) break

            if (successPageNum == 1) {
                // Deleting only after a successful page keeps the old cache when the pull fails.
                DaoManager.getInstance().friendDao().deleteOtherRefreshCode(refreshCode)
                EventManager.post(Event(this@FriendsPullService, FriendsPresenter::class.java))
            }
        }

        // Reached after success and after a failed pull alike, so a failure also starts the
        // 24-hour wait.
        forceRefresh = false
        lastRefreshTime = System.currentTimeMillis()
    }
}
