/*
 * Shows either the service terms or the disclaimer text under a matching title; the more icon is
 * cleared and the back arrow closes the screen.
 */
package com.bravevik.qxt.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bravevik.qxt.R

class DisclaimerActiivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimer)

        // Any service_terms int extra other than -1 selects the terms; a missing extra reads as -1
        // and shows the disclaimer, as does an explicit -1.
        if(intent.getIntExtra("service_terms",-1) != -1){
            val textContent = findViewById<TextView>(R.id.tvText)
            val title = findViewById<TextView>(R.id.tv_title)
            title.text="服务条款"
            textContent.text=resources.getString(R.string.serviceTermsContent)
        }else{
            val textContent = findViewById<TextView>(R.id.tvText)
            val title = findViewById<TextView>(R.id.tv_title)
            title.text="免责声明"
            textContent.text=resources.getString(R.string.disContent)
        }

        val more  = findViewById<ImageView>(R.id.iv_more)
        more.setImageDrawable(null)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

    }
}
