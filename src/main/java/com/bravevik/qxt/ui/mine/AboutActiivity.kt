/*
 * Shows a static about screen: it sets the title, clears the image of the more icon and closes
 * when the back arrow is tapped.
 */
package com.bravevik.qxt.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bravevik.qxt.R

class AboutActiivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_about)

        val title = findViewById<TextView>(R.id.tv_title)
        title.text="关于我们"


        val more  = findViewById<ImageView>(R.id.iv_more)
        more.setImageDrawable(null)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }


    }
}
