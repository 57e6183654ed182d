// Stand-in for the RTC library's RtcConnection: only the format of external video data is used.
package com.superrtc.sdk;

public class RtcConnection {
    public enum FORMAT { NV21 }
}
