/*
 * Maps any error in an Rx stream to false, discarding the throwable.
 */
package com.bravevik.qxt.exhx.ui

import io.reactivex.functions.Function

object ErrorToFalse: Function<Throwable, Boolean> {

    override fun apply(t: Throwable): Boolean {
        return false
    }
}
