/*
 * Base activity for the MVP screens. In onCreate it registers itself on the event bus, builds its
 * presenter from the class's second generic argument and attaches itself as the view. Each
 * setContentView overload binds ButterKnife views once. onDestroy reverses all of this: it
 * unregisters, detaches the presenter (which releases its models) and unbinds the views.
 * Subclasses must implement V, since the activity is cast to it.
 */
package com.bravevik.qxt.ui.mvp

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.Unbinder

import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.utils.StatusBarUtils

import java.lang.reflect.ParameterizedType

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class MVPBaseActivity<V : BaseView, T : BasePresenterImpl<V>> : AppCompatActivity(),
    BaseView, EventReceiver {

    /**
     * Assigned in onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var mPresenter: T
    var viewUnbinder: Unbinder? = null

    // EventBus entry point; forwards to the default dispatching in EventReceiver
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super<EventReceiver>.onDispatchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventManager.eventBus.register(this)
        // Index 1 selects T, the presenter type, from the declared type arguments.
        mPresenter = getInstance(this, 1)
        mPresenter.attachView(this as V)

        StatusBarUtils.setDarkFontStatusBar(this)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The null check keeps a second setContentView call from binding again and losing the
        // first Unbinder.
        if (viewUnbinder == null) viewUnbinder = ButterKnife.bind(this)
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        if (viewUnbinder == null) viewUnbinder = ButterKnife.bind(this)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(view, params)
        if (viewUnbinder == null) viewUnbinder = ButterKnife.bind(this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.eventBus.unregister(this)
        mPresenter.detachView()
        viewUnbinder?.unbind()
        viewUnbinder = null
    }

    override fun getContext(): Context {
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> getInstance(o: Any, i: Int): R {
        // Works only when the concrete class directly extends this one with concrete type
        // arguments. For example, class LoginActivity : MVPBaseActivity<LoginView,
        // LoginPresenter>() gives [LoginView, LoginPresenter], so i = 1 yields LoginPresenter,
        // which needs a public no-argument constructor.
        val type = (o.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[i] as Class<R>
        return type.newInstance()
    }

    override fun handleError(throwable: Throwable) {

    }

    override fun handleEvent(event: Event) {
    }
}
