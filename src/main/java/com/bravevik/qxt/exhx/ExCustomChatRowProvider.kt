/*
 * Maps custom chat messages to row types and presenters for the chat list. getCustomChatRowType
 * reads the integer SELFDEF_MSG attribute of a text message and, for most codes, splits it by
 * direction into a received or a sent type. getCustomChatRow calls it again and maps both
 * directions of a kind to one presenter class. getCustomChatRowTypeCount reports how many types
 * the constants define, so the constants, the two mappings and that count have to change together.
 */
package com.bravevik.qxt.exhx

import android.widget.BaseAdapter

import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter
import com.bravevik.qxt.exhx.presenter.EaseChatAudioCallRecordPresenter
import com.bravevik.qxt.exhx.presenter.EaseChatCompanyVisitPresenter
import com.bravevik.qxt.exhx.presenter.EaseChatConferenceInvitationPresenter
import com.bravevik.qxt.exhx.presenter.EaseChatFilePresenter
import com.bravevik.qxt.exhx.presenter.EaseChatNameCardPresenter
import com.bravevik.qxt.exhx.presenter.EaseChatPaymentPresenter
import com.bravevik.qxt.exhx.presenter.EaseChatRecallPresenter
import com.bravevik.qxt.exhx.presenter.EaseChatSystemMessagePresenter
import com.bravevik.qxt.exhx.presenter.EaseChatVideoCallRecordPresenter
import com.bravevik.qxt.exhx.presenter.EaseChatWhiteboardConferencePresenter

class ExCustomChatRowProvider: EaseCustomChatRowProvider {

    /**
     * Row types run from 1 to 18 with no gaps, and 0 is the result for messages that get no custom
     * row. Received and sent variants of a kind get separate numbers, although getCustomChatRow
     * builds the same presenter class for both.
     */
    companion object {
        const val MESSAGE_TYPE_RECV_PAYMENT: Int = 1
        const val MESSAGE_TYPE_SENT_PAYMENT: Int = 2
        const val MESSAGE_TYPE_RECV_COMPANY_VISIT: Int = 3
        const val MESSAGE_TYPE_SENT_COMPANY_VISIT: Int = 4
        const val MESSAGE_TYPE_SENT_VIDEOCALL_RECORD: Int = 5
        const val MESSAGE_TYPE_RECV_VIDEOCALL_RECORD: Int = 6
        const val MESSAGE_TYPE_SENT_AUDIOCALL_RECORD: Int = 7
        const val MESSAGE_TYPE_RECV_AUDIOCALL_RECORD: Int = 8
        const val MESSAGE_TYPE_RECV_NAME_CARD: Int = 9
        const val MESSAGE_TYPE_SENT_NAME_CARD: Int = 10
        const val MESSAGE_TYPE_RECALL: Int = 11
        const val MESSAGE_TYPE_SYSTEM_MESSAGE: Int = 12
        const val MESSAGE_TYPE_RECV_FILE: Int = 13
        const val MESSAGE_TYPE_SENT_FILE: Int = 14
        const val MESSAGE_TYPE_RECV_CONFERENCE_INVITATION: Int = 15
        const val MESSAGE_TYPE_SENT_CONFERENCE_INVITATION: Int = 16
        const val MESSAGE_TYPE_RECV_WHITEBOARD_CONFERENCE: Int = 17
        const val MESSAGE_TYPE_SENT_WHITEBOARD_CONFERENCE: Int = 18
    }
    /**
     * for custom chatrow type
     *
     * @param message
     * @return
     */
    override fun getCustomChatRowType(message: EMMessage): Int {
        // Only text messages carry the custom code; any other message type falls straight through
        // to the 0 at the end.
        if (message.type == EMMessage.Type.TXT) {
            // A missing attribute yields -1, which matches no branch below and so ends as 0. Any
            // direction other than RECEIVE takes the sent variant: code 2 on a received message
            // gives 6, and on a sent one gives 5.
            val msgType = message.getIntAttribute("SELFDEF_MSG", -1)
            //person Payment
            if (msgType == 0) {
                //收款
                return if (message.direct() == EMMessage.Direct.RECEIVE) {
                    MESSAGE_TYPE_RECV_PAYMENT
                } else {
                    MESSAGE_TYPE_SENT_PAYMENT
                }
            }

            //company Visit
            if (msgType == 1) {
                return if (message.direct() == EMMessage.Direct.RECEIVE) {
                    MESSAGE_TYPE_RECV_COMPANY_VISIT
                } else {
                    MESSAGE_TYPE_SENT_COMPANY_VISIT
                }
            }

            //video call record
            if (msgType == 2) {
                return if (message.direct() == EMMessage.Direct.RECEIVE) {
                    MESSAGE_TYPE_RECV_VIDEOCALL_RECORD
                } else {
                    MESSAGE_TYPE_SENT_VIDEOCALL_RECORD
                }
            }

            //audio call record
            if (msgType == 3) {
                return if (message.direct() == EMMessage.Direct.RECEIVE) {
                    MESSAGE_TYPE_RECV_AUDIOCALL_RECORD
                } else {
                    MESSAGE_TYPE_SENT_AUDIOCALL_RECORD
                }
            }

            //name card
            if (msgType == 4) {
                return if (message.direct() == EMMessage.Direct.RECEIVE) {
                    MESSAGE_TYPE_RECV_NAME_CARD
                } else {
                    MESSAGE_TYPE_SENT_NAME_CARD
                }
            }

            //recall Message
            if (msgType == 5) {
                // Recall and system codes ignore direction and map to one type each.
                return MESSAGE_TYPE_RECALL
            }

            //system message
            if (msgType == 6) {
                return MESSAGE_TYPE_SYSTEM_MESSAGE
            }

            // Code 7 maps received messages to MESSAGE_TYPE_RECV_FILE (13) and sent ones to
            // MESSAGE_TYPE_SENT_FILE (14). Both render through EaseChatFilePresenter.
            if (msgType == 7) {
                return if (message.direct() == EMMessage.Direct.RECEIVE) {
                    MESSAGE_TYPE_RECV_FILE
                } else {
                    MESSAGE_TYPE_SENT_FILE
                }
            }

            if (msgType == 8) {
                return if(message.direct() == EMMessage.Direct.RECEIVE){
                    MESSAGE_TYPE_RECV_CONFERENCE_INVITATION
                }else{
                    MESSAGE_TYPE_SENT_CONFERENCE_INVITATION
                }
            }

            // The whiteboard branch checks 10, so code 9, negative codes and codes above 10 reach
            // no branch and end as 0.
            if(msgType == 10){
                return if(message.direct() == EMMessage.Direct.RECEIVE){
                    MESSAGE_TYPE_RECV_WHITEBOARD_CONFERENCE
                }else{
                    MESSAGE_TYPE_SENT_WHITEBOARD_CONFERENCE
                }
            }
        }
        // 0 means the message needs no custom row; getCustomChatRow turns it into a null
        // presenter.
        return 0
    }

