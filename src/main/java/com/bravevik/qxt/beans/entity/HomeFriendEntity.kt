/*
 * Saves a Friend as a JSON string alongside its id and a profession id, and rebuilds Friend
 * objects by parsing that JSON back.
 */
package com.bravevik.qxt.beans.entity

import com.google.gson.Gson
import com.bravevik.qxt.beans.Friend

/**
 * 首页好友信息
 */
data class HomeFriendEntity(var id: Int,
                            var professionId: Int,
                            var content: String) {
    companion object {
        /**
         * The friend's id must not be null, because the !! operator throws a NullPointerException
         * before any entity is built.
         */
        fun fromFriend(friend: Friend, professionId: Int): HomeFriendEntity {
            return HomeFriendEntity(id = friend.id!!, professionId = professionId, content = Gson().toJson(friend))
        }

        fun fromFriendList(list: List<Friend>, professionId: Int): List<HomeFriendEntity> {
            return list.map { fromFriend(friend = it, professionId = professionId) }
        }

        /**
         * Keeps the list order; each row is parsed on its own by toHomeFriend.
         */
        fun convertHomeFriendList(list: List<HomeFriendEntity>): List<Friend> {
            return list.map { toHomeFriend(it) }
        }

        fun toHomeFriend(entity: HomeFriendEntity): Friend {
            return Gson().fromJson(entity.content, Friend::class.java)
        }
    }

    /**
     * Gives the same result as toHomeFriend(this).
     */
    fun toFriend(): Friend {
        return Gson().fromJson(content, Friend::class.java)
    }
}
