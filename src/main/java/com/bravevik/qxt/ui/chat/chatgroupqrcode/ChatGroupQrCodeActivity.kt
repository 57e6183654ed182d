/*
 * Shows a chat group's QR code together with the group's avatar, name and a note on how long the
 * code stays valid. onCreate reads the group id and name from the launching intent, builds the QR
 * URL from the id and loads it with Glide. It then loads the avatar and name by group id and
 * writes a date seven days ahead into the message. The ButterKnife binding made in onCreate is
 * released in onDestroy.
 */
package com.bravevik.qxt.ui.chat.chatgroupqrcode

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.bumptech.glide.Glide
import com.bravevik.qxt.R
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.models.builder.QrCodeChatGroupUrlBuilder
import com.bravevik.qxt.qrcode.QrCodeChatGroup
import com.bravevik.qxt.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_chat_group_qr_code.*
import java.text.SimpleDateFormat

class ChatGroupQrCodeActivity : AppCompatActivity() {

    private var groupId: Int = -1
    private var groupName: String? = null
    private lateinit var unbinder: Unbinder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat_group_qr_code)
        unbinder = ButterKnife.bind(this)
        groupName = intent.getStringExtra("CHATGROUP_NAME")
        groupId = intent.getIntExtra("CHATGROUP_ID", -1)
        // A negative id or a missing name shows a toast and returns before anything loads, and the
        // activity is left open.
        if (groupId < 0 || groupName == null) {
            ToastUtils.showToast("缺少参数")
            return
        }

        val url = QrCodeChatGroupUrlBuilder(QrCodeChatGroup(groupId)).build()
        Glide.with(this).load(url).into(ivQrcode)

        Avatar.with(this).loadByGroupId(groupId).into(ivAvatar).into(tvGroupName)
        // 1000*60*60*24*7 = 604,800,000 ms, which still fits in an Int, so the shown date is
        // exactly seven days from now, formatted as month and day.
        val end = SimpleDateFormat("MM月dd日").format(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7)
        tvMessage.text = "该二维码7天内（${end}前）有效，重新进入将更新"
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder.unbind()
    }

    @OnClick(R.id.ivBack)
    fun onBackClicked() {
        finish()
    }
}
