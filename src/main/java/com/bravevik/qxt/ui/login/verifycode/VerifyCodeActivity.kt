/*
 * Runs the SMS verification-code screen. It reads a BaseAction from the "ACTION" intent extra,
 * asks the presenter to send a code for that action's phone and SMS type, and hands the typed code
 * back to the action to verify. A Handler re-posts a runnable every second that counts down from
 * the last send time and enables the resend link once the wait has passed. Every input box shares
 * one watcher that sets verifyState from the formatter's combined value. updateState then maps
 * systemBusy and verifyState onto the verify button's enabled flag and label. The presenter's
 * callbacks update the message text and clear the progress dialog.
 */
package com.bravevik.qxt.ui.login.verifycode

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.get

import butterknife.OnClick

import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.ui.inputformater.VerifyCodeInputFormatter
import com.bravevik.qxt.ui.login.verifycode.action.BaseAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.ListenerDeleteEditText

class VerifyCodeActivity : MVPBaseActivity<VerifyCodeContract.View, VerifyCodePresenter>(), VerifyCodeContract.View {
    companion object {
        val STATE_EMPTY = 0
        val STATE_CAN_VERIFY = 1
        val STATE_VERIFING = 2
        val STATE_VERIFY_FAILED = 3
    }

    val verifyCodeFormatter by lazy {
        VerifyCodeInputFormatter(editTextList)
    }

    /**
     * Each direct child of llEditTextContainer is cast to ListenerDeleteEditText, so any other
     * child type throws ClassCastException. One watcher instance is shared by all boxes.
     */
    val editTextList: List<ListenerDeleteEditText> by lazy {
        val editTextContainter = findViewById<LinearLayout>(R.id.llEditTextContainer)
        val count = editTextContainter.childCount
        val list: MutableList<ListenerDeleteEditText> = mutableListOf()
        val watcher = VerifyCodeWatcher()
        for (i in 0 until count) {
            val editText = (findViewById(R.id.llEditTextContainer) as LinearLayout)[i] as ListenerDeleteEditText
            list.add(editText)
            editText.addTextChangedListener(watcher)
        }

        list
    }

    var systemBusy = false
    /**
     * Holds the millis of the last send request. Setting it to 0 makes the countdown's delta huge,
     * so the resend link turns on at the next tick.
     */
    var verifyCodeSendTime = 0L
    val MAX_WAIT_TIME = 60

    val handler: Handler = Handler()
    val timerRunnable = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            // Integer division truncates, so a send 15.4s ago gives delta 15 and the label shows
            // 45s. At delta 60 the link is still disabled and shows 0s; it enables only from delta
            // 61.
            val delta = (now - verifyCodeSendTime) / 1000

            if (delta > MAX_WAIT_TIME) {
                val resend = findViewById(R.id.tvResend) as TextView
                resend.isEnabled = true
                (findViewById(R.id.tvResend) as TextView).text = "重新发送"
            } else {
                (findViewById(R.id.tvResend) as TextView).isEnabled = false
                (findViewById(R.id.tvResend) as TextView).text = "重新发送(${MAX_WAIT_TIME - delta}s)"
            }

