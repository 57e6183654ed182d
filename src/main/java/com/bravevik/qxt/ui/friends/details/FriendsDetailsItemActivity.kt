/*
 * Shows one trend passed in as JSON: the author's avatar and name, the text, the timestamp, and an
 * image grid that opens a full-screen preview. It can also let the user delete the trend. onCreate
 * parses the intent extras before bindView fills the views, because bindView reads the lateinit
 * trends. Deleting goes through a confirmation dialog to TrendsModel.removeTrends and shows a
 * progress dialog. handleEvent then reacts to TYPE_REMOVE_TRENDS events, dismissing that dialog
 * and, on success, returning TYPE_RESULT_DELETE and closing the screen. The activity registers on
 * the event bus in onCreate and unregisters in onDestroy.
 */
package com.bravevik.qxt.ui.friends.details

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.hyphenate.exceptions.HyphenateException
import com.hyphenate.util.DateUtils
import com.jaeger.ninegridimageview.NineGridImageView
import com.jaeger.ninegridimageview.NineGridImageViewAdapter
import com.previewlibrary.GPreviewBuilder
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.PictureInfo
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.TrendsModel
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.GlideUtils
import com.bravevik.qxt.utils.StatusBarUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.dialog.ContextMenuDialog

import java.lang.reflect.Type
import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendsDetailsItemActivity : AppCompatActivity(), EventReceiver {
    var mNglContent: NineGridImageView<PictureInfo?>? = null
    /**
     * Result code passed to setResult when deletion succeeds, so the calling screen can tell this
     * trend was removed.
     */
    var TYPE_RESULT_DELETE = 0x20
    /**
     * Read from the FRIEND extra; when true the trend creator's avatar is shown, otherwise the
     * signed-in user's.
     */
    var isFriends = false
    lateinit var trends: Trends
    var trendsModel: TrendsModel? = null
    /**
     * Read from the show_delete extra; when false, the more icon is hidden, and that icon is the
     * only way to reach the delete menu.
     */
    var isShow = false
    var progressDialog: ProgressDialog? = null

   override fun getMainType(): Type {
        return super.getMainType()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //白色状态栏黑字
        StatusBarUtils.setDarkFontStatusBar(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_details_item)
        // Paired with the unregister in onDestroy, and done before any delete request, so the
        // delete result event can be received.
        EventManager.eventBus.register(this)
        trendsModel = TrendsModel()
        mNglContent = findViewById(com.bravevik.qxtgrb.R.id.ngl_image_details)
        val gson = Gson()
        // Must run before bindView, which reads the lateinit trends.
        trends = gson.fromJson(intent.getStringExtra("trends"), Trends::class.java)
        isShow = intent.getBooleanExtra("show_delete", false)
        isFriends = intent.getBooleanExtra("FRIEND", false)
        if (!isShow) {
            val viewById = findViewById<ImageView>(R.id.iv_more)
            viewById.visibility = View.GONE
        }
        bindView()
        findViewById<View>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        findViewById<View>(R.id.iv_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ContextMenuDialog(
                    this@FriendsDetailsItemActivity,
                    findViewById(R.id.iv_more),
                    arrayListOf(MENU_DELETE),
                ) { name: String -> onMenuClicked(name) }.show()
            }
        })
    }

    val MENU_DELETE = "删除"
    fun onMenuClicked(name: String) {
        if (MENU_DELETE == name) {
            AlertDialog.Builder(this) //定义 Builder 时，需要指定当前 Activity
                .setTitle("提示")
                .setMessage("确定删除该条动态吗?")
                .setPositiveButton("是") { di, i ->
                    trendsModel?.removeTrends(trends.id!!)
                    progressDialog = ProgressDialog(this@FriendsDetailsItemActivity, 0)
                    progressDialog?.show()
                }
                .setNegativeButton("否") { di, i -> }
                .show()
        }
    }

    private val mAdapter: NineGridImageViewAdapter<PictureInfo?> =
        object : NineGridImageViewAdapter<PictureInfo?>() {
            override fun onDisplayImage(context: Context, imageView: ImageView, pictureInfo: PictureInfo?) {
                GlideUtils.showImageView(imageView.context,imageView,pictureInfo!!.url)
            }

            override fun generateImageView(context: Context): ImageView {
                return super.generateImageView(context)
            }

            override fun onItemImageClick(
                context: Context,
                imageView: ImageView,
                index: Int,
                list: List<PictureInfo?>
            ) {
                if (ClickUtil.isFastClick()) {
                    return
                }
                // Stores each thumbnail's on-screen rectangle into its PictureInfo before the
                // preview starts, so the preview receives the thumbnails' positions.
                computeBoundsBackward(list)
                GPreviewBuilder.from((context as Activity))
                    .setSingleFling(true)
                    .setData(list)
                    .setCurrentIndex(index)
                    .setType(GPreviewBuilder.IndicatorType.Dot)
                    .start()
            }
        }

    fun bindView() {

        Avatar
            .with(this)
            .loadByUserId(if (isFriends) trends.createBy!! else ApiManager.token?.additionalInformation?.id!!)
            .into(findViewById<ImageView>(R.id.iv_friends_details_logo))
            .into(findViewById<TextView>(R.id.tv_name))

        findViewById<TextView>(R.id.tv_content).text=trends.content
        // createTime is passed to Date, so it is read as milliseconds since the epoch.
        findViewById<TextView>(R.id.tv_time).text=DateUtils.getTimestampString(Date(trends.createTime!!))
        // The grid is made visible and filled only when imageUrls is non-empty; otherwise it keeps
        // its layout visibility.
        if (!TextUtils.isEmpty(trends.imageUrls)) {
            findViewById<NineGridImageView<PictureInfo>>(R.id.ngl_image_details).visibility=View.VISIBLE
            mNglContent?.setAdapter(mAdapter)
            val list: MutableList<PictureInfo?> = ArrayList()
            // The value holds comma-separated relative paths, and empty pieces are dropped. For
            // example, "a.jpg,,b.jpg," gives two images, each loaded from baseUrl + "/" + path,
            // such as baseUrl/a.jpg.
            val imageArr: Array<String> = trends.imageUrls!!.split(",").filter { it.isNotEmpty() }.toTypedArray()
            for (imagePath in imageArr) {
                list.add(PictureInfo(ApiManager.baseUrl + "/" + imagePath))
            }
            mNglContent?.setImagesData(list)
        }

    }

    /**
     * Pairs grid child i with list entry i, so the list needs at least as many entries as the grid
     * has children; a null child leaves an empty Rect.
     */
    private fun computeBoundsBackward(infoList: List<PictureInfo?>) {
        for (i in 0 until mNglContent!!.childCount) {
            val itemView = mNglContent!!.getChildAt(i)
            val bounds = Rect()
            itemView?.let {
                (itemView as ImageView).getGlobalVisibleRect(bounds)
            }
            infoList[i]!!.bounds = bounds
            infoList[i]!!.url = infoList[i]!!.url
        }
    }

    override fun handleEvent(event: Event) {
        // Only delete results are interpreted here, and content that is not an ApiResponse is
        // ignored.
        if (event.subType == TrendsModel.SubType.TYPE_REMOVE_TRENDS) {
            when (val content = event.content as? ApiResponse<*>) {
                null->{}
                else -> {
                    when (content.code) {
                        // Code 200 closes the screen only when data is true; other data values,
                        // and codes other than 200 and -1, show nothing.
                        200 -> {
                            if (content.data == true) {
                                ToastUtils.showToast("删除成功")
                                setResult(TYPE_RESULT_DELETE)
                                finish()
                            }
                        }

                        -1 -> {
                            ToastUtils.showToast("删除失败")
                        }
                    }
                }
            }
        }
        // Runs for every event that reaches handleEvent, whatever its subtype, so a delete's
        // progress dialog is closed even when the result shows no toast.
        progressDialog?.dismiss()
    }

   override fun handleError(th: Throwable) {

    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.eventBus.unregister(this)
    }
}
