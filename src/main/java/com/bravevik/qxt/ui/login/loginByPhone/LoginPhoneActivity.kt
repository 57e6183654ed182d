/*
 * Phone-number entry step of login: the obtain-code button is enabled only while the formatted
 * number is exactly 11 characters long. Tapping it passes the number to VerifyCodeActivity inside
 * a LoginByPhoneAction. The password link forwards the number to LoginPasswordActivity instead. A
 * PhoneInputFormatter over etPhone supplies the number for every check. Any event whose mainType
 * is LoginMainType closes the screen.
 */
package com.bravevik.qxt.ui.login.loginByPhone

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.apis.LoginMainType
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.ui.inputformater.PhoneInputFormatter
import com.bravevik.qxt.ui.login.loginByPassword.LoginPasswordActivity
import com.bravevik.qxt.ui.login.verifycode.VerifyCodeActivity
import com.bravevik.qxt.ui.login.verifycode.action.LoginByPhoneAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_login_phone.*

class LoginPhoneActivity : MVPBaseActivity<LoginPhoneContract.View, LoginPhonePresenter>(), LoginPhoneContract.View {

    // Built on first use, and onCreate first touches it after setContentView, so etPhone exists by
    // then.
    val phoneFormatter: PhoneInputFormatter by lazy {
        PhoneInputFormatter(etPhone)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_phone)
        phoneFormatter.value = intent.getStringExtra("PHONE")
        // An 11-character prefilled number enables the button at once; a missing extra leaves it
        // disabled because null?.length never equals 11.
        btObtainVerifyCode.isEnabled = phoneFormatter.value?.length == 11

        etPhone.addTextChangedListener(VerifyCodeWatcher())
    }

    @OnClick(R.id.ivClose)
    fun onCloseClicked() {
        finish()
    }

    @OnClick(R.id.ivClearPhone)
    fun clearPhone() {
        etPhone.setText("")
    }

    @OnClick(R.id.btObtainVerifyCode)
    fun obtainVerifyCode() {
        val phone = phoneFormatter.value
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码")
            return
        } else {
            val intent = Intent(this, VerifyCodeActivity::class.java)
            // The non-null assertion holds because the empty check above also rejects null.
            intent.putExtra("ACTION", LoginByPhoneAction(phone!!))
            startActivity(intent)
        }
    }

    @OnClick(R.id.tvLoginByPasswd)
    fun jumpToLoginByPasswd() {
        val intent = Intent(this, LoginPasswordActivity::class.java)
        // Forwards the current number, possibly null, then finishes this screen.
        intent.putExtra("PHONE", phoneFormatter.value)
        startActivity(intent)
        finish()
    }

    @OnClick(R.id.ivLoginByWechat)
    fun onLoginByWeichatClicked() {
        ToastUtils.showToast("暂未开放")
    }

    @OnClick(R.id.ivLoginByQQ)
    fun onLoginByQQClicked() {
        ToastUtils.showToast("暂未开放")
    }

    override fun onDispatchEvent(event: Event) {
        // Matches the exact class object, so only LoginMainType events end this screen; all other
        // events go to the base activity.
        if (event.mainType == LoginMainType::class.java) {
            finish()
        } else {
            super.onDispatchEvent(event)
        }
    }

    inner class VerifyCodeWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // While value is null the button keeps its previous state rather than being disabled.
            phoneFormatter.value?.let {
                btObtainVerifyCode.isEnabled = it.length == 11
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }
}
