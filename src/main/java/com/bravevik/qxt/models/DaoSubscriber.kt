/*
 * Adapts an RxJava Maybe into plain callbacks. A success value or an empty completion goes to
 * callback, and an error goes to the optional errorCallback. On any of these terminal signals the
 * subscriber is released from its BaseModel.
 */
package com.bravevik.qxt.models

import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposable

/**
 * Registers itself with the model when built. onComplete, onError and onSuccess release it
 * again.
 */
class DaoSubscriber<T>(val model: BaseModel, val callback: (data: T?) -> Unit) : MaybeObserver<T>, Disposable {
    private var data: T? = null
    private lateinit var disposable: Disposable
    private var isDisposed = false
    private var errorCallback: ((t: Throwable) -> Unit)? = null

    /**
     * Sets the optional error handler and returns this, so it can be chained right after
     * construction. Without it, onError only releases the subscriber.
     */
    fun errorCallback(error: (t: Throwable) -> Unit): DaoSubscriber<T> {
        errorCallback = error
        return this
    }

    init {
        model.register(this)
    }

    override fun onComplete() {
        model.release(this)
        // Completed without a value: deliver null
        if (data == null) callback(data)
    }

    override fun onSuccess(t: T) {
        model.release(this)
        data = t
        callback(data)
    }

    override fun dispose() {
        if (this::disposable.isInitialized) disposable.dispose()
        isDisposed = true
    }

    override fun isDisposed(): Boolean {
        // Before onSubscribe there is no upstream Disposable, so the local flag answers; after it,
        // the upstream state decides.
        return if (this::disposable.isInitialized) disposable.isDisposed else isDisposed
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onError(e: Throwable) {
        model.release(this)
        errorCallback?.invoke(e)
    }
}
