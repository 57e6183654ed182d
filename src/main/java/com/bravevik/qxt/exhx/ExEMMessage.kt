/*
 * Holds a message row's ids, time, unread flag and digest, with an optional attached EMMessage.
 */
package com.bravevik.qxt.exhx

import com.hyphenate.chat.EMMessage

class ExEMMessage(val id: Int, val exConversationId: Int, val msgTime: Long, val msgId: String,
                  val unread: Boolean, val digest: String) {

    var emMessage: EMMessage? = null

}
