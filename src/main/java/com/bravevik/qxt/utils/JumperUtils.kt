/*
 * Starts activities by explicit class, optionally with extras or for a result.
 * ActivityNotFoundException and NullPointerException are caught, so a failed navigation does not
 * crash the caller. Any other exception still propagates to the caller.
 */
package com.bravevik.qxt.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

class JumperUtils {
    companion object {

        /**
         * Both caught exceptions are swallowed without logging, unlike in the other overloads.
         */
        fun jumpTo(ctx: Context, clazz: Class<*>) {
            try {
                val intent = Intent()
                intent.setClass(ctx, clazz)
                ctx.startActivity(intent)
            } catch (e: android.content.ActivityNotFoundException) {

            } catch (e: NullPointerException) {

            }
        }

        fun jumpTo(ctx: Context, clazz: Class<*>, bundle: Bundle) {
            try {
                val intent = Intent()
                intent.setClass(ctx, clazz)
                intent.putExtras(bundle)
                // Assigning flags replaces any set earlier. FLAG_ACTIVITY_NEW_TASK lets a
                // non-Activity context, such as an application context, start the activity, and
                // the new task is kept out of the recents list.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                ctx.startActivity(intent)
            } catch (e: android.content.ActivityNotFoundException) {
                Log.e("JumperUtils", e.message.toString())
            } catch (e: NullPointerException) {
                Log.e("JumperUtils", e.message.toString())
            }
        }

        /**
         * This needs an Activity because the result comes back to that Activity's onActivityResult
         * with the same requestCode. No flags are set here.
         */
        fun jumpToForResult(ctx: Activity, clazz: Class<*>, requestCode: Int) {
            try {
                val intent = Intent()
                intent.setClass(ctx, clazz)
                ctx.startActivityForResult(intent, requestCode)
            } catch (e: android.content.ActivityNotFoundException) {
                Log.e("JumperUtils", e.message.toString())
            } catch (e: NullPointerException) {
                Log.e("JumperUtils", e.message.toString())
            }
        }

        fun jumpToForResult(ctx: Activity, clazz: Class<*>, requestCode: Int, bundle: Bundle) {
            try {
                val intent = Intent()
                intent.setClass(ctx, clazz)
                intent.putExtras(bundle)
                ctx.startActivityForResult(intent, requestCode)
            } catch (e: android.content.ActivityNotFoundException) {
                Log.e("JumperUtils", e.message.toString())
            } catch (e: NullPointerException) {
                Log.e("JumperUtils", e.message.toString())
            }
        }
    }

}
