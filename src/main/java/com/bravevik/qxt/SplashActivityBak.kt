/*
 * Asks on API 23 and up for any missing storage, camera and microphone runtime permissions, then
 * sets up the Hyphenate SDK through EaseUI and opens the main screen if the client was logged in
 * before, or the login screen if not. jumpToMain is reached directly when nothing is missing or
 * the platform is older, or from onRequestPermissionsResult once the requested permissions are
 * granted. initHx initializes EaseUI on every call but adds the incoming-call receiver and
 * conference listener only once per process, guarded by a top-level flag.
 */
package com.bravevik.qxt

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.hyphenate.EMConferenceListener
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions
import com.hyphenate.chat.EMStreamStatistics
import com.hyphenate.easeui.EaseUI
import com.bravevik.qxt.exhx.InCommingCallReceiver

/**
 * Request code passed to requestPermissions and checked in onRequestPermissionsResult to pick out
 * this activity's permission request.
 */
const val REQ_CODE = 1

/**
 * Top-level, so it outlives any single activity instance and keeps initHx from adding a second
 * receiver and conference listener in the same process.
 */
private var hxCallListenersRegistered = false

class SplashActivityBak : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashbak)

        // Holds only the permissions not yet granted, so the system dialog asks just for those;
        // for example, with storage and camera granted, it ends as [RECORD_AUDIO].
        val ss = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ss.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ss.add(Manifest.permission.CAMERA)
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ss.add(Manifest.permission.RECORD_AUDIO)
            }
            // An empty list means everything is already granted, so startup continues at once
            // instead of waiting for a permission callback.
            if (ss.size != 0) {
                requestPermissions(ss.toTypedArray(), REQ_CODE)
            } else {
                jumpToMain()
            }
        } else {
            // Below API 23 these permissions are granted at install time, so no runtime check is
            // made.
            jumpToMain()
        }
    }

    private fun jumpToMain() {
        initHx()
        val em = EMClient.getInstance()
        if (em.isLoggedInBefore) {
            startActivity(Intent(baseContext, MainBakActivity::class.java))
        } else {
            startActivity(Intent(baseContext, LoginHxActivity::class.java))
        }
    }

    private fun initHx() {
        val options = EMOptions()
        options.isAcceptInvitationAlways = false
        options.isRequireAck = true
        options.isRequireDeliveryAck = true

        // Runs on every call, before the guard below, so EaseUI is initialized again each time the
        // splash proceeds.
        EaseUI.getInstance().init(applicationContext, options)

        if (hxCallListenersRegistered) return
        hxCallListenersRegistered = true

        val callManager = EMClient.getInstance().callManager()
        val callBroadcastAction = callManager.incomingCallBroadcastAction
        val intentFilter = IntentFilter(callBroadcastAction)
        // Registered on the application context so the incoming-call receiver outlives this
        // activity. The receiver and the conference listener are registered once per process.
        applicationContext.registerReceiver(InCommingCallReceiver(),intentFilter)
        EMClient.getInstance().conferenceManager().addConferenceListener(object: EMConferenceListener{
            override fun onConferenceState(p0: EMConferenceListener.ConferenceState?) {
                Log.e("splashAct","conference state : $p0")
            }

            override fun onMemberExited(p0: EMConferenceMember?) {
            }

            override fun onStreamAdded(p0: EMConferenceStream?) {
            }

            override fun onSpeakers(p0: MutableList<String>?) {
            }

            override fun onReceiveInvite(p0: String?, p1: String?, p2: String?) {
            }

            override fun onRoleChanged(p0: EMConferenceManager.EMConferenceRole?) {
            }

            override fun onMemberJoined(p0: EMConferenceMember?) {
            }

            override fun onStreamUpdate(p0: EMConferenceStream?) {
            }

            override fun onPassiveLeave(p0: Int, p1: String?) {
            }

            override fun onStreamRemoved(p0: EMConferenceStream?) {
            }

            override fun onStreamSetup(p0: String?) {
            }

            override fun onStreamStatistics(p0: EMStreamStatistics?) {
            }

        })

        Log.e("splashAct","register in comming receiver")
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQ_CODE) {
            var isAllow = true
            // isAllow holds the result of the latest entry and the loop stops at the first denial,
            // so [granted, denied, granted] ends false; an empty result array leaves it true and
            // startup proceeds.
            for (granted in grantResults) {
                isAllow = granted == PackageManager.PERMISSION_GRANTED
                if (!isAllow) break
            }
            // On any denial nothing else happens and the user stays on the splash screen.
            if (isAllow) {
                jumpToMain()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
