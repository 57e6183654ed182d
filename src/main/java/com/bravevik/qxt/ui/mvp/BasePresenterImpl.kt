/*
 * Base presenter that holds its view only between attachView and detachView, and is subscribed to
 * the shared event bus for that same span. detachView also finds BaseModel fields by reflection
 * and releases them. runOnUiThread posts work to the Android main thread.
 */
package com.bravevik.qxt.ui.mvp

import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.BaseModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BasePresenterImpl<V : BaseView> : BasePresenter<V>, EventReceiver {

    /**
     * Null before attachView and after detachView, so subclasses must null-check it before use.
     */
    protected var mView: V? = null

    // EventBus entry point; forwards to the default dispatching in EventReceiver
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super<EventReceiver>.onDispatchEvent(event)
    }

    override fun attachView(view: V) {
        mView = view
        EventManager.eventBus.register(this)
    }

    override fun detachView() {
        mView = null
        EventManager.eventBus.unregister(this)
        // Only fields declared on the concrete subclass are scanned, not inherited ones; each one
        // typed as BaseModel or a subtype gets releaseAll, and a null field throws inside the try
        // and is only printed.
        val classValue = javaClass
        val field = classValue.declaredFields
        for (f in field) {
            if (BaseModel::class.java.isAssignableFrom(f.type)) {
                f.isAccessible = true
                try {
                    val model = f.get(this) as BaseModel?
                    model!!.releaseAll()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    protected fun runOnUiThread(run: (() -> Unit)?) {
        // The body runs when subscribed on the main-thread scheduler, so run executes there rather
        // than inline; a null run just completes.
        Observable.create<Any> {
            run?.invoke()
            it.onComplete()
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    override fun handleError(throwable: Throwable) {

    }

    override fun handleEvent(event: Event) {
    }
}
