/*
 * Lets a class receive posted Event objects on the main thread and routes each one. Events whose
 * mainType equals getMainType() go to handleEvent, and TypeException events that carry an error go
 * to handleError.
 */
package com.bravevik.qxt.events

import com.hyphenate.exceptions.HyphenateException

import java.lang.reflect.Type

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

interface EventReceiver {

    @Throws(HyphenateException::class)
    fun handleEvent(event: Event)

    fun handleError(throwable: Throwable)

    //originalType can  not use ... ::class.java
    fun getMainType(): Type {
        // The default key is the implementing object's runtime class, so a subclass matches only
        // events posted with that subclass's Class.
        return javaClass
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    fun onDispatchEvent(event: Event) {
        // Events that match neither branch are dropped, and a TypeException event with a null
        // error is ignored.
        if (getMainType() == event.mainType) {
            handleEvent(event)
        } else if (event.mainType == Event.TypeException::class.java && event.error != null) {
            handleError(event.error)
        }
    }
}
