/*
 * Turns the view's requests into model calls and routes the models' events back as view callbacks.
 * Each request only starts work on QrCodeModel or ChatGroupModel. Results arrive later through
 * handleEvent, which picks a handler from the sending model and the event's subType. Each handler
 * unwraps an ApiResponse: with code 200, data is cast to the expected type and passed to the
 * success callback; any other code passes msg to the failure callback.
 */
package com.bravevik.qxt.qrcode

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.IsUserInGroup
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ChatGroupModel
import com.bravevik.qxt.models.QrCodeModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import io.reactivex.disposables.Disposable

class QrCodePresenter : BasePresenterImpl<QrCodeConstract.View>(), QrCodeConstract.Presenter {
    private val qrcodeModel: QrCodeModel = QrCodeModel()
    private var chatGroupModel: ChatGroupModel = ChatGroupModel()
    /**
     * Holds only the current extraction's subscription; the model disposes it before a new
     * extraction starts.
     */
    private var disposable: Disposable? = null

    override fun extract(codestr: String) {
        qrcodeModel.release(disposable)
        disposable = qrcodeModel.extractQrCode(codestr)
    }

    override fun getIsUserInChatGroup(groupId: Int) {
        val userId = ApiManager.token?.additionalInformation?.id
        // With no logged-in user id no request is made, and the view gets no callback.
        userId?.let { chatGroupModel.isUserInChatGroup(groupId, it) }
    }

    override fun addToChatGroup(groupId: Int) {
        val userId = ApiManager.token?.additionalInformation?.id
        userId?.let { chatGroupModel.addUsersToChatGroup(listOf(it), groupId) }
    }

    override fun loadChatGroup(groupId: Int) {
        chatGroupModel.getChatGroupById(groupId)
    }

    override fun handleEvent(event: Event) {
        // Events whose sender is neither of these two models, or whose subType is not listed, are
        // ignored.
        when {
            event.from == qrcodeModel -> {
                when (event.subType) {
                    QrCodeModel.SubType.TYPE_QRCODE_EXTRACT -> handleQrcodeExtractedEvent(event)
                }
            }
            event.from == chatGroupModel -> {
                when (event.subType) {
                    ChatGroupModel.SubType.TYPE_IS_USER_IN_CHATGROUP -> handleIsUserInChatGroupEvent(event)
                    ChatGroupModel.SubType.TYPE_ADD_USERS_TO_CHATGROUP -> handleChatGroupAddEvent(event)
                    ChatGroupModel.SubType.TYPE_GET_CHAT_GROUP -> handleChatGroupLoadEvent(event)
                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        mView?.onApiException()
    }

    /**
     * Content that is not an ApiResponse is dropped by the safe cast, so no view callback fires.
     */
    private fun handleQrcodeExtractedEvent(event: Event) {
        (event.content as? ApiResponse<*>)?.apply {
            if (code != 200) mView?.onQrcodeExtractedFailed(msg) else mView?.onQrcodeExtracted(data as QrCodeBase)
        }
    }

    private fun handleIsUserInChatGroupEvent(event: Event) {
        (event.content as? ApiResponse<*>)?.apply {
            if (code != 200) mView?.onIsUserInChatGroupFailed(msg) else mView?.onIsUserInChatGroup(data as IsUserInGroup)
        }
    }

    private fun handleChatGroupAddEvent(event: Event) {
        (event.content as? ApiResponse<*>)?.apply {
            // data arrives as some Number, so it is converted to the Int group id.
            if (code != 200) mView?.onChatGroupAddFailed(msg) else mView?.onChatGroupAddSuccess((data as Number).toInt())
        }
    }

    private fun handleChatGroupLoadEvent(event: Event) {
        (event.content as? ApiResponse<*>)?.apply {
            if (code != 200) mView?.onChatGroupLoadFailed(msg) else mView?.onChatGroupLoad(data as ChatGroup)
        }
    }
}
