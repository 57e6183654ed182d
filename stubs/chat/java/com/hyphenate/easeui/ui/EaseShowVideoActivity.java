// Stand-in for the chat UI kit's EaseShowVideoActivity: plays the video of the message in its "msg" extra, from the
// local file when it is on this device, else from its URL on the stub server.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;

import java.io.File;

public class EaseShowVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EMMessage message = getIntent().getParcelableExtra("msg");
        EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        String local = body.getLocalUrl();
        videoView.setVideoPath(local != null && new File(local).exists() ? local : body.getRemoteUrl());
        videoView.start();
    }
}
