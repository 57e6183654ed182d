/*
 * Lets the user draw over a cached chat image and then forward, collect or save the result. The
 * drawing view reports each stroke through the drowing callback, which hides the tool menu and
 * marks the edit as unsaved. Color and size taps update penColor and penSize and push them to the
 * view. Sending opens a dialog whose choice writes the bitmap to a JPEG, then starts a chat picker
 * with an image message, stores a collect record in the local database, or inserts the bitmap into
 * the media store; isSave and fileName tie these paths to one file.
 */
package com.hyphenate.easeui.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.model.EaseImageCache
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.beans.entity.typecollect.CollectImg
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.ui.chat.chatselect.ChatSelectActivity
import com.bravevik.qxt.ui.chat.chatselect.action.RepostMessageAction
import com.bravevik.qxt.utils.DensityUtil
import com.bravevik.qxt.utils.FileStorageUtils
import com.bravevik.qxt.utils.FileUtil
import com.bravevik.qxt.utils.SecurityUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.DrawingImageView
import com.bravevik.qxt.view.dialog.EditImageSendDialog
import com.bravevik.qxt.dao.DaoManager

import kotlinx.android.synthetic.main.activity_edit_image.*

class EditImageActiivity : AppCompatActivity(), DrawingImageView.IDrawImageListener {

    // Labels shown in the send dialog; the dialog callback compares the chosen label against these
    // same constants to pick the action.
    protected val MENU_ITEM_REPOST="转发"
    protected val MENU_ITEM_COLLECT="收藏"
    protected val MENU_DOWNLOAD="保存"

    var unbinder:Unbinder?=null

    var penSize = 3f;
    // Holds a color resource id, not a color value; it is resolved with getColor before reaching
    // the drawing view.
    var penColor = R.color.RED;
    var menuList = arrayListOf<String>()

    var path:String?=null

    var msgId: String? = null

    // Base name, without extension, of the JPEG written to the edit image directory; ".jpg" is
    // appended wherever the full path is built.
    var fileName = SecurityUtils.randomFileName() + "_" + System.currentTimeMillis() //大图的文件名

    // True once the current drawing has been written to fileName; any new stroke resets it so the
    // next save writes a fresh file.
    var isSave = false


