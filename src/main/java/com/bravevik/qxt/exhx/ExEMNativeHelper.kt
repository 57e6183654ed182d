package com.bravevik.qxt.exhx

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.utils.EaseCommonUtils

/**
 * SQLite store for conversations keyed by conversation id plus card pair, and their messages.
 * Every public method is synchronized on this helper, so reads and writes from different threads
 * run one at a time.
 */
class ExEMNativeHelper(
    val context: Context
) : SQLiteOpenHelper(context, "exhx.db", null, 1) {

    companion object {
        // Column indices of the `conversation` table
        private val CONVERSATION_ID = 0
        private val CONVERSATION_USERID = 1

        /**
         * These indices follow the column order in onCreate because the SELECT * queries read
         * columns by position. Adding or reordering a column means updating them.
         */
        private val CONVERSATION_CONVERSATION_ID = CONVERSATION_USERID + 1
        private val CONVERSATION_CARD_PAIR = CONVERSATION_CONVERSATION_ID + 1

        // Column indices of the `message` table
        private val MESSAGE_ID = 0
        private val MESSAGE_EX_CONVERSATION_ID = 1
        private val MESSAGE_MSG_ID = MESSAGE_EX_CONVERSATION_ID + 1
        private val MESSAGE_MSG_TIME = MESSAGE_MSG_ID + 1
        private val MESSAGE_UNREAD = MESSAGE_MSG_TIME + 1
        private val MESSAGE_DIGEST = MESSAGE_UNREAD + 1
    }

    /**
     * Runs only when exhx.db does not exist yet.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        val createConversation = """
                CREATE TABLE `conversation` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `user_id` VARCHAR(64),
                `conversation_id` VARCHAR(64),
                `card_pair` VARCHAR(64)
                )
            """.trimIndent()

        val createMessage = """
                CREATE TABLE `message` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `ex_conversation_id` INTEGER,
                `msg_id` VARCHAR(64),
                `msg_time` INTEGER,
                `is_unread` INTEGER,
                `digest` TEXT)
            """.trimIndent()

        db?.execSQL(createConversation)
        db?.execSQL(createMessage)
    }

    /**
     * Version 1 is the only schema version, so this is not reached.
     */
    override fun onUpgrade(db: SQLiteDatabase?, p1: Int, p2: Int) {

    }

    @Synchronized
    fun getAllConversationsFromDB(): List<ExEMConversation> {

        val conversations = arrayListOf<ExEMConversation>()
        val cursor = readableDatabase.rawQuery(
            """
                SELECT * FROM `conversation`
            """.trimIndent(),
            null
        )

        while (cursor.moveToNext()) {
            conversations.add(
                ExEMConversation(
                    cursor.getInt(CONVERSATION_ID),
                    cursor.getString(CONVERSATION_USERID),
                    cursor.getString(CONVERSATION_CONVERSATION_ID),
                    cursor.getString(CONVERSATION_CARD_PAIR)
                )
            )
        }

        cursor.close()

        return conversations
    }
    /**
     * The lookup uses conversation id and card pair but not userId, so one conversation id can
     * have several rows, one per card pair.
     */
    @Synchronized
    fun getOrCreateConversationFromDB(
        userId: String,
        conversationId: String,
        cardPair: String
    ): ExEMConversation {

        val db = writableDatabase

        val cursor = db.rawQuery(
            """
                SELECT * FROM `conversation` WHERE
                `conversation_id` = ?
                AND
                `card_pair` = ?
            """.trimIndent(),
            arrayOf(conversationId, cardPair)
        )

        var conversation: ExEMConversation? = null
        try {
            if (cursor.moveToNext()) {
                // Only the id comes from the row. The other fields come from the arguments, and a
                // found row is returned with the caller's userId, not the stored one.
                conversation = ExEMConversation(
                    cursor.getInt(0),
                    userId,
                    conversationId,
                    cardPair
                )
            }
        } finally {
            cursor.close()
        }


        if (conversation == null) {
            db.execSQL(
                """
                    INSERT INTO `conversation` (`user_id`, `conversation_id`, `card_pair`)
                    VALUES(?, ?, ?)
                """.trimIndent(),
                arrayOf(userId, conversationId, cardPair)
            )

            // The id is read right after the insert inside this synchronized method, so no other
            // insert through this helper can come between them.
            conversation = ExEMConversation(
                getLastInsertSqlId(),
                userId,
                conversationId,
                cardPair
            )
        }

        return conversation
    }

    /**
     * Both deletes share one transaction. If either throws, the exception is swallowed, the
     * transaction is not marked successful, and endTransaction rolls both back.
     */
    @Synchronized
    fun removeConversation(exConversationId: Int) {

        var failed = true
        val db = writableDatabase

        db.beginTransaction()
        try {
            db.execSQL(
                """
                    DELETE FROM `message` WHERE `ex_conversation_id` = $exConversationId
                """.trimIndent()
            )
            db.execSQL(
                """
                    DELETE FROM `conversation` WHERE `id` = $exConversationId
                """.trimIndent()
            )
            failed = false
        } catch (_: Exception) {
        }

        if (!failed) {
            db.setTransactionSuccessful()
        }
        db.endTransaction()
    }

    /**
     * Returns null for a null msg, a CMD message, or one without a card_pair attribute. A msg_id
     * already stored under the conversation keeps its stored time, unread flag and digest. Only
     * its row id is reused, while the returned object carries msg's current values.
     */
    @Synchronized
    fun addNewMessageToDB(msg: EMMessage?): ExEMMessage? {

        val db = writableDatabase
        if (msg == null || msg.type == EMMessage.Type.CMD) return null
        if (msg.getStringAttribute("card_pair", null) == null) return null

        val cardPair = msg.getStringAttribute("card_pair")

        val currentUserId = EMClient.getInstance().currentUser
        val conversationId = msg.conversationId()

        // The conversation row is created here if missing, even when the message turns out to be
        // stored already.
        val conversation = getOrCreateConversationFromDB(currentUserId, conversationId, cardPair)
        val cursor = db.rawQuery(
            """
                    SELECT * FROM `message` WHERE
                    `ex_conversation_id` = ${conversation.id}
                    AND
                    `msg_id` = ?
                """.trimIndent(),
            arrayOf(msg.msgId)
        )

        var msgId = 0
        var _contains = false
        cursor.use {
            if (cursor.moveToNext()) {
                _contains = true
                msgId = cursor.getInt(MESSAGE_ID)
            }
        }


        val digest = EaseCommonUtils.getMessageDigest(msg, context)

        if (!_contains) {
            db.execSQL(
                """
                        INSERT INTO `message`
                        (`ex_conversation_id`, `msg_id`, `msg_time`, `is_unread`, `digest`)
                        VALUES(
                        ${conversation.id}, ?, ${msg.msgTime}, ${if (msg.isUnread) 1 else 0}, ?
                        )
                    """.trimIndent(),
                arrayOf(msg.msgId, digest)
            )

            Log.e("nativeHelper", "insert message..." + msg.msgId)

            msgId = getLastInsertSqlId()
        }

        return ExEMMessage(msgId, conversation.id, msg.msgTime, msg.msgId, msg.isUnread, digest)
            .also {
                it.emMessage = msg
            }
    }

    /**
     * Rewrites the row whose msg_id equals msgId with msg's id, time, unread flag and digest, then
     * reads it back by the new id. The row keeps its conversation. Returns null when msg is
     * filtered out as in addNewMessageToDB, or when no row holds the new id afterwards.
     */
    @Synchronized
    fun updateMessageToDB(msg: EMMessage?, msgId: String): ExEMMessage? {

        val db = writableDatabase

        if (msg == null || msg.type == EMMessage.Type.CMD) return null
        if (msg.getStringAttribute("card_pair", null) == null) return null

        val digest = EaseCommonUtils.getMessageDigest(msg, context)
        db.execSQL(
            """
            UPDATE `message` SET
            `msg_id` = ?,
            `msg_time` = ${msg.msgTime},
            `is_unread` = ${if (msg.isUnread) 1 else 0},
            `digest` = ?
            WHERE
            `msg_id` = ?
        """.trimIndent(), arrayOf(msg.msgId, digest, msgId)
        )
        // msg_id is not unique across conversations, so LIMIT 1 takes whichever matching row comes
        // first.
        val cursor = db.rawQuery(
            """
                SELECT `id`, `ex_conversation_id` FROM `message` WHERE `msg_id` = ? LIMIT 1
            """.trimIndent(), arrayOf(msg.msgId)
        )

        var exMsg: ExEMMessage? = null

        try {
            if (cursor.moveToNext()) {
                exMsg = ExEMMessage(
                    cursor.getInt(0), cursor.getInt(1),
                    msg.msgTime, msg.msgId, msg.isUnread, digest
                ).also {
                    it.emMessage = msg
                }
            } else return null
        } finally {
            cursor.close()
        }

        return exMsg
    }

    /**
     * Pages backward by time, newest first, with at most pageSize rows. A null or unmatched
     * exMsgId leaves refTime at Long.MAX_VALUE and gives the newest page. Otherwise the bound is
     * inclusive, so the reference message and any sharing its msg_time appear again.
     */
    @Synchronized
    fun loadMoreMsgFromDB(exMsgId: Int?, exConversationId: Int, pageSize: Int): List<ExEMMessage> {
        val db = readableDatabase

        var refTime: Long = Long.MAX_VALUE
        if (exMsgId != null) {
            val cursor = db.rawQuery(
                """
                SELECT * FROM `message` WHERE `id` = $exMsgId
            """.trimIndent(), null
            )
            if (cursor.moveToNext()) {
                refTime = cursor.getLong(MESSAGE_MSG_TIME)
            }
        }

        val cursor = db.rawQuery(
            """
            SELECT * FROM `message` WHERE
            `ex_conversation_id` = $exConversationId
            AND
            `msg_time` <= $refTime
            ORDER BY `msg_time` DESC LIMIT $pageSize
        """.trimIndent(), null
        )

        val exMessages = arrayListOf<ExEMMessage>()
        while (cursor.moveToNext()) {
            ExEMMessage(
                cursor.getInt(MESSAGE_ID),
                cursor.getInt(MESSAGE_EX_CONVERSATION_ID),
                cursor.getLong(MESSAGE_MSG_TIME),
                cursor.getString(MESSAGE_MSG_ID),
                cursor.getInt(MESSAGE_UNREAD) == 1,
                cursor.getString(MESSAGE_DIGEST)
            ).let {
                Log.e("nativehelper", "load more msg: ${it.msgTime},${it.msgId}")
                exMessages.add(it)
            }
        }

        return exMessages
    }

    @Synchronized
    fun getAllMessageUnreadMsgId(exConversationId: Int): List<String> {
        val db = readableDatabase

        val cursor = db.rawQuery(
            """
            SELECT `msg_id` FROM `message` WHERE
            `ex_conversation_id` = $exConversationId
            AND
            `is_unread` = 1
        """.trimIndent(), null
        )

        val res = arrayListOf<String>()
        cursor.use {
            while (it.moveToNext()) {
                res.add(cursor.getString(0))
            }
        }

        return res
    }

    @Synchronized
    fun markAllMessagesAsRead(exConversationId: Int) {
        val db = writableDatabase

        db.execSQL(
            """
                UPDATE `message` SET `is_unread` = 0 WHERE `ex_conversation_id` = $exConversationId
            """.trimIndent()
        )
    }

    @Synchronized
    fun markMessageAsRead(msgId: String) {
        val db = writableDatabase
        db.execSQL(
            """
            UPDATE `message` SET `is_unread` = 0 WHERE `msg_id` = ?
        """.trimIndent(), arrayOf(msgId)
        )
    }

    @Synchronized
    fun removeMessage(msgId: String) {
        writableDatabase.execSQL(
            """
                DELETE FROM `message` WHERE `msg_id` = ?
            """.trimIndent(), arrayOf(msgId)
        )
    }

    @Synchronized
    fun clearMessage(exConversationId: Int) {
        writableDatabase.execSQL(
            """
                DELETE FROM `message` WHERE `ex_conversation_id` = $exConversationId
            """.trimIndent()
        )
    }

    @Synchronized
    fun getUnreadMsgCount(exConversationId: Int): Int {
        val db = writableDatabase

        val cursor = db.rawQuery(
            """
            SELECT COUNT(*) FROM `message` WHERE
            `ex_conversation_id` = $exConversationId
            AND
            `is_unread` = 1
        """.trimIndent(), null
        )

        try {
            // COUNT(*) always yields one row; 0 is the fallback if it does not.
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
        }
    }

    /**
     * Returns the rowid of the latest successful INSERT on this connection, or 0 when the query
     * gives no row.
     */
    @Synchronized
    fun getLastInsertSqlId(): Int {

        val db = readableDatabase
        val cursor = db.rawQuery(
            """
                SELECT LAST_INSERT_ROWID()
            """.trimIndent(),
            null
        )
        if (cursor.moveToNext()) {
            return cursor.getInt(0)
        }

        return 0
    }
}
