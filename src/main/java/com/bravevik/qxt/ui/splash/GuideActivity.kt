/*
 * Displays the guide layout and nothing else: it keeps no state and handles no input or
 * navigation.
 */
package com.bravevik.qxt.ui.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bravevik.qxt.R

class GuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

    }
}
