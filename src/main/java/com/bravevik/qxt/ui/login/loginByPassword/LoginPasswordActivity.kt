/*
 * Password login screen that pre-fills the account from a PHONE intent extra or from saved
 * preferences. It checks the phone number, password and image verification code, then sends the
 * MD5 of the password to the presenter with the code image's id. The presenter answers through
 * onLoginSuccess, onLoginFailed or responseException, and each of these dismisses the progress
 * dialog opened at submit. updateViewState switches the login button and warning line between
 * idle, busy and error. imageId has to change every time a new code image loads, because login
 * sends it together with the typed code.
 */
package com.bravevik.qxt.ui.login.loginByPassword

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import butterknife.OnClick

import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.ui.inputformater.PhoneInputFormatter
import com.bravevik.qxt.ui.login.findpasswd.FindPasswdActivity
import com.bravevik.qxt.ui.login.loginByPhone.LoginPhoneActivity
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.SecurityUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.utils.VerifyCodeImageUtils

import kotlinx.android.synthetic.main.activity_login_password.*

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class LoginPasswordActivity : MVPBaseActivity<LoginPasswordContract.View, LoginPasswordPresenter>(),
        LoginPasswordContract.View {
    /**
     * State codes read by updateViewState: idle enables login, busy disables it while a request
     * runs, and error also shows tvWarning.
     */
    val STATE_IDLE = 0
    val STATE_BUSY = 1
    val STATE_ERROR = 2

    var isShowPasswd = false
    /**
     * Id returned by the last verify-code image load. It is replaced on every reload so the id
     * sent always matches the image on screen.
     */
    var imageId: String? = null

    var viewState = STATE_IDLE

    /**
     * These are lazy so they are built only after setContentView has created the views. The limits
     * of 20 and 6 cap the password and code lengths.
     */
    val phoneFormatter by lazy { PhoneInputFormatter(etAccount) }
    val passwdFormatter by lazy { StringInputFormater(etPasswd, 20) }
    val verifyCodeFormatter by lazy { StringInputFormater(etVerifyCode, 6) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_password)

        //设置输入格式
        phoneFormatter
        passwdFormatter
        verifyCodeFormatter
        // A PHONE extra takes priority over the saved credentials, and in that case the password
        // field stays empty.
        if (intent.getStringExtra("PHONE") != null) {
            //如果传入了手机号，则使用传过来的手机号
            phoneFormatter.value = intent.getStringExtra("PHONE")
        } else {
            //否则使用保存的上一次登录的用户信息
            val username = PreferencesUtil(this).getString("user_name")
            val password = PreferencesUtil(this).getString("password")
            phoneFormatter.setValue(username)
            passwdFormatter.setValue(password)
        }

        // Loads the first code image as soon as the screen opens.
        imageId = VerifyCodeImageUtils.loadVerifyCodeInto(ivImageVerifyCode)
    }

    @OnClick(R.id.ivClose)
    fun onCloseClicked() {
        finish()
    }

    @OnClick(R.id.ivClear)
    fun clearAccount() {
        etAccount.setText("")
    }

    @OnClick(R.id.ivShowPasswd)
    fun showPasswd() {
        isShowPasswd = !isShowPasswd
        ivShowPasswd.isSelected = isShowPasswd
        // The caret position is saved here and restored below, so the caret stays in place after
        // the transformation method changes.
        val index = etPasswd.selectionStart
        if (isShowPasswd) {
            etPasswd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            etPasswd.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        etPasswd.setSelection(index)
    }

    @OnClick(R.id.btJumpToLoginByPhone)
    fun jumpToLoginByPhone() {
        //跳转至手机号登录页面
        val i = Intent(this, LoginPhoneActivity::class.java)
        // Passes the typed phone on so the next screen can fill it in. This screen finishes
        // because the two login modes replace each other.
        i.putExtra("PHONE", phoneFormatter.value)
        startActivity(i)
        finish()
    }

    @OnClick(R.id.btNav2FindPasswd)
    fun jumpToFindPasswd() {
        //跳转至找回密码页面
        val i = Intent(this, FindPasswdActivity::class.java)
        i.putExtra("PHONE", phoneFormatter.value)
        // Unlike the phone-login jump, this screen stays open, so coming back from find-password
        // returns here.
        startActivity(i)
    }

    @OnClick(R.id.btLogin)
    fun onLoginClicked() {
        val phone = phoneFormatter.value
        val passwd = passwdFormatter.value
        val verifyCode = verifyCodeFormatter.value
        // The checks run in order and stop at the first failure with a toast: empty phone, a phone
        // value not exactly 11 characters long, empty password, then empty code.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码")
            return
        } else if (phone?.length != 11) {
            ToastUtils.showToast("请输入输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(passwd)) {
            ToastUtils.showToast("请输入密码")
            return
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast("请输入验证码")
            return
        }
        // Disables login before the request. onLoginFailed and responseException re-enable it.
        updateViewState(STATE_BUSY)
        // The presenter receives the MD5 digest turned into a string by byteArray2String, not the
        // typed password.
        val md5Passwd = SecurityUtils.byteArray2String(SecurityUtils.md5(passwd!!))
        MProgressDialog.showProgress(this, "")
        mPresenter.loginByPasswd(phone, md5Passwd!!, imageId!!, verifyCode!!)
        // Saved on every submit, before the result is known. The next visit without a PHONE extra
        // fills the fields from these values.
        PreferencesUtil(this).saveValue("user_name", phone)
        PreferencesUtil(this).saveValue("password", passwd!!)
    }

    @OnClick(R.id.ivImageVerifyCode)
    fun onVerifyCodeClicked() {
        // A new image brings a new id, so the code typed for the old image is cleared.
        imageId = VerifyCodeImageUtils.loadVerifyCodeInto(ivImageVerifyCode)
        etVerifyCode.setText("")
    }

    @OnClick(R.id.btLoginByWechat)
    fun onLoginByWeichatClicked() {
        ToastUtils.showToast("暂未开放")
    }

    @OnClick(R.id.btLoginByQQ)
    fun onLoginByQQClicked() {
        ToastUtils.showToast("暂未开放")
    }

    /**
     * Called only after both the API login and the EaseMob login succeed.
     */
    override fun onLoginSuccess() {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast("登录成功")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onLoginFailed(msg: String) {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast("登录失败${msg}")
        // The message appears both in the toast and in the warning line. A fresh image and id
        // replace the old pair for the next attempt.
        tvWarning.text = msg
        updateViewState(STATE_ERROR)
        etVerifyCode.setText("")
        imageId = VerifyCodeImageUtils.loadVerifyCodeInto(ivImageVerifyCode)
    }

    /**
     * This error carries no message, so only the busy state is undone.
     */
    override fun responseException() {
        MProgressDialog.dismissProgress()
        updateViewState(STATE_IDLE)
    }

    /**
     * Any other state value is stored without changing the views.
     */
    fun updateViewState(state: Int) {
        viewState = state
        try {
            if (viewState == STATE_IDLE) {
                btLogin.isEnabled = true
                tvWarning.visibility = View.GONE
            } else if (viewState == STATE_BUSY) {
                tvWarning.visibility = View.GONE
                btLogin.isEnabled = false
            } else if (viewState == STATE_ERROR) {
                tvWarning.visibility = View.VISIBLE
                btLogin.isEnabled = true
            }
        } catch (e: Exception) {
            // If touching a view throws while in the error state, a toast takes the place of the
            // warning line.
            if (viewState == STATE_ERROR) {
                ToastUtils.showToast("账号或密码错误，请重试")
            }
        }
    }
}
