/*
 * Shows an image file whose path arrives in the "FILE_PATH" extra and lets the user close it or
 * forward it to a chat. onCreate binds the ButterKnife click handlers before anything else, then
 * finishes with a toast if the path is missing. Send wraps the same file in an image message and
 * passes it to ChatSelectActivity inside a RepostMessageAction.
 */
package com.bravevik.qxt.ui.screenshot

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.hyphenate.chat.EMMessage
import com.bravevik.qxt.R
import com.bravevik.qxt.ui.chat.chatselect.ChatSelectActivity
import com.bravevik.qxt.ui.chat.chatselect.action.RepostMessageAction
import com.bravevik.qxt.utils.ToastUtils
import java.io.File

class ScreenShotActivity : AppCompatActivity() {
    private lateinit var unbinder: Unbinder
    private var filePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_shot)
        // Window enter and exit transitions exist only from Lollipop, so older devices open this
        // screen without the explode animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.enterTransition = Explode().setDuration(500)
            this.window.exitTransition = Explode().setDuration(500)
        }
        // Binding happens before the early return below, so unbinder is always initialised when
        // onDestroy runs.
        unbinder = ButterKnife.bind(this)
        filePath = intent.getStringExtra("FILE_PATH")
        if (filePath == null) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }
        findViewById<ImageView>(R.id.ivContent)
            .setImageURI(Uri.fromFile(File(filePath)))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view bindings made in onCreate so the click handlers no longer hold this
        // activity.
        unbinder.unbind()
    }

    @OnClick(R.id.ivClose)
    fun onCloseClicked() {
        finish()
    }

    @OnClick(R.id.tvSend)
    fun onSendClicked() {
        val msg = EMMessage.createImageSendMessage(filePath, true, "prepost")
        val intent = Intent(this, ChatSelectActivity::class.java)
        intent.putExtra("TITLE", "发送")
        intent.putExtra("ACTION", RepostMessageAction(msg))
        startActivity(intent)
        // Closing here means pressing back in the chat picker does not return to this preview.
        finish()
    }
}
