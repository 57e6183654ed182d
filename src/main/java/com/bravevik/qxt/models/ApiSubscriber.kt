/*
 * RxJava subscriber for API responses that keeps itself registered with a BaseModel from
 * construction until completion or error. Each non-null response goes to callback. An error shows
 * a toast chosen by exception type, posts an exception event whose source is the model, then runs
 * the optional error callback.
 */
package com.bravevik.qxt.models

import android.util.Log
import android.util.MalformedJsonException

import com.google.gson.JsonSyntaxException
import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.apis.InvalidRefreshTokenException
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.utils.ToastUtils

import io.reactivex.subscribers.DisposableSubscriber

import java.net.ConnectException
import java.net.UnknownHostException

import retrofit2.HttpException

class ApiSubscriber<T>(val model: BaseModel, val callback: (value: ApiResponse<T>) -> Unit): DisposableSubscriber<ApiResponse<T>>() {
    private var errorCallback: ((t: Throwable?) -> Unit)? = null
    init {
        model.register(this)
    }

    /**
     * Returns this so it can be chained after the constructor, before the subscriber is handed to
     * a flowable.
     */
    fun errorCallback(error: (t: Throwable?) -> Unit): ApiSubscriber<T> {
        errorCallback = error
        return this
    }

    override fun onComplete() {
        model.release(this)
    }

    override fun onNext(t: ApiResponse<T>?) {
        // A null response is ignored. A response carrying the invalid-refresh-token code still
        // reaches callback after the event is posted.
        t?.also {
            // 6009: refresh token no longer valid
            if (it.code == ApiResponse.CODE_INVALID_REFRESH_TOKEN) {
                EventManager.post(Event(this, InvalidRefreshTokenException::class.java))
            }
            callback(it)
        }
    }

    override fun onError(t: Throwable?) {
        model.release(this)
        Log.e("apiSubscriber", "api error $t")
        t?.printStackTrace()
        // Only the ConnectException and fallback branches dismiss the progress dialog; the other
        // branches leave it showing.
        when (t) {
            is HttpException -> {
                ToastUtils.showToast("网络错误: ${t.code()}")
            }
            is ConnectException -> {
                ToastUtils.showToast("网络连接异常")
                MProgressDialog.dismissProgress()
            }
            is MalformedJsonException, is JsonSyntaxException -> {
                ToastUtils.showToast("网络错误: 数据格式错误")
            }
            is InvalidRefreshTokenException -> {
                ToastUtils.showToast("登录超时，请重新登录")
                EventManager.post(Event(this, InvalidRefreshTokenException::class.java))
            }
            is UnknownHostException -> {
                ToastUtils.showToast("网络已断开")
            }
            else -> {
                ToastUtils.showToast("网络错误: 未知错误")
                MProgressDialog.dismissProgress()
            }
        }
        // Posted after every error, whichever branch ran; for InvalidRefreshTokenException this is
        // the second event, following the one above.
        EventManager.post(Event(model, Event.TypeException::class.java, error = t))
        errorCallback?.invoke(t)
    }
}
