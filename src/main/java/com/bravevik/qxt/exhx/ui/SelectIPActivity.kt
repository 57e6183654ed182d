/*
 * Lists camera streams as bare addresses and starts a video call with the one the user taps.
 * onCreate reads the callee, the caller and a JSON array of stream URLs from the intent, then
 * derives showList from ipList in the same order. setAdapter binds showList to the list, and a tap
 * maps the address back to its URL and passes it to CallingUtils.startVideoCalling.
 */
package com.bravevik.qxt.exhx.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.eldatro.kotlindemo.adapter.BaseEasyAdapter
import com.bravevik.qxt.R
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_select_ip.*
import kotlinx.android.synthetic.main.item_left_menu.view.*

class SelectIPActivity : AppCompatActivity() {

    // Full stream URLs from the KEY_IP_LIST extra; null when the extra is missing, because Gson
    // returns null for null input, which leaves the list empty.
    var ipList: ArrayList<String>? = null
    var showList: MutableList<String> = mutableListOf()
    var toUserName: String? = null
    var fromUsername: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_ip)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.backgroundGray, null)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        tv_title.text = "摄像头列表"
        iv_more.visibility = View.GONE
        toUserName = intent.getStringExtra("to_user_id")
        fromUsername = intent.getStringExtra("from_user_id")
        ipList = Gson().fromJson(intent.getStringExtra("KEY_IP_LIST"), ArrayList<String>().javaClass)
        // Show only the address part of each camera stream URL
        ipList?.let {
            // Only exact matches of the fixed prefix and path are removed, so a URL of any other
            // shape is shown as it is.
            it.forEach { ip -> showList.add(ip.replace("rtsp://admin:PASSWORD_PLACEHOLDER@","").replace("/h264/ch1/main/av_stream", "")) }
        }
        setAdapter()
        ivBack.setOnClickListener { finish() }
    }

    fun setAdapter(){
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = BaseEasyAdapter(R.layout.item_left_menu, showList) { holder, item ->
            holder.tvName.text = item
            holder.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Find the full stream URL that belongs to the shown address: showList keeps ipList's order.
                    val ip: String? = ipList?.getOrNull(showList.indexOf(item))
                    if (view != null) {
                        CallingUtils.startVideoCalling(this@SelectIPActivity, toUserName!!, fromUsername!!, ip)
                        finish()
                    } else {
                        ToastUtils.showToast("暂无该摄像头")
                    }
                }
            })
        }
        recyclerView.adapter = adapter
    }
}
