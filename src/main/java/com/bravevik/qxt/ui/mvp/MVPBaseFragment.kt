/*
 * Fragment counterpart of the MVP base. The presenter is created reflectively and attached in
 * onCreate, while event-bus registration waits for onActivityCreated and is undone in onDestroy.
 * Views held in Unbinder fields are released in onDestroyView by scanning fields reflectively, and
 * the presenter is detached in onDestroy.
 */
package com.bravevik.qxt.ui.mvp

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import butterknife.Unbinder

import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class MVPBaseFragment<V : BaseView, T : BasePresenterImpl<V>> : Fragment(), BaseView, EventReceiver {
    lateinit var mPresenter: T

    // EventBus entry point; forwards to the default dispatching in EventReceiver
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super<EventReceiver>.onDispatchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Takes T from the second generic argument, so the subclass must directly extend this
        // class with concrete types, and the presenter needs a no-argument constructor.
        mPresenter = getInstance(this, 1)
        mPresenter.attachView(this as V)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // onActivityCreated, such as after the view is recreated, from failing.
        if (!EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.register(this)
        }
    }

    /**
     * Returns the runtime subclass, not MVPBaseFragment itself.
     */
    protected fun getEventMainType(): Type {
        return javaClass
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Scans only fields declared on the concrete subclass; each Unbinder-typed field is
        // unbound, and a null one throws inside the try and is only printed.
        val classValue = javaClass
        val field = classValue.declaredFields
        for (f in field) {
            if (Unbinder::class.java.isAssignableFrom(f.type)) {
                f.isAccessible = true
                try {
                    val unbinder = f.get(this) as Unbinder?
                    unbinder!!.unbind()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration happens only in onActivityCreated, so this check covers a fragment
        // destroyed before that callback ran.
        if (EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.unregister(this)
        }
        mPresenter.detachView()
    }

    override fun getContext(): Context? {
        return super.getContext()
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> getInstance(o: Any, i: Int): R {
        val type = (o.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[i] as Class<R>
        return type.newInstance()
    }

    override fun handleError(throwable: Throwable) {

    }

    override fun handleEvent(event: Event) {
    }
}
