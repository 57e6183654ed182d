/*
 * Registers the payment row with EaseUI's presenter mechanism: onCreateChatRow builds a new
 * EaseChatRowPayment for each message, passing the context, message, list position and adapter
 * through unchanged.
 */
package com.bravevik.qxt.exhx.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.bravevik.qxt.exhx.wedget.EaseChatRowPayment;

/**
 * 说明： 咨询服务费用单
 */
public class EaseChatPaymentPresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowPayment(cxt, message, position, adapter);
    }
}
