/*
 * Keeps ExEMMessage objects in two indexes, a map by message id and a TreeMap ordered by message
 * time, so callers get a time-sorted list with no id repeated. When several messages share a time,
 * that time's TreeMap value becomes a LinkedList in the order they were added. idTimeMap records
 * each id's time so removal can find the right slot. Every public method is synchronized on the
 * instance. Adding an id that is already present first removes the old entry.
 */
package com.bravevik.qxt.exhx

import com.hyphenate.chat.EMMessage

import java.util.Comparator
import java.util.LinkedList
import java.util.TreeMap

/**
 * EMMessage
 * Prevent message duplicate
 */
class ExMessageCache {

    /**
     * Set the first time two messages share a time and never reset, not even by clear. While it is
     * false, every TreeMap value is a single message.
     */
    var hasDuplicateTime: Boolean = false
    /**
     * Each value is either a single ExEMMessage or a LinkedList of messages that share that time.
     */
    lateinit var sortedMessages: TreeMap<Long, Any>
    lateinit var messages: HashMap<String, ExEMMessage>
    var idTimeMap: HashMap<String, Long>

    init {
        sortedMessages = TreeMap(MessageComparator())
        messages = HashMap()
        idTimeMap = HashMap()
    }

    @Synchronized
    fun getMessage(msgId: String?): ExEMMessage? {
        return if (msgId == null) {
            null
        } else messages[msgId]
    }

    @Synchronized
    fun addMessages(msgs: List<ExEMMessage>) {
        msgs.forEach {
            addMessage(it)
        }
    }

    @Synchronized
    fun addMessage(msg: ExEMMessage) {
        // Messages with time 0 or -1, a null or empty id, or no emMessage are silently ignored.
        if (msg.msgTime != 0L && msg.msgTime != -1L && msg.msgId.isNullOrEmpty().not() && msg.emMessage != null) {
            if (msg.emMessage!!.type == EMMessage.Type.CMD) {//cmd 消息不保存在本地
                return
            }
            val msgId = msg.msgId!!
            // Removing first lets a re-added message move to its new time without leaving a stale
            // copy at the old one.
            if (messages.containsKey(msgId)) {
                removeMessage(msgId)
            }
            val time = msg.msgTime
            if (sortedMessages.containsKey(time)) {
                hasDuplicateTime = true
                var `object` = sortedMessages[time]
                // Example: A at 1000 is stored alone; adding B at 1000 turns the value into [A,
                // B]; C at 1000 then gives [A, B, C].
                if (`object` is ExEMMessage) { // exist one message with same time
                    val collectedMessages: LinkedList<ExEMMessage?> = LinkedList()
                    collectedMessages.add(`object`)
                    collectedMessages.add(msg)
                    `object` = collectedMessages
                    sortedMessages.put(time, `object`)
                } else if (`object` is LinkedList<*>) { // exits more than one message with same time
                    (`object` as LinkedList<Any?>).addLast(msg)
                }
            } else {
                sortedMessages[time] = msg
            }
            messages[msgId] = msg
            idTimeMap[msgId] = time
        }
    }

    @Synchronized
    fun updateMessage(msg: ExEMMessage, oldMessageId: String) {
        // The old id is removed before adding; if msg has the same id, addMessage's own check
        // would remove it anyway.
        removeMessage(oldMessageId)
        addMessage(msg)
    }

    @Synchronized
    fun removeMessage(msgId: String?) {
        if (msgId.isNullOrEmpty() || messages[msgId] == null) {
            return
        }
        val time = idTimeMap[msgId]
        if (time != null) {
            // Without any shared time the value must be a single message, so the whole key is
            // dropped.
            if (hasDuplicateTime && sortedMessages.containsKey(time)) {
                val `object` = sortedMessages[time]
                if (`object` != null && `object` is LinkedList<*>) {
                    var find = false
                    val iterator = `object`.iterator()
                    while (iterator.hasNext()) {
                        val curMessage = iterator.next() as? ExEMMessage
                        curMessage?.msgId?.let {
                            if (it == msgId) {
                                iterator.remove()
                                // A list is only removed once empty: removing A from [A, B] leaves
                                // the list [B], which the getters still handle.
                                if (`object`.size == 0) {
                                    sortedMessages.remove(time)
                                }
                                find = true
                            }
                        }

                        if (find) {
                            break
                        }
                    }
                } else {
                    sortedMessages.remove(time)
                }
            } else {
                sortedMessages.remove(time)
            }
            idTimeMap.remove(msgId)
        }
        messages.remove(msgId)
    }

    @Synchronized
    fun getAllMessages(): List<ExEMMessage?> {
        val allMessages: MutableList<ExEMMessage?> = ArrayList()
        val iterator = sortedMessages.values.iterator()
        // With no shared times every value is a single message, so it is cast directly.
        if (!hasDuplicateTime) {
            while (iterator.hasNext()) {
                val `object` = iterator.next()
                allMessages.add(`object` as ExEMMessage)
            }
        } else {
            // Lists are expanded in place, so ties keep their insertion order inside the ascending
            // time order.
            while (iterator.hasNext()) {
                val `object` = iterator.next()
                if (`object` is LinkedList<*>) {
                    for (curMessage in `object`) {
                        allMessages.add(curMessage as ExEMMessage)
                    }
                } else {
                    allMessages.add(`object` as ExEMMessage)
                }
            }
        }
        return allMessages
    }

    @Synchronized
    fun getLastMessage(): ExEMMessage? {
        if (sortedMessages.isEmpty()) {
            return null
        }
        // Latest time; within a shared time, the message added last.
        val lastEntry = sortedMessages.lastEntry()
        val `object` = lastEntry.value
        return if (`object` is LinkedList<*>) {
            `object`.last as ExEMMessage
        } else `object` as ExEMMessage
    }

    @Synchronized
    fun getFirstMessage(): ExEMMessage? {
        if (sortedMessages.isEmpty()) {
            return null
        }
        // Earliest time; within a shared time, the message added first.
        val firstEntry = sortedMessages.firstEntry()
        val `object` = firstEntry.value
        return (
                if (`object` is LinkedList<*>) {
                    `object`.first as ExEMMessage
                } else `object` as ExEMMessage)
    }

    @Synchronized
    fun clear() {
        sortedMessages.clear()
        idTimeMap.clear()
        messages.clear()
    }

    internal inner class MessageComparator : Comparator<Any?> {
        override fun compare(lhs: Any?, rhs: Any?): Int {
            val lhsTime = (lhs as Number).toLong()
            val rhsTime = (rhs as Number).toLong()
            return compare(lhsTime, rhsTime)
        }

        /**
         * Returns 1, -1 or 0 by the sign of the difference, giving ascending time order in the
         * TreeMap.
         */
        fun compare(lhsTime: Long, rhsTime: Long): Int {
            val difference = lhsTime - rhsTime
            if (difference > 0) {
                return 1
            }
            return if (difference < 0) {
                -1
            } else 0
        }
    }
}
