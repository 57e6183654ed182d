// Stand-in for the libyuv JNI wrapper (com.wuwang.libyuv.YuvUtils): the conversions the app calls,
// computed in plain Java. Frames are packed with no row padding: NV21 is the Y plane then interleaved
// V,U pairs; I420 is the Y plane, then the U plane, then the V plane, each chroma plane a quarter of Y.
// Arguments follow libyuv's order, source first; swapUV exchanges the two chroma planes (YV12 / NV12).
package com.wuwang.libyuv;

public final class YuvUtils {
    private YuvUtils() {
    }

    /** Scales an NV21 frame to dstWidth x dstHeight; filterMode 0 samples the nearest pixel, others blend (bilinear). */
    public static void NV21Scale(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight, int filterMode) {
        boolean bilinear = filterMode != 0;
        scale(src, 0, width, height, 1, dst, 0, dstWidth, dstHeight, bilinear);
        scale(src, width * height, width / 2, height / 2, 2, dst, dstWidth * dstHeight, dstWidth / 2, dstHeight / 2, bilinear);
    }

    public static void NV21ToI420(byte[] src, byte[] dst, int width, int height, boolean swapUV) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(src, 0, dst, 0, ySize);
        int u = ySize + (swapUV ? quarter : 0);
        int v = ySize + (swapUV ? 0 : quarter);
        for (int i = 0; i < quarter; i++) {
            dst[v + i] = src[ySize + 2 * i];
            dst[u + i] = src[ySize + 2 * i + 1];
        }
    }

    public static void I420ToNV21(byte[] src, byte[] dst, int width, int height, boolean swapUV) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(src, 0, dst, 0, ySize);
        int u = ySize + (swapUV ? quarter : 0);
        int v = ySize + (swapUV ? 0 : quarter);
        for (int i = 0; i < quarter; i++) {
            dst[ySize + 2 * i] = src[v + i];
            dst[ySize + 2 * i + 1] = src[u + i];
        }
    }

    /** NV21 to I420, turned clockwise by degrees (0, 90, 180, 270); 90 and 270 give a height x width frame. */
    public static void NV21ToI420Rotate(byte[] src, int width, int height, byte[] dst, int degrees, boolean swapUV) {
        byte[] i420 = new byte[width * height * 3 / 2];
        NV21ToI420(src, i420, width, height, swapUV);
        rotateI420(i420, width, height, dst, (degrees / 90) & 3);
    }

    /** I420 turned clockwise by degrees into tmp, then converted to NV21 in dst. */
    public static void I420ToNV21Rotate(byte[] src, int width, int height, byte[] dst, int degrees, byte[] tmp, boolean swapUV) {
        int turns = (degrees / 90) & 3;
        rotateI420(src, width, height, tmp, turns);
        boolean across = (turns & 1) == 1;
        I420ToNV21(tmp, dst, across ? height : width, across ? width : height, swapUV);
    }

    private static void rotateI420(byte[] src, int width, int height, byte[] dst, int turns) {
        int ySize = width * height;
        int quarter = ySize / 4;
        rotate(src, 0, width, height, dst, 0, turns);
        rotate(src, ySize, width / 2, height / 2, dst, ySize, turns);
        rotate(src, ySize + quarter, width / 2, height / 2, dst, ySize + quarter, turns);
    }

    /** Turns one plane of w x h bytes clockwise by a quarter turn times turns. */
    private static void rotate(byte[] src, int srcOffset, int w, int h, byte[] dst, int dstOffset, int turns) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int target;
                switch (turns) {
                    case 1: target = x * h + (h - 1 - y); break;
                    case 2: target = (h - 1 - y) * w + (w - 1 - x); break;
                    case 3: target = (w - 1 - x) * h + y; break;
                    default: target = y * w + x;
                }
                dst[dstOffset + target] = src[srcOffset + y * w + x];
            }
        }
    }

    /** Scales one plane of sw x sh pixels of channels interleaved bytes each. */
    private static void scale(byte[] src, int srcOffset, int sw, int sh, int channels,
                              byte[] dst, int dstOffset, int dw, int dh, boolean bilinear) {
        for (int y = 0; y < dh; y++) {
            float sy = Math.max(0f, Math.min(sh - 1f, (y + 0.5f) * sh / dh - 0.5f));
            int y0 = bilinear ? (int) sy : y * sh / dh;
            int y1 = Math.min(y0 + 1, sh - 1);
            float fy = bilinear ? sy - y0 : 0f;
            for (int x = 0; x < dw; x++) {
                float sx = Math.max(0f, Math.min(sw - 1f, (x + 0.5f) * sw / dw - 0.5f));
                int x0 = bilinear ? (int) sx : x * sw / dw;
                int x1 = Math.min(x0 + 1, sw - 1);
                float fx = bilinear ? sx - x0 : 0f;
                for (int c = 0; c < channels; c++) {
                    int p00 = src[srcOffset + (y0 * sw + x0) * channels + c] & 0xff;
                    int p01 = src[srcOffset + (y0 * sw + x1) * channels + c] & 0xff;
                    int p10 = src[srcOffset + (y1 * sw + x0) * channels + c] & 0xff;
                    int p11 = src[srcOffset + (y1 * sw + x1) * channels + c] & 0xff;
                    float top = p00 + (p01 - p00) * fx;
                    float bottom = p10 + (p11 - p10) * fx;
                    dst[dstOffset + (y * dw + x) * channels + c] = (byte) Math.round(top + (bottom - top) * fy);
                }
            }
        }
    }
}
