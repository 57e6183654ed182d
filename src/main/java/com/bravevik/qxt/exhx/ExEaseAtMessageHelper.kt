/*
 * Keeps process-wide @-mention state in one singleton: the friends picked while composing, and the
 * group ids whose incoming messages mention the current user. On the compose side, friends are
 * added without duplicates, then againSureFriends drops any whose "@nickName" is no longer in the
 * text. On the receive side, each message's "at_message" JSON is matched against the logged-in
 * imName from ApiManager.token, and the message's recipient id is recorded until removeAtMeGroup
 * clears it.
 */
package com.bravevik.qxt.exhx

import android.util.Log

import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Friend

object ExEaseAtMessageHelper {

    /**
     * Insertion order is kept, and addAtFriend skips any friend equal to one already in the list.
     */
    private val atList = mutableListOf<Friend>()

    fun addAtFriend(friend: Friend) {
        if (!atList.contains(friend)) {
            atList.add(friend)
        }
    }

    fun addAtFriends(frends: List<Friend>) {
        frends.forEach {
            addAtFriend(it)
            Log.i("xuad",Gson().toJson(it))
        }
    }

    fun againSureFriends(content: String?) {
        content?.let {
            // Iterates a copy so that removing inside the loop is allowed; for example, the text
            // "hi @Ann" with Ann and Bob listed keeps only Ann. Null content changes nothing.
            atList.toList().forEach { friend ->
                if (!it.contains("@" + friend.nickName!!)) {
                    atList.remove(friend)
                }
            }
        }
    }

    fun isNullAtList() = atList.size <= 0

    /**
     * Hands out the live list, so changes made by a caller change this state.
     */
    fun getAtList() = atList
    private val atMeGroupList = mutableSetOf<String>()

    fun parseMessages(messages: List<EMMessage>?) {
        if (messages != null) {
            for (msg in messages) {
                // Any exception, such as malformed JSON, skips just that message.
                try {
                    val extField = msg.getStringAttribute("at_message")
                    val friends = Gson().fromJson(extField, Array<Friend>::class.java)
                    val toChatUsername = msg.to
                    friends?.forEach {
                        // With no logged-in imName, no entry matches.
                        val imName = ApiManager.token?.additionalInformation?.imName
                        if (imName != null && imName == it.imName) {
                            atMeGroupList.add(toChatUsername)
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    fun removeAtMeGroup(groupId: String) {
        if (atMeGroupList.contains(groupId)) {
            atMeGroupList.remove(groupId)
        }
    }

    fun hasAtMeMsg(groupId: String): Boolean {
        return atMeGroupList.contains(groupId)
    }

    /**
     * Returns the first message whose at_message list names the current user, or null. As in
     * parseMessages, a missing, empty or unparsable at_message is skipped.
     */
    fun isAtMeMsg(messages: List<EMMessage>?): EMMessage? {
        if (messages != null) {
            for (msg in messages) {
                val extField = msg.getStringAttribute("at_message", null)
                val friends = try {
                    Gson().fromJson(extField, Array<Friend>::class.java)?.toMutableList()
                } catch (_: Exception) {
                    null
                } ?: continue

                for (index in friends.indices) {
                    val imName = ApiManager.token?.additionalInformation?.imName
                    if (imName != null && imName == friends[index].imName) {
                        return msg
                    }
                }
            }
        }
        return null
    }


}
