/*
 * Sets a new password after SMS verification, using the code and phone received as SMS_CODE and
 * PHONE extras; if either is missing, the screen closes. Two StringInputFormater instances over
 * the password fields feed three things: validation, a live mismatch warning and the request. The
 * presenter sends the request with an MD5 string of the password. Its callbacks report the
 * outcome, and on success the password is stored and the screen closes.
 */
package com.bravevik.qxt.ui.login.resetpasswd

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import butterknife.OnClick
import butterknife.OnTextChanged

import com.bravevik.qxt.R
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.SecurityUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.utils.VerifyUtils

import kotlinx.android.synthetic.main.activity_reset_passwd.*

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class ResetPasswdActivity : MVPBaseActivity<ResetPasswdContract.View, ResetPasswdPresenter>(), ResetPasswdContract.View {

    private var smsCode: String? = null
    private var phone: String? = null
    /**
     * Toggled by showPasswd; it starts false, so the first tap reveals the text.
     */
    var isShowPasswd: Boolean = false

    val newPasswdFomater: StringInputFormater by lazy {
        StringInputFormater(etNewPasswd, 20)
    }

    val passwdAgainFormater: StringInputFormater by lazy {
        StringInputFormater(etNewPasswdAgain, 20)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_passwd)

        smsCode = intent.getStringExtra("SMS_CODE")
        phone = intent.getStringExtra("PHONE")
        if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("缺少参数")
            finish()
        } else {
            // These bare references force both lazy formatters to be built now, and only when both
            // extras are present.
            newPasswdFomater
            passwdAgainFormater
        }
    }

    @OnClick(R.id.ivShowPasswd)
    fun showPasswd() {
        isShowPasswd = !isShowPasswd
        ivShowPasswd.isSelected = isShowPasswd
        // The cursor position is saved and restored around the transformation swap so it stays in
        // place; only etNewPasswd is switched.
        val cursorStart = etNewPasswd.selectionStart
        if (isShowPasswd) {
            etNewPasswd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            etNewPasswd.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        etNewPasswd.setSelection(cursorStart)
    }

    @OnClick(R.id.ivTitleBack)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.btReset)
    fun onResetPasswdClicked() {

        val newPasswd = newPasswdFomater.value
        val newPasswdAgain = passwdAgainFormater.value

        // Checks run in a fixed order and stop at the first failure, so an empty first field is
        // reported before any mismatch.
        if (TextUtils.isEmpty(newPasswd)) {
            ToastUtils.showToast("请输入密码")
            return
        } else if (!VerifyUtils.verifyPasswd(newPasswd)) {
            ToastUtils.showToast("请输入8-20位字符")
            return
        } else if (TextUtils.isEmpty(newPasswdAgain)) {
            ToastUtils.showToast("请再次输入密码")
            return
        } else if (!newPasswd.equals(newPasswdAgain)) {
            ToastUtils.showToast("两次输入密码不一致")
            return
        } else {
            // Only the string form of the MD5 digest leaves the screen; smsCode was checked
            // non-empty in onCreate.
            val newPasswdMD5 = SecurityUtils.byteArray2String(SecurityUtils.md5(newPasswd!!))
            mPresenter.findPassword(smsCode!!, newPasswdMD5, phone)
        }
    }

    /**
     * Bound to both fields, so editing either one re-evaluates the warning.
     */
    @OnTextChanged(value = [R.id.etNewPasswd, R.id.etNewPasswdAgain])
    fun onTextChanged() {
        // The warning stays hidden while the second field is empty, so no mismatch shows before
        // retyping starts.
        if (etNewPasswdAgain.text.length > 0) {
            if (newPasswdFomater.value.equals(passwdAgainFormater.value)) {
                tvWarning.visibility = View.GONE
            } else {
                tvWarning.setText("两次输入密码不一致")
                tvWarning.visibility = View.VISIBLE
            }
        } else {
            tvWarning.visibility = View.GONE
        }
    }

    override fun onPasswordFindSuccess() {
        // Stores the second field's value, which equals the first by the time a request can be
        // sent.
        PreferencesUtil(this).saveValue("password", passwdAgainFormater.value!!)
        ToastUtils.showToast("重置成功")
        finish()
    }

    /**
     * msg may be null or empty, because the presenter can pass either.
     */
    override fun onPasswordFindFailed(msg: String?) {
        ToastUtils.showToast("重置密码失败: ${msg}")
    }
}
