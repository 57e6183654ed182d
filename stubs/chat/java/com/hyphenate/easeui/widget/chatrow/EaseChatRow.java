// Stand-in for the chat UI kit's EaseChatRow: one message in the chat list, built from plain views: the time, a
// selection box (in multi-select mode), the sender's avatar and (in groups) nickname, the bubble and the sending state.
// It shows the standard message types itself; a custom row subclasses it, puts its own content into bubbleLayout in
// onInflateView() (called on the first setUpView, once the subclass is built) and fills it from `message` in onSetUpView().
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevik.qxt.R;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.util.DateUtils;

import java.io.File;
import java.util.Date;

public class EaseChatRow extends LinearLayout {
    /** A time is shown above a message more than this long after the one before it. */
    private static final long TIME_GAP_MS = 5 * 60 * 1000;

    protected final Context context;
    protected final BaseAdapter adapter;
    protected final LayoutInflater inflater;
    protected EMMessage message;
    protected int position;
    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;
    protected final TextView timeStampView;
    protected final CheckBox selectBox;
    protected final ImageView userAvatarView;
    protected final TextView usernickView;
    protected final FrameLayout bubbleLayout;
    protected final TextView statusView;
    private TextView contentText;
    private ImageView contentImage;
    private boolean inflated;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        int padding = dp(8);
        timeStampView = new TextView(context);
        timeStampView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(timeStampView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout line = new LinearLayout(context);
        line.setPadding(padding, padding / 2, padding, padding / 2);
        selectBox = new CheckBox(context);
        selectBox.setClickable(false);
        userAvatarView = new ImageView(context);
        userAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setPadding(padding, 0, padding, 0);
        usernickView = new TextView(context);
        bubbleLayout = new FrameLayout(context);
        bubbleLayout.setPadding(padding, padding, padding, padding);
        statusView = new TextView(context);
        column.addView(usernickView);
        column.addView(bubbleLayout);
        column.addView(statusView);
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        bubbleLayout.setBackgroundColor(sent ? Color.rgb(0xA8, 0xE6, 0x7A) : Color.rgb(0xEE, 0xEE, 0xEE));
        column.setGravity(sent ? Gravity.END : Gravity.START);
        View spacer = new View(context);
        line.addView(selectBox);
        if (sent) line.addView(spacer, new LayoutParams(0, 1, 1));
        if (!sent) line.addView(userAvatarView, new LayoutParams(dp(40), dp(40)));
        line.addView(column);
        if (sent) line.addView(userAvatarView, new LayoutParams(dp(40), dp(40)));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Adds the content views into bubbleLayout; called once, before the row is first set up (after the subclass is built). */
    protected void onInflateView() {
        contentText = new TextView(context);
        contentText.setTextColor(Color.BLACK);
        contentImage = new ImageView(context);
        contentImage.setAdjustViewBounds(true);
        contentImage.setMaxWidth(dp(160));
        contentImage.setMaxHeight(dp(160));
        bubbleLayout.addView(contentText);
        bubbleLayout.addView(contentImage);
    }

    protected void onFindViewById() {
    }

    /** Fills the content views from `message`. */
    protected void onSetUpView() {
        boolean image = message.getType() == EMMessage.Type.IMAGE;
        contentText.setVisibility(image ? GONE : VISIBLE);
        contentImage.setVisibility(image ? VISIBLE : GONE);
        switch (message.getType()) {
            case TXT:
                contentText.setText(EaseSmileUtils.getSmiledText(context, ((EMTextMessageBody) message.getBody()).getMessage()));
                break;
            case IMAGE:
                Bitmap bitmap = thumbnail(((EMFileMessageBody) message.getBody()).getLocalUrl());
                if (bitmap == null) contentImage.setImageResource(R.drawable.ease_default_image);
                else contentImage.setImageBitmap(bitmap);
                break;
            case VOICE:
                contentText.setText("[语音] " + ((EMVoiceMessageBody) message.getBody()).getLength() + "″");
                break;
            case VIDEO:
                contentText.setText("[视频] " + ((EMVideoMessageBody) message.getBody()).getDuration() + "″");
                break;
            default:
                contentText.setText("[文件] " + ((EMFileMessageBody) message.getBody()).getFileName());
        }
    }

    /** The image at this path, scaled down to the bubble and kept in EaseImageCache; null when it is not on this device. */
    private Bitmap thumbnail(String path) {
        Bitmap bitmap = EaseImageCache.getInstance().get(path);
        if (bitmap != null || path == null || !new File(path).exists()) return bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / dp(160));
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) EaseImageCache.getInstance().put(path, bitmap);
        return bitmap;
    }

    public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        if (!inflated) {
            inflated = true;
            onInflateView();
            onFindViewById();
        }
        EMMessage previous = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
        boolean showTime = previous == null || message.getMsgTime() - previous.getMsgTime() > TIME_GAP_MS;
        timeStampView.setVisibility(showTime ? VISIBLE : GONE);
        timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
        EaseUserUtils.setUserAvatar(message.getFrom(), userAvatarView);
        boolean groupReceived = message.getChatType() == EMMessage.ChatType.GroupChat && message.direct() == EMMessage.Direct.RECEIVE;
        usernickView.setVisibility(groupReceived ? VISIBLE : GONE);
        if (groupReceived) EaseUserUtils.setUserNick(message.getFrom(), usernickView);
        EMMessage.Status status = message.status();
        statusView.setVisibility(status == EMMessage.Status.INPROGRESS || status == EMMessage.Status.FAIL ? VISIBLE : GONE);
        statusView.setText(status == EMMessage.Status.FAIL ? "发送失败" : "发送中");
        selectBox.setVisibility(EaseChatFragment.isSelect ? VISIBLE : GONE);
        selectBox.setChecked(selectedIndex() >= 0);
        setOnClickListener(EaseChatFragment.isSelect ? view -> toggleSelected() : null);
        setClickable(EaseChatFragment.isSelect);
        bubbleLayout.setOnClickListener(view -> {
            if (EaseChatFragment.isSelect) toggleSelected();
            else if (itemClickListener != null) itemClickListener.onBubbleClick(this.message);
        });
        bubbleLayout.setOnLongClickListener(view -> {
            if (itemClickListener != null && !EaseChatFragment.isSelect) itemClickListener.onBubbleLongClick(this.message);
            return true;
        });
        userAvatarView.setOnClickListener(view -> {
            if (itemClickListener != null) itemClickListener.onUserAvatarClick(this.message.getFrom());
        });
        userAvatarView.setOnLongClickListener(view -> {
            String nick = usernickView.getText().toString();
            if (itemClickListener != null) itemClickListener.onUserAvatarLongClick(this.message.getFrom(), nick.isEmpty() ? null : nick);
            return true;
        });
        onSetUpView();
    }

    private int selectedIndex() {
        for (int i = 0; i < EaseChatFragment.selectList.size(); i++) {
            if (EaseChatFragment.selectList.get(i).getMsgId().equals(message.getMsgId())) return i;
        }
        return -1;
    }

    private void toggleSelected() {
        int index = selectedIndex();
        if (index >= 0) EaseChatFragment.selectList.remove(index);
        else EaseChatFragment.selectList.add(message);
        selectBox.setChecked(index < 0);
    }
}
