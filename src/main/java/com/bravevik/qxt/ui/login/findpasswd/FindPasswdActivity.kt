/*
 * Starts password recovery by prefilling the phone field from the "PHONE" extra. A watcher then
 * enables the obtain-code button only while the formatter's value has exactly 11 characters.
 * Tapping the button sends a FindPasswdAction to the verification-code screen under "ACTION".
 * Unlike the bind flow, this screen stays open underneath.
 */
package com.bravevik.qxt.ui.login.findpasswd

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.ui.inputformater.PhoneInputFormatter
import com.bravevik.qxt.ui.login.verifycode.VerifyCodeActivity
import com.bravevik.qxt.ui.login.verifycode.action.FindPasswdAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ToastUtils

class FindPasswdActivity : MVPBaseActivity<FindPasswdContract.View, FindPasswdPresenter>(),
    FindPasswdContract.View {

    val phoneFomatter by lazy {
        PhoneInputFormatter(findViewById(R.id.etPhone))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_passwd)
        // Builds the lazy formatter now, after the layout exists and before the field is
        // prefilled.
        phoneFomatter
        findViewById<EditText>(R.id.etPhone).setText(intent.getStringExtra("PHONE"))
        // The watcher is added after setText, so the prefilled number does not run it, and the
        // button keeps its layout state until the first edit.
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(VerifyCodeWatcher())
    }
    @OnClick(R.id.ivBack)
    fun onBackClicked() {
        finish()
    }
    @OnClick(R.id.ivClear)
    fun clear(){
        // Clearing counts as an edit, so the watcher runs.
        findViewById<EditText>(R.id.etPhone).setText("")
    }
    @OnClick(R.id.btObtainVerifyCode)
    fun onObtainVerifyCodeClicked() {
        val phone = phoneFomatter.value
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码")
            return
        }
        val intent = Intent(this, VerifyCodeActivity::class.java)
        intent.putExtra("ACTION",FindPasswdAction(phone!!))
        startActivity(intent)
    }

    /**
     * Inner so it can read the activity's formatter and views; only afterTextChanged does any
     * work.
     */
    inner class VerifyCodeWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            var phone = phoneFomatter.value
            // A null value leaves the button's enabled state unchanged.
            if (phone == null){
                return
            }
            // For example, a value of 11 characters enables the button, while 10 or 12 disables
            // it.
            findViewById<Button>(R.id.btObtainVerifyCode).isEnabled = phone.length == 11
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }
}
