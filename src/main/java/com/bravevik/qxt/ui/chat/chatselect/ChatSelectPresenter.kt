/*
 * Supplies the screen's presenter, adding nothing to the base implementation.
 */
package com.bravevik.qxt.ui.chat.chatselect

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class ChatSelectPresenter:BasePresenterImpl<ChatSelectConstract.View>(),ChatSelectConstract.Presenter{
}
