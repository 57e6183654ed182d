// Stand-in for the chat UI kit's EaseChatRowVoicePlayer: plays a voice message, from its local file when there is
// one, else from its URL on the stub server; starting one stops the last.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.io.IOException;

public class EaseChatRowVoicePlayer {
    private static EaseChatRowVoicePlayer instance;
    private MediaPlayer player;

    public static synchronized EaseChatRowVoicePlayer getInstance(Context context) {
        if (instance == null) instance = new EaseChatRowVoicePlayer();
        return instance;
    }

    public void play(EMMessage message, MediaPlayer.OnCompletionListener listener) {
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        String local = body.getLocalUrl();
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(local != null && new File(local).exists() ? local : body.getRemoteUrl());
            player.setOnCompletionListener(done -> {
                stop();
                if (listener != null) listener.onCompletion(done);
            });
            player.prepare();
            player.start();
        } catch (IOException e) {
            stop();
        }
    }

    public void stop() {
        if (player != null) player.release();
        player = null;
    }
}
