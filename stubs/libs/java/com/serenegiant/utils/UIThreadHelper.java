// Stand-in for serenegiant libcommon (com.serenegiant.utils.UIThreadHelper): runs a task on the main
// thread, at once when called there.
package com.serenegiant.utils;

import android.os.Handler;
import android.os.Looper;

public final class UIThreadHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UIThreadHelper() {
    }

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else MAIN.post(task);
    }
}
