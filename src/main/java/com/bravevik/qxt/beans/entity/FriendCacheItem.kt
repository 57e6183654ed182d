/*
 * Caches a Friend as Gson JSON alongside its id, pyName and a caller-supplied refreshCode;
 * toFriend parses content back.
 */
package com.bravevik.qxt.beans.entity

import com.google.gson.Gson
import com.bravevik.qxt.beans.Friend

/**
 * 好友列表缓存
 */
data class FriendCacheItem (
    var id:Int,

    var refreshCode:Int,

    var pyName: String,

    var content:String
) {
    companion object {
        /**
         * friend.id and friend.pyName must be non-null, or the !! throws.
         */
        fun fromFriend(friend: Friend, refreshCode: Int):FriendCacheItem {
            return FriendCacheItem(friend.id!!, refreshCode, friend.pyName!!, Gson().toJson(friend))
        }
    }

    fun toFriend():Friend {
        return  Gson().fromJson(content, Friend::class.java)
    }
}
