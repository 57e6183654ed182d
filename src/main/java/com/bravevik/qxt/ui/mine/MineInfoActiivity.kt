package com.bravevik.qxt.ui.mine

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hyphenate.exceptions.HyphenateException
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.User
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.UserModel
import com.bravevik.qxt.utils.NetworkStateUtils
import com.bravevik.qxt.utils.StatusBarUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.dialog.MultiLineInputDialog
import com.bravevik.qxt.view.dialog.SelectSexDialog

import java.io.File

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen that shows and edits the signed-in user's profile; UserModel calls report back as events
 * on EventManager's bus, and handleEvent turns those results into view updates and toasts.
 */
class MineInfoActiivity:AppCompatActivity(),EventReceiver {
    /**
     * Created in onCreate before aboutMe is called; every click handler and onActivityResult rely
     * on it already being set.
     */
    lateinit var userModel: UserModel
    /**
     * Stays null until an ABOUT_ME response with code 200 arrives, so edits made before then
     * change only the views and are not sent.
     */
    var user:User?=null
    var viewUnbinder: Unbinder? = null

    private val ITEM_MAN="男"
    private val ITEM_WOMAN="女"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Status bar styling is applied before super.onCreate, ahead of the layout being set.
        StatusBarUtils.setDarkFontStatusBar(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_info)
        // Binding must happen after setContentView so the @OnClick handlers find their views.
        viewUnbinder = ButterKnife.bind(this)
        // Registration must come before aboutMe at the end of onCreate, otherwise the ABOUT_ME
        // result event could be missed.
        EventManager.eventBus.register(this)
        userModel=UserModel()

        // If the token, its additionalInformation or its id is null, avatar and nickname are not
        // loaded, but aboutMe still runs.
        ApiManager.token?.additionalInformation?.id?.let { userId ->
            val id=userId.toInt()

            // Both branches load avatar and nickname by user id; only the offline branch also
            // calls getRecordByUserId.
            if(NetworkStateUtils.isNetworkConnected(this)){
                Avatar.with(this).loadByUserId(id).into(findViewById<ImageView>(R.id.ivAvatar)).into(findViewById<TextView>(
                    R.id.tv_nickname))
            }else{
                Avatar.with(this).loadByUserId(id).into(findViewById<ImageView>(R.id.ivAvatar)).into(findViewById<TextView>(R.id.tv_nickname)).getRecordByUserId()
            }

        }

