/*
 * MVP contract for QR handling: the presenter issues extract, membership, join and group-load
 * requests, and the view gets one success or failure callback for each.
 */
package com.bravevik.qxt.qrcode

import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.IsUserInGroup
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class QrCodeConstract {
    interface View : BaseView {
        fun onQrcodeExtracted(qrcode: QrCodeBase)
        fun onQrcodeExtractedFailed(msg: String?)

        fun onChatGroupLoad(group: ChatGroup)
        fun onChatGroupLoadFailed(msg: String?)

        fun onIsUserInChatGroup(roles: IsUserInGroup)
        fun onIsUserInChatGroupFailed(msg: String?)

        fun onChatGroupAddSuccess(groupId: Int)
        fun onChatGroupAddFailed(msg: String?)

        /**
         * Receives any throwable that reaches the presenter's handleError, without a message.
         */
        fun onApiException()
    }

    interface Presenter : BasePresenter<View> {
        fun extract(codestr: String)
        fun getIsUserInChatGroup(groupId: Int)
        fun addToChatGroup(groupId: Int)
        fun loadChatGroup(groupId: Int)
    }
}
