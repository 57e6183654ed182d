/*
 * Presenter for the chat info screen, with nothing added to its base class.
 */
package com.bravevik.qxt.ui.chat.chatinfo

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class ChatInfoPresenter : BasePresenterImpl<ChatInfoConstract.View>(), ChatInfoConstract.Presenter {
}
