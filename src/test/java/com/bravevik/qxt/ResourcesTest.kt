package com.bravevik.qxt

import android.app.Application
import android.widget.TextView
import com.bravevik.qxt.ui.mine.DisclaimerActiivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // HxApplication is not in the build yet
class ResourcesTest {
    @Test
    fun manifestThemeAndLayoutLoad() {
        val activity = Robolectric.buildActivity(DisclaimerActiivity::class.java).setup().get()
        assertEquals("免责声明", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvText).text.isNotEmpty())
    }
}
