// Stand-in for the chat SDK's EMCallSurfaceView: the view a call or conference stream is drawn in. Video is a
// renderer and is not carried, so it is a plain view that gets no frames.
package com.hyphenate.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.superrtc.VideoFrame;
import com.superrtc.sdk.VideoView;

public class EMCallSurfaceView extends View {
    private VideoView.EMCallViewScaleMode scaleMode = VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFit;

    public EMCallSurfaceView(Context context) {
        super(context);
    }

    public EMCallSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EMCallSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoView.EMCallViewScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(VideoView.EMCallViewScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    /** Called for each video frame the view shows; none arrive here. */
    public void onFrame(VideoFrame frame) {
    }
}
