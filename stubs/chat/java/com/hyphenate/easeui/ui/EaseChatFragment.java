// Stand-in for the chat UI kit's EaseChatFragment (the app's fork of it): the chat screen the app extends. It reads
// its "userId" and "chatType" arguments, finds its message list (id ease_message_list) and input menu (id
// ease_input_menu) in the layout the subclass inflates, sends typed text, pictures and videos, marks the conversation
// read while it is shown, and hands clicks to the EaseChatFragmentHelper. isSelect and selectList hold the
// multi-select mode of the rows.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bravevik.qxt.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayer;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EaseChatFragment extends Fragment {
    public interface EaseChatFragmentHelper {
        /** Called on each message before it is sent. */
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username, String nickname);

        /** Returns true when it has handled the click. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /** Returns true when it has handled the click. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    /** The request code the subclass picks a video under; its result goes to getVideoPath. */
    protected static final int REQUEST_CODE_SELECT_VIDEO = 7;

    /** Multi-select mode of the message rows, shared by the chat screen and its activity. */
    public static boolean isSelect = false;
    public static List<EMMessage> selectList = new ArrayList<>();

    public int chatType;
    public String toChatUsername;
    public EMConversation conversation;
    public EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    public EaseChatFragmentHelper chatFragmentHelper;

    private final EMMessageListener conversationWatcher = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if (message.conversationId().equals(toChatUsername)) {
                    conversation.markAllMessagesAsRead();
                    messageList.refreshSelectLast();
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            messageList.refresh();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            messageList.refresh();
        }
    };

    public EaseChatFragment() {
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper helper) {
        chatFragmentHelper = helper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        chatType = arguments.getInt("chatType", EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = arguments.getString("userId");
        messageList = requireView().findViewById(R.id.ease_message_list);
        inputMenu = requireView().findViewById(R.id.ease_input_menu);
        setUpView();
    }

    protected void setUpView() {
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, chatType == EaseConstant.CHATTYPE_GROUP
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        conversation.markAllMessagesAsRead();
        messageList.init(toChatUsername, chatType, chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider());
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public boolean onBubbleClick(EMMessage message) {
                if (chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message)) return true;
                if (message.getType() == EMMessage.Type.VOICE) {
                    EaseChatRowVoicePlayer.getInstance(getContext()).play(message, null);
                    return true;
                }
                if (message.getType() == EMMessage.Type.VIDEO) {
                    startActivity(new Intent(getContext(), EaseShowVideoActivity.class).putExtra("msg", message));
                    return true;
                }
                return false;
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                if (chatFragmentHelper != null) chatFragmentHelper.onMessageBubbleLongClick(message);
            }

            @Override
            public void onUserAvatarClick(String username) {
                if (chatFragmentHelper != null) chatFragmentHelper.onAvatarClick(username);
            }

            @Override
            public void onUserAvatarLongClick(String username, String nickname) {
                if (chatFragmentHelper != null) chatFragmentHelper.onAvatarLongClick(username, nickname);
            }
        });
        inputMenu.setChatInputMenuListener(this::sendTextMessage);
        registerExtendMenuItem();
        messageList.refreshSelectLast();
    }

    /** Where the subclass adds its items to the input menu's extend menu. */
    protected void registerExtendMenuItem() {
    }

    @Override
    public void onStart() {
        super.onStart();
        EMClient.getInstance().chatManager().addMessageListener(conversationWatcher);
        conversation.markAllMessagesAsRead();
        messageList.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(conversationWatcher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CODE_SELECT_VIDEO) {
            getVideoPath(data);
        } else if (requestCode == REQUEST_CODE_CAMERA && data != null && data.getExtras() != null) {
            File file = newImageFile();
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                sendImageMessage(file.getAbsolutePath());
            } catch (IOException ignored) {
                // nothing was taken
            }
        } else if (requestCode == REQUEST_CODE_LOCAL && data != null && data.getData() != null) {
            File file = newImageFile();
            try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                sendImageMessage(file.getAbsolutePath());
            } catch (IOException ignored) {
                // the picked picture could not be read
            }
        }
    }

    private File newImageFile() {
        return new File(PathUtil.getInstance().getImagePath(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public void selectPicFromCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
    }

    public void selectPicFromLocal() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_LOCAL);
    }

    /** The picked video's result (request code 7); the subclass sends it. */
    protected void getVideoPath(Intent data) {
    }

    /** A file picked for upload; the subclass uploads and sends it. */
    protected void uploadFile(File file) {
    }

    /** Lets the subclass send typed text itself (an @-mention); false leaves sending to this class. */
    protected boolean extendAtMessage(String content) {
        return false;
    }

    protected void sendTextMessage(String content) {
        if (extendAtMessage(content)) return;
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
    }

    /** Sends a message of this chat (as a group message in a group) and shows it. */
    public void sendMessage(EMMessage message) {
        if (message == null) return;
        if (chatType == EaseConstant.CHATTYPE_GROUP) message.setChatType(EMMessage.ChatType.GroupChat);
        if (chatFragmentHelper != null) chatFragmentHelper.onSetMessageAttributes(message);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (messageList != null) messageList.refresh();
            }

            @Override
            public void onError(int code, String error) {
                if (messageList != null) messageList.refresh();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refreshSelectLast();
    }

    /** Puts the selected messages in time order. */
    protected void sort() {
        Collections.sort(selectList, (a, b) -> Long.compare(a.getMsgTime(), b.getMsgTime()));
    }
}
