// Stand-in for the RTC library's VideoView: only its scale modes are used.
package com.superrtc.sdk;

public class VideoView {
    public enum EMCallViewScaleMode { EMCallViewScaleModeAspectFit, EMCallViewScaleModeAspectFill }
}
