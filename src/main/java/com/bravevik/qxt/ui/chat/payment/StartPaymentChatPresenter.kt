/*
 * Presenter for the payment-chat screen; it adds nothing to BasePresenterImpl.
 */
package com.bravevik.qxt.ui.chat.payment

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class StartPaymentChatPresenter : BasePresenterImpl<StartPaymentChatConstract.View>(), StartPaymentChatConstract.Presenter {

}
