/*
 * Pairs a Hyphenate conversation with a native store and an in-memory message cache, one object
 * per conversation id and card pair. The companion holds the shared native helper, which
 * init(context) must set first, and a list of known conversations. New, updated and removed SDK
 * messages go through the companion: it writes them to the native store, then finds or creates the
 * matching conversation and updates its cache. Instance methods page rows out of the store and
 * rebuild them as EMMessage objects.
 */
package com.bravevik.qxt.exhx

import android.content.Context

import com.hyphenate.chat.EMBase
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.adapter.EMAConversation

class ExEMConversation (val id: Int,
                        val userId: String,
                        val conversationId: String,
                        val cardPair: String){

    var conversation: EMConversation? = null
    var emaConversation: EMAConversation? = null
    val messageCache: ExMessageCache = ExMessageCache()

    init {
        this.conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
        // Reads EMBase's emaObject field by reflection to reach the low-level conversation that
        // loadMoreMsgFromDB loads messages from. When the SDK conversation is null,
        // emaConversation stays null and every page comes back empty.
        val ctor = EMBase::class.java.getDeclaredField("emaObject")
        ctor.isAccessible = true
        if (conversation != null) {
            val obj = ctor.get(conversation)
            emaConversation = obj as? EMAConversation
        }
    }

    fun getUnreadMsgCount():Int{
        return mNativeHelper!!.getUnreadMsgCount(id)
    }

    /**
     * Reads one page of rows from the native store, then loads each row's message by msgId. Rows
     * whose message is not found are dropped, so a page can be shorter than pageSize. Each rebuilt
     * EMMessage takes its unread flag from the native row, and the kept rows are added to the
     * cache.
     */
    fun loadMoreMsgFromDB(exMsgId: Int?, pageSize: Int): List<ExEMMessage> {
        val messageList = mNativeHelper!!.loadMoreMsgFromDB(exMsgId, id, pageSize)
        if(messageList.size == 0){
            return messageList
        }
        val results: MutableList<ExEMMessage> = mutableListOf()
        for(exMessage in messageList){

            val message = emaConversation?.loadMessage(exMessage.msgId)
            if(message != null){
                exMessage.emMessage = EMMessage(message)
                exMessage.emMessage?.setUnread(exMessage.unread)
                results.add(exMessage)
            }
        }
        messageCache.addMessages(results)
        return results;
    }

    fun appendMessage(exMessage: ExEMMessage){
        this.messageCache.addMessage(exMessage)
    }

    fun updateMessage(exMessage: ExEMMessage, msgId: String){
        this.messageCache.updateMessage(exMessage, msgId)
    }

    fun clearMessage(exMessage: ExEMMessage){
        // Empties the whole cache; the native store and the SDK conversation are not touched.
        this.messageCache.clear()
    }

    fun removeMessage(msgId: String){
        // Only the cache and the native store change here; removeAllMessage also removes each
        // message from the SDK conversation.
        this.messageCache.removeMessage(msgId)
        mNativeHelper!!.removeMessage(msgId)
    }

    fun removeAllMessage(){

        // Each pass reloads a page of 20 with a null start id. Because every row in that page is
        // removed from the native store, the next pass sees other rows, and the loop ends when
        // none are left.
        while(true){
            val messageList = mNativeHelper!!.loadMoreMsgFromDB(null, this.id, 20)
            if(messageList.isEmpty()) break
            messageList.forEach{
                this.conversation?.removeMessage(it.msgId)
                mNativeHelper!!.removeMessage(it.msgId)
            }
        }
        // Each page's native rows are removed with it. The cache and any remaining native rows are
        // cleared after the EMConversation removals.
        this.messageCache.clear()
        mNativeHelper!!.clearMessage(this.id)
    }

    fun getAllMessages(): List<ExEMMessage>{
        return messageCache.getAllMessages().filterNotNull()
    }

    fun getLastMessage(): ExEMMessage? {
        return messageCache.getLastMessage()
    }

    fun getFirstMessage(): ExEMMessage? {
        return messageCache.getFirstMessage()
    }

    fun getAllEMMessage(): List<EMMessage>{
        val messages: MutableList<EMMessage> = mutableListOf()
        val exMessages = this.getAllMessages()
        exMessages.forEach{
            if(it.emMessage != null){
                messages.add(it.emMessage!!)
            }
        }
        return messages
    }

    fun markAllMessagesAsRead(){


        // The SDK conversation is marked one message at a time, using ids from the native store.
        // After that, the native store is marked for the whole conversation in one call.
        val msgIds = mNativeHelper!!.getAllMessageUnreadMsgId(this.id)
        for(id in msgIds){
            if(this.conversation != null) {
                this.conversation?.markMessageAsRead(id)
            }
        }

        mNativeHelper!!.markAllMessagesAsRead(this.id)
    }

    fun markMessageAsRead(msgId: String){
        if(this.conversation != null) {
            this.conversation?.markMessageAsRead(msgId)
        }
        if(mNativeHelper != null) {
            mNativeHelper?.markMessageAsRead(msgId)
        }
    }

    fun getLastEMMessage(): EMMessage?{
        val lastMessage = this.getLastMessage()
        if(lastMessage != null){
            return lastMessage.emMessage
        }
        return null
    }
    fun isMessageIn(message: EMMessage): Boolean{
        // A message belongs here only when both its conversation id and its card_pair attribute
        // match. One SDK conversation can therefore be split across several of these objects, one
        // per card pair.
        if(message.conversationId() != conversationId)
            return false
        if(message.getStringAttribute(EXT_CARD_PAIR) == cardPair)
            return true
        return false
    }


    companion object {
        const val EXT_CARD_PAIR = "card_pair"
        /**
         * Set only by init. Most methods use it with !!, so they throw NullPointerException if
         * init has not run.
         */
        private var mNativeHelper: ExEMNativeHelper? = null
        private val mConversations: MutableList<ExEMConversation> = mutableListOf()
        fun init(context: Context) {
            mNativeHelper = ExEMNativeHelper(context)
        }

        @Synchronized
        fun loadAllConversations(): List<ExEMConversation> {
            // Replaces the known list with the store's contents. Instances handed out earlier,
            // along with their caches, are then no longer found by getConversation.
            mConversations.clear()

            mConversations.addAll(mNativeHelper!!.getAllConversationsFromDB())
            return mConversations.toList();
        }

        @Synchronized
        fun getAllConversations(): List<ExEMConversation>{
            return mConversations.toList()
        }

        @Synchronized
        fun addNewMessages(messageList: List<EMMessage>){
            for(message in messageList){
                addNewMessage(message)
            }
        }

        @Synchronized
        fun addNewMessage(message: EMMessage) {
            val exMessage = mNativeHelper!!.addNewMessageToDB(message)
            if(exMessage != null) {
                val emConversationId = message.conversationId()
                val emCardPair = message.getStringAttribute("card_pair")
                val conversation =
                    this.getConversation(emConversationId, emCardPair)
                conversation?.appendMessage(exMessage)
            }
        }

        @Synchronized
        fun updateMessages(messageList: List<EMMessage>, msgIdList: List<String>){
            // Messages and ids are paired by index, so msgIdList must be at least as long as
            // messageList. An empty messageList gives the range 0..-1, which runs no iterations.
            val size = messageList.size
            for(i in 0..(size - 1)) {
                updateMessage(messageList[i], msgIdList[i])
            }
        }
        @Synchronized
        fun updateMessage(message: EMMessage, msgId: String){
            val exMessage = mNativeHelper!!.updateMessageToDB(message, msgId)
            if(exMessage != null) {
                val emConversationId = message.conversationId()
                val emCardPair = message.getStringAttribute("card_pair")
                val conversation =
                    this.getConversation(emConversationId, emCardPair)
                conversation?.updateMessage(exMessage, msgId)
            }
        }

        @Synchronized
        fun removeMessage(message: EMMessage) {

            val emConversationId = message.conversationId();
            val emCardPair = message.getStringAttribute("card_pair");

            val conversation = this.getConversation(emConversationId, emCardPair)
            if(conversation != null) {
                conversation.removeMessage(message.msgId)
            }
        }

        @Synchronized
        fun removeMessages(messageList: List<EMMessage>){
            for(message in messageList){
                this.removeMessage(message)
            }
        }
        @Synchronized
        fun getConversation(
            conversationId: String,
            cardPair: String
        ): ExEMConversation {
            // Matches on both conversationId and cardPair. On a miss, the native store gets or
            // creates the row for the current user and the result is remembered, so a second call
            // with the same pair returns the same instance.
            val conversation = mConversations.find {
                it.conversationId == conversationId && it.cardPair == cardPair
            }

            if (conversation != null) {
                return conversation;
            }

            val newConversation = mNativeHelper?.getOrCreateConversationFromDB(
                EMClient.getInstance().currentUser,
                conversationId,
                cardPair
            )
            mConversations.add(newConversation!!)
            return newConversation
        }
    }
}
