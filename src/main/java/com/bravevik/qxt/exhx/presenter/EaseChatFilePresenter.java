/*
 * Registers the custom file row with EaseUI's presenter mechanism: onCreateChatRow builds a new
 * EaseChatRowCostomFile for each message and also records the context it was given.
 */
package com.bravevik.qxt.exhx.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.bravevik.qxt.exhx.wedget.EaseChatRowCostomFile;

public class EaseChatFilePresenter extends EaseChatRowPresenter {
    /**
     * Overwritten on every row creation, so it holds the context from the most recent call.
     */
    Context cxt;

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {

        this.cxt = cxt;
        return new EaseChatRowCostomFile(cxt, message, position, adapter);
    }
}
