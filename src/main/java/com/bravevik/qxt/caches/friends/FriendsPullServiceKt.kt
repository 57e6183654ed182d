package com.bravevik.qxt.caches.friends

/**
 * 通讯录更新缓存
 */
const val ACTION_PULL_FRIENDS = "com.bravevik.qxt.PullFriends"
