/*
 * Registers the company visit row with EaseUI's presenter mechanism: onCreateChatRow builds a new
 * EaseChatRowCompanyVisit for each message, passing the context, message, list position and
 * adapter through unchanged.
 */
package com.bravevik.qxt.exhx.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.bravevik.qxt.exhx.wedget.EaseChatRowCompanyVisit;

public class EaseChatCompanyVisitPresenter extends EaseChatRowPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowCompanyVisit(cxt, message, position, adapter);
    }
}