        // The profile arrives asynchronously as an ABOUT_ME event handled in handleEvent, which
        // fills sex and signature.
        userModel.aboutMe()
    }

    @OnClick(R.id.iv_back)
    fun back(){
        finish()
    }

    @OnClick(R.id.rl_sex)
    fun sexClick(){
            // The user is set only after a successful ABOUT_ME event; until then a chosen sex
            // is not saved.
            val sexDialog = SelectSexDialog(this, user?.sex) { sex: String ->
                user?.sex=sex
                findViewById<TextView>(R.id.tv_sex).text=sex
                user?.let { userModel.editUserBaseInfo(it) }
            }

            sexDialog.show()

    }

    @OnClick(R.id.iv_rec)
    fun uploadImg(){
        getPermission()
    }


    @OnClick(R.id.rl_signature)
    fun siginClick(){
        // The current signature seeds the dialog so the user edits it rather than retyping it.
        val text=findViewById<TextView>(R.id.tv_signature).text.toString()
        // The third argument wraps input in StringInputFormater with a limit of 100; the last
        // lambda receives the confirmed text.
        MultiLineInputDialog(this,text,"修改签名",{
            StringInputFormater(it,100)
        }){
            user?.description=it
            user?.let { userModel?.editUserBaseInfo(it) }
            // The view changes at once, before the server answers; a failed save only shows a
            // toast and does not restore the old text.
            findViewById<TextView>(R.id.tv_signature).text=it
        }.show()
    }

    @OnClick(R.id.rl_nickname)
    fun updetaNicknameClick(){
        val text=findViewById<TextView>(R.id.tv_nickname).text.toString()
        MultiLineInputDialog(this,text,"修改昵称",{
            // Same flow as the signature dialog, with a limit of 20 for the nickname.
            StringInputFormater(it,20)
        }){
            user?.nickName=it
            user?.let { userModel.editUserBaseInfo(it) }
            findViewById<TextView>(R.id.tv_nickname).text=it
        }.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onCreate so the bus no longer delivers events to a
        // destroyed Activity.
        EventManager.eventBus.unregister(this)
        viewUnbinder?.unbind()
        viewUnbinder = null
    }

    /**
     * Events are delivered on the main thread, so handleEvent can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun handleEvent(event:Event){
        if(event.subType== UserModel.SubType.ABOUT_ME){
            // Content must be an ApiResponse; the as? followed by !! throws a NullPointerException
            // for anything else.
            val response=(event.content as? ApiResponse<*>)!!
            if(response.code==200){
                user=response.data as User?
                setData()
            }
        }else if(event.subType==UserModel.SubType.EDIT_USER_BASE_INFO){
            val flag=(event.content as? ApiResponse<*>)!!.code==200
            if(flag){
                Log.i("xuad","MineInfoActiivity")
                ToastUtils.showToast("修改成功")
                // Caches are cleared before reloading so the nickname and avatar show the saved
                // values rather than the stored ones.
                Avatar.with(this).loadByUserId(ApiManager.token!!.additionalInformation!!.id!!).clearCaches().into(findViewById<TextView>(R.id.tv_nickname)).into(findViewById<ImageView>(R.id.ivAvatar))
            }else{
                ToastUtils.showToast("修改失败")
            }

        }else if(event.subType==UserModel.SubType.UPLOAD_USER_AVATAR){
            val flag=(event.content as? ApiResponse<*>)!!.code==200
            if(flag){
                Log.i("xuad","MineInfoActiivity")
                ToastUtils.showToast("修改成功")
                // On success the avatar view keeps the local preview set in onActivityResult, and
                // only the cache is cleared.
                Avatar.with(this).loadByUserId(ApiManager.token!!.additionalInformation!!.id!!).clearCaches()
            }else{
                // On failure the server avatar is reloaded to replace the local preview of the
                // rejected image.
                Avatar.with(this).loadByUserId(ApiManager.token!!.additionalInformation!!.id!!).into(findViewById<ImageView>(R.id.ivAvatar))
                ToastUtils.showToast("修改失败")
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        TODO("not implemented")
    }

    fun setData(){
        // Does nothing while user is null; nickname and avatar are filled by the Avatar loader
        // instead.
        if(user!=null){
            findViewById<TextView>(R.id.tv_sex).text=user!!.sex
            findViewById<TextView>(R.id.tv_signature).text=user!!.description
        }
    }

    /**
     * 打开相册;
     */
    fun openCamera(type:Int) {

        // Exactly one image, compressed; the picker returns through onActivityResult with type as
        // the request code.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .minSelectNum(1)
            .compress(true)// 是否压缩
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.MULTIPLE)// 单选 or 多选
            .forResult(type)
    }

    /**
     * 获取权限
     */
    fun getPermission(){

        // requestEach emits one result per requested permission, so only one emission arrives
        // here.
        RxPermissions(this).requestEach(
            Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
            { permission -> run {

                if (permission.granted) {
                    // 用户已经同意该权限，权限成功
                    openCamera(PictureConfig.CHOOSE_REQUEST)
                } else {
                    // 用户拒绝了该权限,权限失败

                    Toast.makeText(this,"拒绝",Toast.LENGTH_SHORT).show()
                }
            }
            }

        )
    }
    override fun onActivityResult(requestCode:Int, resultCode:Int,data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so any RESULT_OK result is read as an image selection.
        if (resultCode == RESULT_OK) {
                    val selectList = PictureSelector.obtainMultipleResult(data)

            // Uploads the compressed file of the single chosen image; the outcome comes back as an
            // UPLOAD_USER_AVATAR event.
            userModel.uploadAvatar(File(selectList.get(0).compressPath))

            // Shows the chosen image right away, circle-cropped, while the upload is still
            // running.
            Glide.with(this)
                .load(selectList.get(0).compressPath)
                .apply(RequestOptions().circleCrop()).into(findViewById<ImageView>(R.id.ivAvatar))

        }
    }
}
