// Stand-in for the RTC library's JavaI420Buffer: the I420 buffer type a scaled frame comes back as. None is made here.
package com.superrtc;

public abstract class JavaI420Buffer implements VideoFrame.I420Buffer {
}
