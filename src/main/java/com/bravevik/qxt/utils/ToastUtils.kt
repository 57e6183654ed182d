/*
 * Shows toasts from any thread and keeps at most one on screen by cancelling the one held in
 * curToast. init must be called with a context before any showToast. Off the main thread, or when
 * a delay is given, the call is wrapped in an Observable that runs on the main thread, optionally
 * after the delay. That Observable calls showToast again with no delay, so the direct branch runs.
 */
package com.bravevik.qxt.utils

import android.content.Context
import android.os.Looper
import android.widget.Toast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object ToastUtils {

    /**
     * Stays null until init is called; showToast dereferences it with !!, so calling it before
     * init throws.
     */
    private var appContext: Context? = null

    /**
     * Read and replaced only inside the main-thread branch, so cancel and show do not race.
     */
    private var curToast: Toast? = null

    @JvmStatic
    fun init(appContext: Context){
        this.appContext = appContext
    }

    @JvmStatic
    fun showToast(text: String, delayed: Long = 0, showType: Int = Toast.LENGTH_SHORT) {
        if(Looper.myLooper() == Looper.getMainLooper() && delayed == 0L){
            curToast?.cancel()
            curToast = Toast.makeText(appContext!!, text, showType)
            curToast?.show()
        } else {
            // Exceptions from the nested call are printed here; the subscribe calls below pass no
            // error handler.
            val task = Observable.create<Any> {
                try {
                    showToast(text, 0, showType)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                it.onComplete()
            }.subscribeOn(AndroidSchedulers.mainThread())
            if(delayed == 0L){
                task.subscribe()
            } else {
                // A call such as showToast("x", 500), even from the main thread, goes to this
                // branch and shows the toast about 500 ms later.
                task.delaySubscription(delayed, TimeUnit.MILLISECONDS).subscribe()
            }
        }
    }

    @JvmStatic
    fun showToast(text: String, delayed: Long = 0) {
        if(Looper.myLooper() == Looper.getMainLooper() && delayed == 0L){
            curToast?.cancel()
            curToast = Toast.makeText(appContext!!, text, Toast.LENGTH_SHORT)
            curToast?.show()
        } else {
            val task = Observable.create<Any> {
                try {
                    showToast(text)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                it.onComplete()
            }.subscribeOn(AndroidSchedulers.mainThread())
            if(delayed == 0L){
                task.subscribe()
            } else {
                task.delaySubscription(delayed, TimeUnit.MILLISECONDS).subscribe()
            }
        }
    }
}
