/*
 * Shows the signed-in user's name card and lets the user save it to the gallery. onCreate takes
 * the user id from the API token and leaves with a toast if it is missing. It then fills the
 * avatar, name, company and a QR image built from that id. Saving draws the card view into a
 * bitmap on the main thread, then writes and registers the image on an io thread, and a toast on
 * the main thread reports the result.
 */
package com.bravevik.qxt.ui.mine

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat

import com.bumptech.glide.Glide
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.models.builder.QrCodeNameCardUrlBuilder
import com.bravevik.qxt.qrcode.QrCodeNameCard
import com.bravevik.qxt.ui.friends.details.DisplayImageActivity
import com.bravevik.qxt.utils.FileStorageUtils
import com.bravevik.qxt.utils.SecurityUtils
import com.bravevik.qxt.utils.StatusBarUtils
import com.bravevik.qxt.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat

class MineCardActiivity : AppCompatActivity() {

    private var disposable: Disposable? = null

    private var userId: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setDarkFontStatusBar(this)
        setContentView(R.layout.activity_mine_card)

        val more = findViewById<ImageView>(R.id.iv_more)
        more.setImageDrawable(null)

        var tv_card_company = intent.getStringExtra("COMPANY_NAME")

        if (tv_card_company != null) {
            Log.i("MineCard",tv_card_company)
        }
        val token = ApiManager.token

        // A missing token, missing additional information or missing id all become -1, which the
        // check below treats as no user.
        userId = token?.additionalInformation?.id ?: -1

        if (userId < 0) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }

        // Avatar loads the data for userId into both the logo image and the name text view.
        Avatar.with(this)
            .loadByUserId(userId)
            .into(findViewById(R.id.ivCardLogo) as ImageView)
            .into(findViewById(R.id.tv_name) as TextView)


        // Without a non-empty COMPANY_NAME extra, the company view keeps its text from the layout.
        if (!TextUtils.isEmpty(tv_card_company)) {
            findViewById<TextView>(R.id.tv_card_company).setText(tv_card_company)
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        getCode()


        findViewById<TextView>(R.id.tvSave).setOnClickListener { downloadNameCard() }

        findViewById<ImageView>(R.id.ivCardLogo).setOnClickListener {
            val intent = Intent(this, DisplayImageActivity().javaClass)
            intent.putExtra("FRIEND_USERID", userId)

            // The shared-element name iv_logo pairs the tapped logo with a view that has the same
            // transition name in the opened screen.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    findViewById<ImageView>(R.id.ivCardLogo), "iv_logo").toBundle()

            startActivity(intent, options)
        }

    }

    // 获取二维码图片
    fun getCode() {
        val url = QrCodeNameCardUrlBuilder(QrCodeNameCard(userId))
            .build()

        Glide.with(this)
            .load(url)
            .into(findViewById<ImageView>(R.id.iv_code))

    }

    private fun downloadNameCard() {

        // A save still in progress is disposed, so only the latest tap reports a result.
        disposable?.dispose()

        val width = findViewById<FrameLayout>(R.id.flNameCard).measuredWidth
        val height = findViewById<FrameLayout>(R.id.flNameCard).measuredHeight


        // The card is drawn into the bitmap here on the main thread, before any background work,
        // because views must be drawn on their own thread; the bitmap size is the card's last
        // measured size.
        val screenShotBmp =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screenShotBmp)
        findViewById<FrameLayout>(R.id.flNameCard).draw(canvas)

        // The file name is img_ followed by a yyyy-MM-dd-HH-mm-ss timestamp, a dash, a number from
        // SecurityUtils.randomInt(100) and .jpg, so two saves in the same second can still differ.
        // Any exception becomes an empty path through onErrorReturn.
        disposable = Observable.fromCallable {
            val savedPath = FileStorageUtils.getNameCardSavingPath() + "/img_" + SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(System.currentTimeMillis()) + "-" + SecurityUtils.randomInt(100) + ".jpg"
            FileOutputStream(File(savedPath)).use {
                screenShotBmp.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }

            // 最后通知图库更新
            val file = File(savedPath)
            // After the file is written, it is inserted into MediaStore images, and a media-scan
            // broadcast is sent for its file URI.
            MediaStore.Images.Media.insertImage(contentResolver, file.absolutePath, file.name, null)
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$savedPath")))

            savedPath
        }.onErrorReturn {
            ""
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // An empty path means the save failed.
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showToast("保存失败")
                    } else {
                        ToastUtils.showToast("保存成功，请到相册中查看")
                    }
                }

    }



}
