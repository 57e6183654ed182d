// Stand-in for the chat UI kit's EaseMessageAdapter: the messages of one conversation, in the order the conversation
// holds them, as EaseChatRow views; a custom row provider's types come through its presenters.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseMessageAdapter extends BaseAdapter {
    /** View types 0 and 1 are standard rows received and sent; custom type t is t + 1. */
    private static final int STANDARD_TYPES = 2;

    protected final Context context;
    protected final ListView listView;
    private final String toChatUsername;
    private List<EMMessage> items = new ArrayList<>();
    private EaseCustomChatRowProvider customRowProvider;
    private EaseChatMessageList.MessageListItemClickListener itemClickListener;

    public EaseMessageAdapter(Context context, String username, int chatType, ListView listView) {
        this.context = context;
        this.toChatUsername = username;
        this.listView = listView;
    }

    /** Set before the adapter is given to the list, as the list reads the number of view types once. */
    public void setCustomChatRowProvider(EaseCustomChatRowProvider provider) {
        customRowProvider = provider;
    }

    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Takes the conversation's messages as they are now. */
    public void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        items = conversation == null ? new ArrayList<>() : conversation.getAllMessages();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return STANDARD_TYPES + (customRowProvider == null ? 0 : customRowProvider.getCustomChatRowTypeCount());
    }

    private int customType(EMMessage message) {
        return customRowProvider == null ? 0 : customRowProvider.getCustomChatRowType(message);
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        int custom = customType(message);
        if (custom > 0) return custom + 1;
        return message.direct() == EMMessage.Direct.SEND ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position);
        EaseChatRow row = (EaseChatRow) convertView;
        if (row == null) {
            row = customType(message) > 0
                    ? customRowProvider.getCustomChatRow(message, position, this).createChatRow(context, message, position, this)
                    : new EaseChatRow(context, message, position, this);
        }
        row.setUpView(message, position, itemClickListener);
        return row;
    }
}
