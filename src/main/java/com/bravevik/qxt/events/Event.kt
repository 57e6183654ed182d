package com.bravevik.qxt.events

import com.serenegiant.utils.Stacktrace

import java.lang.reflect.Type

/**
 * trace builds a stack trace only when EventManager.DEBUG is true.
 */
data class Event(
        val from: Any?,
        val mainType: Type,//main type
        val subType: Int = 0,//sub type
        val content: Any? = null,
        val success: Boolean = true,
        val error: Throwable? = null,
        val trace: String = if (EventManager.DEBUG) Stacktrace.asString(Throwable())
                    else "set EventManager.DEBUG=TRUE to show trace info"
) {
    /**
     * The same event under the names sender, receiver, type and obj.
     */
    constructor(sender: Any?, receiver: Type, type: Int, obj: Any?) : this(sender, receiver, type, obj, true)

    /**
     * As mainType, sends error to every receiver's handleError.
     */
    class TypeException
}
