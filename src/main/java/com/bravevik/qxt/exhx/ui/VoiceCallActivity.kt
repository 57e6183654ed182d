package com.bravevik.qxt.exhx.ui

import android.os.Bundle

import com.bravevik.qxt.R

/**
 * 语音通话界面：extras 与 VideoCallActivity 相同（to_user_id、from_user_id、is_in_comming）。
 * 这里只有 CallingUtils 和 FloatWindowService 打开它所需的部分，按钮和通话流程还没有接上。
 */
class VoiceCallActivity : CallingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_call)
        isVoiceType = true
        isInComming = intent.getBooleanExtra("is_in_comming", false)
        toUserName = intent.getStringExtra("to_user_id") ?: ""
        fromUsername = intent.getStringExtra("from_user_id") ?: ""
    }
}
