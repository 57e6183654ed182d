/*
 * Turns any dialog button click into a call of the supplied conference-start callback.
 */
package com.bravevik.qxt.exhx.ui

import android.content.DialogInterface

class BubbleClickListener(private val startConference: () -> Unit):DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface?, p1: Int) {
        startConference.invoke()
    }
}
