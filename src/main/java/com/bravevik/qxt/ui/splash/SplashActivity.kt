/*
 * Shows a welcome background named in manifest meta-data, asks for storage, camera and microphone
 * permissions, and then routes to the main screen or the password login. doStart chooses the
 * route: a stored login that has IM credentials calls EMHelper.loginEaseMob, whose callbacks
 * switch to the UI thread and call jumpToMain or jumpToLogin. Any other case goes straight to
 * login. Both jump methods post to the shared handler, delayed so the splash stays up for at least
 * MAX_WAIT_TIME after startTime. The handler opens the chosen screen, and onDestroy drops any
 * pending message.
 */
package com.bravevik.qxt.ui.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.ui.login.loginByPassword.LoginPasswordActivity
import com.bravevik.qxt.ui.main.MainActivity

class SplashActivity : AppCompatActivity() {

    val MSG_JUMP_TO_MAIN = 0
    val REQ_CODE = 1
    /**
     * Shares the value 1 with REQ_CODE, but the two are never compared with each other: one is a
     * handler message code and the other is a permission request code.
     */
    val MSG_JUMP_TO_LOGIN = 1
    /**
     * Set when the activity object is constructed, so the minimum display time starts before
     * onCreate.
     */
    val startTime: Long = System.currentTimeMillis()
    val MAX_WAIT_TIME = 1000L
    /**
     * The no-argument Handler attaches to the looper of the constructing thread, which is the main
     * thread for an activity.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_JUMP_TO_MAIN -> startActivity(
                    Intent(
                        this@SplashActivity, MainActivity::class.java
                    )
                )
                MSG_JUMP_TO_LOGIN -> startActivity(
                    Intent(
                        this@SplashActivity, LoginPasswordActivity::class.java
                    )
                )
                else -> return super.handleMessage(msg)
            }
            // Routed: the splash has done its job, so back on the next screen leaves the app.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val information = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val resource = resources
        val resName =
            information.metaData.getString("IC_WELCOME")!!.substringAfterLast("/").split(".")[0]
        val identifier = resource.getIdentifier(resName, "drawable", packageName)
        val constraintLayout = findViewById<ConstraintLayout>(R.id.clRoot)
        constraintLayout.background = resource.getDrawable(identifier)

        //6.0权限适配
        val permissionsList = ArrayList<String>()
        // Runtime permission checks apply only from Marshmallow. Older versions were granted the
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissionsList.size != 0) {
                // doStart is deferred until onRequestPermissionsResult reports the user's answer.
                requestPermissions(
                    permissionsList.toTypedArray(),
                    REQ_CODE
                )
            } else {
                doStart()
            }
        } else {
            doStart()
        }
    }

    fun onHuangxinLoginSuccess() {
        // Switching to the UI thread means the navigation runs there, whatever thread EMHelper
        // uses to invoke the callback.
        runOnUiThread {
            jumpToMain()
        }
    }

    fun onHuangxinLoginFailed() {
        runOnUiThread {
            jumpToLogin()
        }
    }

    fun doStart() {
        if (ApiManager.isLogin()) {
            val token = ApiManager.token
            val additionalInformation = token?.additionalInformation
            if (additionalInformation == null) {
                jumpToLogin()
            } else {
                // If a token has additional information but a null imName or imPassword, the !!
                // throws instead of falling back to login.
                EMHelper.loginEaseMob(
                    additionalInformation.imName!!,
                    additionalInformation.imPassword!!,
                    this::onHuangxinLoginSuccess,
                    this::onHuangxinLoginFailed
                )
            }
        } else {
            jumpToLogin()
        }
    }

    fun jumpToMain() {
        // Skips scheduling once the splash is already closing, for example after a permission was
        // denied.
        if (isFinishing) return
        // Clearing both codes leaves at most one pending route, so the most recent call wins.
        handler.removeMessages(MSG_JUMP_TO_LOGIN)
        handler.removeMessages(MSG_JUMP_TO_MAIN)
        // Remaining display time. If 300 ms have passed, the jump waits 700 ms. If 1200 ms have
        // passed, the value is -200 and the jump is sent at once.
        val time = MAX_WAIT_TIME - (System.currentTimeMillis() - startTime)
        if (time <= 0) {
            handler.sendEmptyMessage(MSG_JUMP_TO_MAIN)
        } else {
            handler.sendEmptyMessageDelayed(MSG_JUMP_TO_MAIN, time)
        }
    }

    fun jumpToLogin() {
        if (isFinishing) return
        handler.removeMessages(MSG_JUMP_TO_LOGIN)
        handler.removeMessages(MSG_JUMP_TO_MAIN)
        val time = MAX_WAIT_TIME - (System.currentTimeMillis() - startTime)
        if (time <= 0) {
            handler.sendEmptyMessage(MSG_JUMP_TO_LOGIN)
        } else {
            handler.sendEmptyMessageDelayed(MSG_JUMP_TO_LOGIN, time)
        }
    }

    override fun onDestroy() {
        // Drops pending jumps so no screen is started after the splash has been destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when(requestCode) {
            REQ_CODE -> {
                // Any denial closes the app. An empty result array, as from a cancelled request,
                // falls through to doStart.
                for (res in grantResults)
                if (res != PackageManager.PERMISSION_GRANTED) {
                    finish()
                    return
                }
                doStart()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
