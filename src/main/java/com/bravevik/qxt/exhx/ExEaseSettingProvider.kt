/*
 * Answers the chat UI library's questions about notifications using a stored preference number,
 * and keeps a local SQLite table of conversation ids that are silenced. init must run before any
 * other call, because nativeHelper is lateinit and would throw if read unset. The notify, sound
 * and vibrate checks each read the preference again on every call. The silence methods accept a
 * null id, do nothing with it, and otherwise pass the id to the helper, which opens the database
 * only when a query runs.
 */
package com.bravevik.qxt.exhx

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.EaseUI
import com.bravevik.qxt.utils.PreferencesUtil

object ExEaseSettingProvider : EaseUI.EaseSettingsProvider {

    private lateinit var nativeHelper: NativeEaseConfigHelper
    private var temporarilyMuteConversationId: String? = null

    fun init(context: Context) {
        nativeHelper = NativeEaseConfigHelper(context)
    }

    override fun isMsgNotifyAllowed(message: EMMessage?): Boolean {
        // Type 0 (sound) or 1 (vibrate) allows a notification; 2 (silent) or any other stored
        // value blocks it.
        return nativeHelper.messageNotificationType() == 0 || nativeHelper.messageNotificationType() == 1
    }

    /**
     * Only type 0 allows sound, and only type 1 allows vibration, so the two are never both true.
     */
    override fun isMsgSoundAllowed(message: EMMessage?): Boolean {
        return nativeHelper.messageNotificationType() == 0
    }

    override fun isMsgVibrateAllowed(message: EMMessage?): Boolean {
        return nativeHelper.messageNotificationType() == 1
    }

    override fun isSpeakerOpened(): Boolean {
        return true
    }

    fun isConversationSilence(conversationId: String?): Boolean {
        // A null id counts as not silenced, and no query runs.
        return conversationId?.let {
            nativeHelper.isSilenceConversation(it)
        } ?: false
    }

    fun setConversationSilence(conversationId: String?) {
        conversationId?.let {
            nativeHelper.setConversationSilenced(it)
        }
    }

    fun clearConversationSilence(conversationId: String?) {
        conversationId?.let {
            nativeHelper.clearConversationSilence(it)
        }
    }

    fun muteConversationTemporarily(conversationId: String?) {
        // Each call replaces the earlier id, and passing null clears it.
        temporarilyMuteConversationId = conversationId
    }

    /**
     * Opens the database "im_config" at version 1; onCreate runs when the first readable or
     * writable handle is requested and the file does not exist yet.
     */
    private class NativeEaseConfigHelper(
            val context: Context
    ) :SQLiteOpenHelper(context, "im_config", null, 1) {

        override fun onCreate(db: SQLiteDatabase?) {
            val sql = """
                CREATE TABLE IF NOT EXISTS `${SilenceConversation.TABLE_NAME}`
                (
                    `${SilenceConversation.COL_ID}` INTEGER PRIMARY KEY AUTOINCREMENT,
                    `${SilenceConversation.COL_CONVERSATION_ID}` CHAR(128)
                    )
                """.trimIndent()
            db?.execSQL(sql)
        }

        fun setConversationSilenced(conversationId: String) {
            // The conversation column has no unique constraint, so this check is what keeps each
            // id to at most one row.
            if (isSilenceConversation(conversationId)) {
                return
            }
            val db = writableDatabase
            val sql = """
                    INSERT INTO `${SilenceConversation.TABLE_NAME}`
                    (`${SilenceConversation.COL_CONVERSATION_ID}`)
                    VALUES(?)
                """.trimIndent()
            db.execSQL(sql, arrayOf(conversationId))
        }

        fun clearConversationSilence(conversationId: String) {
            val db = writableDatabase
            val sql = """
                    DELETE FROM `${SilenceConversation.TABLE_NAME}` WHERE
                    `${SilenceConversation.COL_CONVERSATION_ID}` = ?
                """.trimIndent()
            // Deletes every row with this id; if the id was never silenced, nothing changes.
            db.execSQL(sql, arrayOf(conversationId))
        }

        fun isSilenceConversation(conversationId: String): Boolean {
            val db = readableDatabase
            val sql = """
                    SELECT COUNT(*) FROM `${SilenceConversation.TABLE_NAME}`
                    WHERE
                    `${SilenceConversation.COL_CONVERSATION_ID}` = ?
                """.trimIndent()
            val cursor = db.rawQuery(sql, arrayOf(conversationId))

            return try {
                // COUNT(*) returns one row; the else branch gives 0 if the cursor has no row.
                val count = if (cursor.moveToNext()) {
                    cursor.getInt(0)
                } else 0
                count > 0
            } finally {
                // The cursor is closed even if reading it throws.
                cursor.close()
            }
        }

        /**
         * 消息提示类型
         * 0声音，1震动，2静音
         */
        fun messageNotificationType() = PreferencesUtil(context).getInt("message_notification", 0)

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        }

        /**
         * Table and column names used to build all the SQL above; the autoincrement id column is
         * never read by these queries.
         */
        object SilenceConversation {
            val TABLE_NAME = "silence_conversation"

            val COL_ID = "id"
            val COL_CONVERSATION_ID = "conversation"
        }
    }
}
