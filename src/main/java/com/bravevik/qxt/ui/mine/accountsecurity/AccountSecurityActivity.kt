/*
 * Shows the account security screen: a masked phone number taken from the current login token, and
 * taps that lead to a password change, phone binding or placeholder toasts. The phone number is
 * read from ApiManager.token again on every onStart and every tap, so the label shows whatever the
 * token holds each time the screen comes back into view. The presenter adds nothing, so all
 * behaviour lives in this activity.
 */
package com.bravevik.qxt.ui.mine.accountsecurity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import butterknife.OnClick
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.ui.login.bindphone.BindPhoneActivity
import com.bravevik.qxt.ui.login.verifycode.VerifyCodeActivity
import com.bravevik.qxt.ui.login.verifycode.action.FindPasswdAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.PhoneNumberUtils
import com.bravevik.qxt.utils.ToastUtils

class AccountSecurityActivity : MVPBaseActivity<AccountSecurityConstract.View, AccountSecurityPresenter>(), AccountSecurityConstract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_security)
    }

    override fun onStart() {
        super.onStart()
        var tvPhone = findViewById<TextView>(R.id.tvPhone)
        // The value passed in is null when there is no token, no additionalInformation or no phone
        // number.
        tvPhone.text = PhoneNumberUtils.maskPhoneNumber(ApiManager.token?.additionalInformation?.phoneNumber)
    }

    @OnClick(R.id.ivBack)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.tvChangePasswd)
    fun onChangePasswdClicked() {
        val phoneNumber = ApiManager.token?.additionalInformation?.phoneNumber
        // Without a phone number on the token, the tap does nothing and shows no message.
        if (phoneNumber != null){
            var intent = Intent(this, VerifyCodeActivity::class.java)
            // The phone number travels to the verify-code screen inside the FindPasswdAction
            // extra, under the key "ACTION".
            intent.putExtra("ACTION",FindPasswdAction(phoneNumber))
            startActivity(intent)
        }
    }

    @OnClick(R.id.tvBindPhone)
    fun onChangePhoneClicked() {
        startActivity(Intent(this, BindPhoneActivity::class.java))
    }

    @OnClick(R.id.tvBindWeixin)
    fun onBindWeixinClicked() {
        // The WeChat and QQ binding entries do the same thing: each shows one fixed toast and
        // opens nothing.
        ToastUtils.showToast("暂未开放")
    }
    @OnClick(R.id.tvBindQQ)
    fun onBindQQClicked() {
        ToastUtils.showToast("暂未开放")
    }
}
