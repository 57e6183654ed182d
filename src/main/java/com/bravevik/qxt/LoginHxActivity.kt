/*
 * Logs in to the EMClient chat service with an account and password typed into two fields. The
 * button handler reads both fields when clicked and passes them to EMClient.login. Each callback
 * shows a toast through runOnUiThread. ButterKnife binds the views in onCreate and unbinds them in
 * onDestroy.
 */
package com.bravevik.qxt

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient

class LoginHxActivity : AppCompatActivity() {

    var unbinder : Unbinder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loginhx)
        this.unbinder = ButterKnife.bind(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder?.unbind()
    }


    @OnClick(R.id.btnLogin)
    fun login(v : View){
        // The text is read at click time and passed on unchanged, whether or not it is empty.
        val etAccount = findViewById<EditText>(R.id.etAccount)
        val account = etAccount.text.toString()

        val etPasswd = findViewById<EditText>(R.id.etPasswd)
        val passwd = etPasswd.text.toString()

        val client = EMClient.getInstance()
        client.login(account, passwd, object : EMCallBack {
            override fun onSuccess() {
                // runOnUiThread makes sure the toast is shown on the UI thread, whatever thread
                // the SDK uses for the callback.
                runOnUiThread { -> Toast.makeText(baseContext, "登录成功",Toast.LENGTH_LONG).show()}
            }

            override fun onError(i: Int, s: String?) {
                runOnUiThread { -> Toast.makeText(baseContext, "登录失败",Toast.LENGTH_LONG).show()}
            }

            override fun onProgress(i: Int, s: String?) {
                // A separate toast is queued for every progress report the SDK sends.
                runOnUiThread { -> Toast.makeText(baseContext, "登录中",Toast.LENGTH_LONG).show()}
            }
        })
    }
}
