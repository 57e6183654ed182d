/*
 * Renders one conference participant as a tile with an avatar block, a speaker indicator, a video
 * surface and a per-member mute button. The owner supplies the stream id and user name and sets
 * the audio, video, speaker and full-screen state. The audio, video and full-screen flags are
 * stored for later reads, while the speaker state lives only in the indicator's visibility. A
 * click on the mute button flips a local mute flag and swaps its icon. It then reports the stream
 * id and the new state to the registered listener.
 */
package com.bravevik.qxt.exhx.ui.conference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.superrtc.sdk.VideoView;
import com.bravevik.qxt.R;
import com.bravevik.qxt.caches.avatar.Avatar;
import com.bravevik.qxt.exhx.ExEMCallSurfaceView;

public class ConferenceMemberView extends FrameLayout {
    private ImageView ivAvatar;
    private ImageView ivSpeaker;
    private ExEMCallSurfaceView svVideo;
    private TextView tvAvatar;
    private LinearLayout llAvatar;
    private ImageView ivMute;
    /**
     * Only a click on the mute button changes this; it starts false and is not reset when a new
     * stream id or user is set.
     */
    private boolean isMute = false;
    private boolean isFullScreen = false;
    private boolean isAudioOff;
    private boolean isVideoOff;
    private OnMuteStateChangedListener muteStateChangedListener;
    private String streamId;
    private String userImName;

    public ConferenceMemberView(Context context) {
        super(context);
        init();
    }

    public ConferenceMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConferenceMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this. It inflates the layout directly into this FrameLayout, so
     * findViewById reaches the child views immediately.
     */
    private void init() {
        ConferenceMemberView rootView = this;
        LayoutInflater.from(getContext()).inflate(R.layout.view_conference_member, rootView);
        ivAvatar = (ImageView) findViewById(com.bravevik.qxtgrb.R.id.ivAvatar);
        tvAvatar = (TextView) findViewById(R.id.tvAvatar);
        llAvatar = findViewById(R.id.llAvatar);
        ivSpeaker = (ImageView) findViewById(R.id.ivSpeaker);
        svVideo = (ExEMCallSurfaceView) findViewById(R.id.svVideo);
        ivMute = findViewById(R.id.ivMuteMember);
        // Aspect-fill makes the video cover the whole tile, cropping overflow, instead of leaving
        // bars.
        svVideo.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
        ivMute.setOnClickListener(view -> rootView.onClickListener(view));
    }

    /**
     * Only records the flag; no child view changes. getAudioOff returns it.
     */
    public void setAudioOff(boolean audioOff) {
        isAudioOff = audioOff;
    }

    public void setVideoOff(boolean videoOff) {
        isVideoOff = videoOff;
    }

    /**
     * The indicator's visibility is the only record of speaker state, and isSpeaker reads it back.
     */
    public void setSpeaker(boolean isSpeaker) {
        ivSpeaker.setVisibility(isSpeaker ? VISIBLE : GONE);
    }

    public void setUserImName(String imName) {
        userImName = imName;
        // The comparison is called on the logged-in user's name, so a null imName gives false and
        // takes the other-member branch. For the local user, the text shows "我" and the mute
        // button is hidden.
        if (EMClient.getInstance().getCurrentUser().equals(userImName)) {
            Avatar.INSTANCE.with(this).loadByImUser(imName).into(ivAvatar);
            tvAvatar.setText("我");
            ivMute.setVisibility(GONE);
        } else {
            Log.i("xuad", imName + "--");
            // For other members, the avatar loader fills both the image and the text view, and the
            // mute button is shown so that member can be muted.
            Avatar.INSTANCE.with(this).loadByImUser(imName).into(ivAvatar).into(tvAvatar);
            ivMute.setVisibility(VISIBLE);
        }

    }

    /**
     * Stores the flag and always shows the avatar block; passing false does not hide it.
     */
    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;

        llAvatar.setVisibility(VISIBLE);

    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean getAudioOff() {
        return isAudioOff;
    }

    public boolean isVideoOff() {
        return isVideoOff;
    }

    /**
     * This is true only after setSpeaker(true) and false after setSpeaker(false).
     */
    public boolean isSpeaker() {
        return ivSpeaker.getVisibility() == VISIBLE;
    }

    public String getUserImName() {
        return userImName;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public ExEMCallSurfaceView getSurfaceView() {
        return svVideo;
    }

    public void setOnMuteStateChangedListener(OnMuteStateChangedListener muteStateChangedListener) {
        this.muteStateChangedListener = muteStateChangedListener;
    }

    /**
     * The first click turns isMute from false to true, shows the closed-voice icon and reports
     * (streamId, true). A second click reverts both. streamId is null if setStreamId was never
     * called.
     */
    private void onClickListener(View view) {
        if (view.getId() == R.id.ivMuteMember) {
            isMute = !isMute;
            if (isMute) {
                ivMute.setImageResource(R.drawable.ic_conference_member_voice_close);
            } else {
                ivMute.setImageResource(R.drawable.ic_conference_member_voice_open);
            }

            if (muteStateChangedListener != null) {
                muteStateChangedListener.onMuteStateChanged(streamId, isMute);
            }
        }
    }

    public interface OnMuteStateChangedListener {
        void onMuteStateChanged(String streamId, boolean isMute);
    }

}
