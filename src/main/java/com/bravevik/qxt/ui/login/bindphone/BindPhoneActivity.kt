/*
 * Collects a phone number and hands it to the verification-code screen as a BindPhoneAction under
 * the "ACTION" extra, then closes itself. The formatter is lazy, so onCreate reads it once after
 * setContentView; that way etPhone already exists when the formatter looks it up.
 */
package com.bravevik.qxt.ui.login.bindphone

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.ui.inputformater.PhoneInputFormatter
import com.bravevik.qxt.ui.login.verifycode.VerifyCodeActivity
import com.bravevik.qxt.ui.login.verifycode.action.BindPhoneAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ToastUtils

class BindPhoneActivity : MVPBaseActivity<BindPhoneContract.View, BindPhonePresenter>(),
    BindPhoneContract.View {
    val phoneFormatter by lazy {
        PhoneInputFormatter(findViewById(R.id.etPhone))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        phoneFormatter
    }

    @OnClick(R.id.ivBack)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.btObtainVerifyCode)
    fun onObtainVerifyCodeClicked() {
        val phone = phoneFormatter.value
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码")
            return
        }
        val intent = Intent(this, VerifyCodeActivity::class.java)
        // The !! cannot fail here, because TextUtils.isEmpty treats null as empty and returned
        // above.
        intent.putExtra("ACTION",BindPhoneAction(phone!!))
        startActivity(intent)
        // Finishing takes this screen off the back stack, so going back from the verification
        // screen does not return here.
        finish()
    }

}