    /**
     * create custom ChatRow Presenter
     *
     * @param message
     * @param position
     * @param adapter
     * @return
     */
    override fun getCustomChatRow(message: EMMessage, position: Int, adapter: BaseAdapter?): EaseChatRowPresenter? {
        // The type is recomputed from the message, so this mapping stays in step with
        // getCustomChatRowType.
        val customChatRowType = getCustomChatRowType(message)

        // Each call builds a new presenter, and the received and sent variants of a kind share one
        // presenter class. Type 0 and any value not listed reach else and return null.
        return when(customChatRowType) {
            MESSAGE_TYPE_RECV_PAYMENT, MESSAGE_TYPE_SENT_PAYMENT -> EaseChatPaymentPresenter()
            MESSAGE_TYPE_SENT_COMPANY_VISIT, MESSAGE_TYPE_RECV_COMPANY_VISIT -> EaseChatCompanyVisitPresenter()
            MESSAGE_TYPE_SENT_VIDEOCALL_RECORD, MESSAGE_TYPE_RECV_VIDEOCALL_RECORD -> EaseChatVideoCallRecordPresenter()
            MESSAGE_TYPE_SENT_AUDIOCALL_RECORD, MESSAGE_TYPE_RECV_AUDIOCALL_RECORD -> EaseChatAudioCallRecordPresenter()
            MESSAGE_TYPE_SENT_NAME_CARD, MESSAGE_TYPE_RECV_NAME_CARD -> EaseChatNameCardPresenter()
            MESSAGE_TYPE_RECALL -> EaseChatRecallPresenter()
            MESSAGE_TYPE_SYSTEM_MESSAGE -> EaseChatSystemMessagePresenter()
            MESSAGE_TYPE_RECV_FILE, MESSAGE_TYPE_SENT_FILE -> EaseChatFilePresenter()
            MESSAGE_TYPE_RECV_CONFERENCE_INVITATION, MESSAGE_TYPE_SENT_CONFERENCE_INVITATION -> EaseChatConferenceInvitationPresenter()
            MESSAGE_TYPE_RECV_WHITEBOARD_CONFERENCE, MESSAGE_TYPE_SENT_WHITEBOARD_CONFERENCE -> EaseChatWhiteboardConferencePresenter()
            else -> null
        }
    }

    /**
     * get the total count of custom chatrow
     *
     * @return
     */
    override fun getCustomChatRowTypeCount(): Int {
        // Equals the number of MESSAGE_TYPE constants, 1 to 18, so adding a type means raising
        // this value too.
        return 18
    }
}