    // The layout must be set before ButterKnife binds clicks, and the image is loaded before the
    // pen is configured. The extras lookup throws if the intent carries no extras.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_image)
        setStatus()
        unbinder = ButterKnife.bind(this);
        path = getIntent().getStringExtra("FILE_PATH");
        msgId = intent.extras!!.getString("messageId");
        loadImage()
        setDefaultState()
        initPaintMode()
    }

    // Matches the initial penSize of 3 and RED by enabling the first size label and padding the
    // first swatch.
    fun setDefaultState(){
        var padding = DensityUtil.dp2px(this, 2f)
        tvSize1.isEnabled=true
        color1.setPadding(padding, padding, padding, padding)
    }

    // Re-run on every size change, so it also reapplies the current color to the freshly
    // initialized pen.
    private fun initPaintMode() {
        image.initializePen()
        image.setIDrawImageListener(this)
        image.setPenSize(penSize)
        image.setPenColor(getColor(penColor))

    }

    // Called by the drawing view while the user draws.
    override fun drowing() {
        llMenu.visibility=View.GONE
        llOpenMenu.visibility=View.VISIBLE
        isSave=false
    }

    @OnClick(R.id.ll_open_menu)
    fun openMenu(){
        llMenu.visibility=View.VISIBLE
        llOpenMenu.visibility=View.GONE
    }

    @OnClick(R.id.btnCancel)
    fun cancel(){
        this.finish()
        overridePendingTransition(0,0)
    }

    @OnClick(R.id.clear)
    fun clear(){
        image.clear()
    }

    @OnClick(R.id.repeal)
    fun repeal(){
        image.undo()
    }

    /**
     * 设置状态栏字体黑色，android6.0以上
     */
    fun setStatus(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window?.let {
                it.statusBarColor=resources.getColor(R.color.backgroundGray, null)
                var decorView = it.decorView
                // Assigns rather than adds the flag, so any other system UI visibility flags on
                // the decor view are cleared.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    // Padding marks the selected swatch: all four are reset to zero, then only the tapped one gets
    // 2dp.
    @OnClick(R.id.llColor1,R.id.llColor2,R.id.llColor3,R.id.llColor4)
    fun setColor(view:View){
        color1.setPadding(0, 0, 0, 0)
        color2.setPadding(0, 0, 0, 0)
        color3.setPadding(0, 0, 0, 0)
        color4.setPadding(0, 0, 0, 0)
        var padding = DensityUtil.dp2px(this, 2f)
        when(view.id){
            R.id.llColor1->{
                penColor=R.color.RED
                color1.setPadding(padding, padding, padding, padding)
            }

            R.id.llColor2->{
                penColor=R.color.BLUE
                color2.setPadding(padding, padding, padding, padding)
            }

            R.id.llColor3->{
                penColor=R.color.BLACK
                color3.setPadding(padding, padding, padding, padding)
            }

            R.id.llColor4->{
                penColor=R.color.WHITE
                color4.setPadding(padding, padding, padding, padding)
            }
        }
        image.setPenColor(getColor(penColor))
    }

    // Sizes map to 3, 5 and 8; for example tapping llSize2 enables only tvSize2 and rebuilds the
    // pen at width 5.
    @OnClick(R.id.llSize1,R.id.llSize2,R.id.llSize3)
    fun setSize(view:View){
        tvSize1.isEnabled=false
        tvSize2.isEnabled=false
        tvSize3.isEnabled=false
        when(view.id){
            R.id.llSize1->{
                penSize=3f
                tvSize1.isEnabled=true
            }

            R.id.llSize2->{
                penSize=5f
                tvSize2.isEnabled=true
            }

            R.id.llSize3->{
                penSize=8f
                tvSize3.isEnabled=true
            }
        }
        initPaintMode()
    }

    @OnClick(R.id.tvSend)
    fun editOk(){
        menuList.clear()
        menuList.add(MENU_ITEM_REPOST)
        menuList.add(MENU_ITEM_COLLECT)
        menuList.add(MENU_DOWNLOAD)
        // Keeps the name while the drawing is unchanged, so repeated sends reuse the saved file;
        // after a new stroke a new name keeps the earlier file from being overwritten.
        if (!isSave){
            fileName =SecurityUtils.randomFileName() + "_" + System.currentTimeMillis()
        }
        EditImageSendDialog(this,menuList) { menu: String ->
            if(menu==MENU_ITEM_REPOST){
                // Saves at JPEG quality 80 only if not already saved; isSave takes the result of
                // the write.
                if (!isSave) {
                    isSave = FileUtil.saveImage(
                            image.getmBitmap(),
                            FileStorageUtils.getEditImageDirPath(),
                            fileName,
                            Bitmap.CompressFormat.JPEG,
                            80
                    )
                }

                // Must match the location FileUtil.saveImage wrote to: directory, slash, fileName,
                // then ".jpg".
                val path = FileStorageUtils.getEditImageDirPath() + "/" + fileName + ".jpg"
                val imUser = ApiManager.getToken()?.additionalInformation?.imName
                if (isSave) {
                    val message = EMMessage.createImageSendMessage(path, false, imUser)
                    doRepost(message)
                } else {
                    ToastUtils.showToast("保存失败",0)
                }
                // Finishes whether or not the save succeeded.
                finish()
            }else if(menu==MENU_ITEM_COLLECT) {
                doCollect()
                finish()
            }else if(menu==MENU_DOWNLOAD){
                // Writes the in-memory bitmap straight to the gallery, leaving isSave, fileName
                // and the activity open.
                MediaStore.Images.Media.insertImage(contentResolver,image.getmBitmap(),"qxt","description")
                ToastUtils.showToast("已保存至相册",0)
            }
        }.show()
    }



    // If the cache has no bitmap for path, nothing is loaded and the view stays empty.
    fun loadImage(){
        val cacheBitmap = EaseImageCache.getInstance().get(path)
        if(cacheBitmap!=null){
            image.loadImage(cacheBitmap)
        }
    }

    private fun doRepost(message: EMMessage?) {
        message?.let {
            val intent = Intent(this, ChatSelectActivity::class.java)
            intent.putExtra("TITLE", "转发")
            // The action is cast to Parcelable so the Parcelable overload of putExtra is chosen.
            intent.putExtra("ACTION", RepostMessageAction(it) as Parcelable)
            startActivity(intent)
        }
    }

    // Builds a collect record of type 1 from the original message, then finishes it in the avatar
    // callback, where the sender nickname becomes available.
    private fun doCollect() {
        val message = EMClient.getInstance().chatManager().getMessage(msgId)
        val collect = CollectEntity()
        collect.userId = ApiManager.getToken()?.additionalInformation?.id
        collect.type = 1
        val content = CollectImg()
        if (!isSave) {
            isSave = FileUtil.saveImage(
                    image.getmBitmap(),
                    FileStorageUtils.getEditImageDirPath(),
                    fileName,
                    Bitmap.CompressFormat.JPEG,
                    80
            )
        }
        // On a failed write the toast shows and no record is stored.
        if (!isSave) {
            ToastUtils.showToast("收藏失败")
            return
        }
        // Serializes an empty CollectImg here; the callback parses it back and fills localUrl
        // before serializing again.
        collect.typeContentJson = Gson().toJson(content)
        collect.saveTime = System.currentTimeMillis()
        collect.createTime = message?.msgTime
        Avatar.with(this).loadByImUser(message!!.from).into(object : AvatarLoader.Receiver {
            override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {

                collect.fromName = nickname
                val typeContent = Gson().fromJson(collect.typeContentJson, CollectImg().javaClass)
                // Copies the edited JPEG into the collect directory so the record points at its
                // own copy.
                FileUtil.copyFile(
                        FileStorageUtils.getEditImageDirPath() + "/" + fileName + ".jpg",
                        FileStorageUtils.getCollectIMGDirPath() + "/" + fileName + ".jpg"
                )
                typeContent.localUrl = FileStorageUtils.getCollectIMGDirPath() + "/" + fileName + ".jpg"
                collect.typeContentJson = Gson().toJson(typeContent)
                // 数据库
                Thread(object : Runnable {
                    // Runs the database insert on a new thread, off the callback's thread.
                    override fun run() {
                        DaoManager.getInstance().collectDao().insert(collect)
                    }
                }).start()
                // isSave is already true at this point, since a failed save returned earlier.
                if(isSave){
                    ToastUtils.showToast("收藏成功")
                }
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the ButterKnife bindings made in onCreate.
        unbinder?.unbind()
    }


}
