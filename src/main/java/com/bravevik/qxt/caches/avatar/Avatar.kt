/*
 * Entry point that wraps an activity, fragment, view or context in an AvatarLoader, picking the
 * constructor by argument type.
 */
package com.bravevik.qxt.caches.avatar

import android.content.Context
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

object Avatar {

    fun with(activity: AppCompatActivity): AvatarLoader =
            AvatarLoader(activity)

    fun with(fragment: Fragment): AvatarLoader =
            AvatarLoader(fragment)

    fun with(view: View): AvatarLoader =
            AvatarLoader(view)

    /**
     * An activity context goes to the activity overload; any other context is reduced to its
     * application context before wrapping.
     */
    fun with(context: Context): AvatarLoader {
        return when {
            context is AppCompatActivity -> with(context as AppCompatActivity)
            else -> AvatarLoader(context.applicationContext)
        }
    }

}