            // Re-posts itself every second for the life of the activity, until onDestroy removes
            // it.
            handler.postDelayed(this, 1000)
        }
    }

    private var action: BaseAction? = null

    var verifyState = STATE_EMPTY

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_verify_code)

        // Reading the formatter also builds editTextList and attaches the watchers. This must come
        // after setContentView because the list lookup uses findViewById.
        verifyCodeFormatter // force lazy initialization

        // The extra may be absent, leaving action null. The phone then falls back to empty and the
        // SMS type to the default.
        action = intent.getParcelableExtra("ACTION")

        // The post runs after onCreate returns, so the first tick already sees the send time set
        // below. If no send happens, the time stays 0 and resend is enabled at once.
        handler.post(timerRunnable)

        updateState()

        action?.onCreate(this@VerifyCodeActivity)

        (findViewById(R.id.tvMessage) as TextView).text = "验证码发送中..."

        // Only this package name sends automatically; otherwise the user must tap resend.
        if (packageName.equals("com.bravevik.qxt")) {

            Log.i("devtag", "sendSmsCode-----------------");

            sendSmsCode()
        } else {
            (findViewById(R.id.tvMessage) as TextView).text = "请点击重新发送获取验证码"
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the callbacks stops the one-second loop from touching views after destroy.
        handler.removeCallbacks(timerRunnable)

        action?.onDestory(this@VerifyCodeActivity)
    }

    @OnClick(R.id.goback)
    fun jumpToBack() {
        finish()
    }


    @OnClick(R.id.btVerify)
    fun onVerifyClicked() {
        val verifyCode = verifyCodeFormatter.value

        // The value may be null or empty; isEmpty rejects both before the non-null assertion
        // below.
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast("请输入短信验证码")
            return
        }

        // The button stays disabled as "busy" until exitSystemBusy runs, which keeps double taps
        // from verifying twice.
        enterSystemBusy()

        MProgressDialog.showProgress(this, "")

        action?.doAction(this@VerifyCodeActivity, verifyCode!!)
    }

    @OnClick(R.id.tvResend)
    fun onResendClicked() {
        sendSmsCode()
    }

    fun sendSmsCode() {
        // Falls back to the default type when action is null or its type is empty.
        val smsType = if (TextUtils.isEmpty(action?.getSmsType())) {
            "登录确认"
        } else {
            action?.getSmsType()
        }

        val phone = action?.phone ?: ""

        // The countdown restarts when the request is made, not when it is confirmed.
        verifyCodeSendTime = System.currentTimeMillis()

        mPresenter.sendSmsCode(phone, smsType!!)
    }

    fun enterSystemBusy() {
        systemBusy = true
        updateState()
    }

    fun exitSystemBusy() {
        systemBusy = false
        updateState()
    }

    fun updateState() {
        // Busy overrides every verifyState, and the return skips the state mapping.
        if (systemBusy) {
            (findViewById(R.id.btVerify) as Button).isEnabled = false
            (findViewById(R.id.btVerify) as Button).text = "正在验证..."
            return
        }

        // A state with no branch leaves the button as it was.
        when (verifyState) {
            STATE_EMPTY -> {
                (findViewById(R.id.btVerify) as Button).isEnabled = false
                (findViewById(R.id.btVerify) as Button).text = "请输入验证码"
            }
            STATE_CAN_VERIFY -> {
                (findViewById(R.id.btVerify) as Button).isEnabled = true
                (findViewById(R.id.btVerify) as Button).text = "验证"
            }
            STATE_VERIFY_FAILED -> {
                (findViewById(R.id.btVerify) as Button).isEnabled = false
                (findViewById(R.id.btVerify) as Button).text = "验证码错误，请重新输入！"
            }
        }
    }

    override fun onVerifyCodeSendSuccess() {
        MProgressDialog.dismissProgress()
        (findViewById(R.id.tvMessage) as TextView).text = "已向 ${action?.phone} 发送了一个验证码"

        ToastUtils.showToast("手机短信验证码发送成功，请注意查收")
    }

    override fun onVerifyCodeSendFailed(msg: String) {
        MProgressDialog.dismissProgress()
        (findViewById(R.id.tvMessage) as TextView).text = "验证码发送失败，请重新发送"


        // Zeroing the send time lets the next timer tick enable resend immediately instead of
        // waiting out the countdown.
        verifyCodeSendTime = 0L

        ToastUtils.showToast("验证码发送失败：" + msg)
    }

    inner class VerifyCodeWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Any edit in any box recomputes the state from the combined value of all boxes.
            val verifyVode = verifyCodeFormatter.value

            if (verifyVode!!.isEmpty()) {
                verifyState = STATE_EMPTY
            } else {
                verifyState = STATE_CAN_VERIFY
            }

            updateState()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }
    }
}
