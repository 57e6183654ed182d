/*
 * Shows one enlarged image, either a friend's avatar looked up by user id or an image at a
 * relative path, both loaded with Glide from ApiManager.baseUrl. The shared-element enter
 * transition is held until the image request is issued. Tapping the image plays the transition
 * back and closes the screen.
 */
package com.bravevik.qxt.ui.friends.details

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader

class DisplayImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_image)

        // The light status bar flag needs API 23, hence this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.backgroundGray,null)//状态栏颜色
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR//状态栏字体为深色
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Each branch below resumes this with supportStartPostponedEnterTransition.
            postponeEnterTransition()
        }
        // 0 is the default when the extra is absent, so 0 selects the file-path branch.
        val userId = intent.getIntExtra("FRIEND_USERID",0)
        if (userId!=0){
            Avatar.with(this).loadByUserId(userId).into(object :AvatarLoader.Receiver{
                override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?,userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                    // headerUrl is relative, so img/a.png becomes baseUrl/img/a.png.
                    Glide.with(this@DisplayImageActivity).load(ApiManager.baseUrl +"/"+ headerUrl).into(findViewById<ImageView>(R.id.iv_logo))
                    // The transition is resumed only in the avatar callback, once the load has
                    // been requested.
                    supportStartPostponedEnterTransition()
                }
            })
        }else{
            if (intent.hasExtra("FILE_PATH")){
                val path = intent.getStringExtra("FILE_PATH")
                Glide.with(this).load(ApiManager.baseUrl +"/"+ path).into(findViewById<ImageView>(R.id.iv_logo))
                supportStartPostponedEnterTransition()
            }
        }

        findViewById<ImageView>(R.id.iv_logo).setOnClickListener {
            // This reverses the shared-element transition to the calling screen before the
            // activity finishes.
            supportFinishAfterTransition()
        }
    }
}
