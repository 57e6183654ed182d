/*
 * Lets the user type a new password twice and submits it through SetPasswdPresenter. Two
 * StringInputFormater instances wrap the password fields and supply the values used both for the
 * live mismatch warning and for the submit checks. On submit the password is checked for
 * emptiness, equality and VerifyUtils rules, then MD5-hashed and handed to the presenter while a
 * progress dialog shows and the button is disabled. The presenter answers through the contract
 * callbacks: success stores the password in preferences and opens MainActivity, while a failure or
 * exception dismisses the dialog and re-enables the button.
 */
package com.bravevik.qxt.ui.login.setpasswd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick
import butterknife.OnTextChanged

import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.mine.DisclaimerActiivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.SecurityUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.utils.VerifyUtils

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class SetPasswdActivity : MVPBaseActivity<SetPasswdContract.View, SetPasswdPresenter>(), SetPasswdContract.View {

    /**
     * Built lazily on first access; onCreate touches it right after setContentView so findViewById
     * can resolve etPasswd.
     */
    val passwordFormater: StringInputFormater by lazy {
        val passwordEditText: EditText = findViewById(R.id.etPasswd)
        StringInputFormater(passwordEditText, 20)
    }

    val passwordAgainFormater: StringInputFormater  by lazy {
        val etPasswdAgain: EditText = findViewById(R.id.etPasswdAgain)
        StringInputFormater(etPasswdAgain, 20)
    }
    /**
     * Whether etPasswd shows its text in clear; toggled by showPasswd and mirrored into the eye
     * icon's selected state.
     */
    var isShowPasswd: Boolean = false
    /**
     * True while a request is pending; updateView disables the create-account button while it is
     * set.
     */
    protected var systemBusy: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_passwd)
        // Forces both lazy delegates now, once the layout exists, instead of on the first text
        // change.
        passwordFormater
        passwordAgainFormater // create both input formaters
    }

    @OnClick(R.id.ibBack)
    fun onBackClicked() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Starts MainActivity before the default back handling, so leaving this way also lands on the
     * main screen, as ibBack does.
     */
    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        super.onBackPressed()
    }

    @OnClick(R.id.ivShowPasswd)
    fun showPasswd() {
        isShowPasswd = !isShowPasswd
        val ivShowPasswd = findViewById<ImageView>(R.id.ivShowPasswd)
        ivShowPasswd.isSelected = isShowPasswd
        // The caret position is saved before the transformation method changes and restored after
        // it, so toggling visibility leaves the cursor where it was.
        val selStart: Int = findViewById<EditText>(R.id.etPasswd).selectionStart
        if (isShowPasswd) {
            findViewById<EditText>(R.id.etPasswd).transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            findViewById<EditText>(R.id.etPasswd).transformationMethod = PasswordTransformationMethod.getInstance()
        }
        val etRegPasswd = findViewById<EditText>(R.id.etPasswd)
        etRegPasswd.setSelection(selStart)
    }

    @OnClick(R.id.tvServiceTerms)
    fun jumpServiceTerm() {
        val bundle = Bundle()
        bundle.putInt("service_terms", 1)
        JumperUtils.jumpTo(this, DisclaimerActiivity().javaClass, bundle)
    }

    /**
     * Runs for edits in either field. The warning shows only once the second field has text and
     * the values differ, so typing in the first field alone shows nothing.
     */
    @OnTextChanged(R.id.etPasswd, R.id.etPasswdAgain)
    fun onTextChanged() {
        if (findViewById<EditText>(R.id.etPasswdAgain).text.isNotEmpty()
                && !passwordFormater.value.equals(passwordAgainFormater.value)) {
            val tvWarning = findViewById<TextView>(R.id.tvWarning)
            tvWarning.text = "两次输入密码不一致"
            findViewById<TextView>(R.id.tvWarning).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvWarning).visibility = View.GONE
        }
    }

    @OnClick(R.id.btCreateAccount)
    fun onCreateAccountClicked() {
        hideKeyboard()
        val passwd = passwordFormater.value
        val againPasswd = passwordAgainFormater.value

        if (TextUtils.isEmpty(passwd)) {
            ToastUtils.showToast("请输入密码")
            return
        }

        if (!passwd.equals(againPasswd)) {
            ToastUtils.showToast("两次密码不一致")
            return
        }

        // Checked after the match test, so a pair that differs reports the mismatch even if both
        // values are also invalid.
        if (!VerifyUtils.verifyPasswd(passwd)) {
            ToastUtils.showToast("密码为8-20位字符")
            return
        }
        // Only this MD5 digest, turned into a string by byteArray2String, reaches the presenter.
        val str = SecurityUtils.byteArray2String(SecurityUtils.md5(passwd!!))
        // Disables the button so repeated taps cannot send another request while this one is
        // pending.
        enterBusy(true)

        MProgressDialog.showProgress(this, "")
        mPresenter.setPasswd(str!!)
    }

    override fun onPasswdSetSuccess() {
        MProgressDialog.dismissProgress()
        // Stores the unhashed value read back from the first field, not the digest that was sent.
        PreferencesUtil(this).saveValue("password", passwordFormater.value!!)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onPasswdSetFailed(msg: String?) {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast("设置密码错误: $msg")
        enterBusy(false)
    }

    /**
     * Only clears the busy state and dialog; unlike onPasswdSetFailed it shows no message.
     */
    override fun onResponseException(t: Throwable) {
        MProgressDialog.dismissProgress()
        enterBusy(false)
    }

    protected fun enterBusy(busy: Boolean) {
        systemBusy = busy
        updateView()
    }

    fun updateView() {
        val btCreateAccount = findViewById<Button>(R.id.btCreateAccount)
        btCreateAccount.isEnabled = !systemBusy
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etPasswdAgain).windowToken, 0)
    }
}
