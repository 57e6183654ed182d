/*
 * Runs an image pick as a headless fragment attached to a host. startPictureSelect adds it to the
 * host's fragment manager. Creating it requests storage write permission, and a grant opens the
 * gallery, whose result comes back to this fragment. The selected media go to iPictureSelector,
 * and the fragment removes itself after any result or a denial.
 */
package com.bravevik.qxt.view.pictureselector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.RxPermissions
import com.bravevik.qxt.utils.ToastUtils

/**
 * 图片选择
 */
class PictureSelectorExtractor(
    var maxNum: Int = 9,    //最多选择数量
    var requestCode: Int = 16,// 请求码
    var compress: Boolean = true // 是否压缩
) : androidx.fragment.app.Fragment() {

    /**
     * 开始图片选择
     * @param fragment Fragment
     */
    fun startPictureSelect(fragment: Fragment) {
        // Registers into the fragment's child manager, then makes the fragment the listener only
        // if it implements ISelectorListener.
        register(fragment)
        setListener(fragment)
    }

    /**
     * 开始图片选择
     * @param activity AppCompatActivity
     */
    fun startPictureSelect(activity: AppCompatActivity) {
        register(activity)
    }

    var iPictureSelector: ISelectorListener? = null

    /**
     * 设置选择监听器
     * @param iSelectorListener Any
     */
    fun setListener(iSelectorListener: Any): PictureSelectorExtractor {
        // Arguments of any other type are ignored silently; this is returned either way, so calls
        // can chain.
        if (iSelectorListener is ISelectorListener) {
            iPictureSelector = iSelectorListener
        }
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding the fragment leads here, so the permission request and the gallery start once the
        // add commits.
        getPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Fragment绑定选择器
     * @param fragment Fragment
     */
    private fun register(fragment: Fragment) {
        val fm: FragmentManager = fragment.childFragmentManager!!
        fm.beginTransaction().apply {
            add(this@PictureSelectorExtractor, this@PictureSelectorExtractor.hashCode().toString())
            // Allowing state loss lets the add go through even after the host has saved its state;
            // the commit is not immediate, so onCreate runs later.
            commitAllowingStateLoss()
        }
    }

    /**
     * Activity绑定选择器
     * @param activity AppCompatActivity
     */
    private fun register(activity: AppCompatActivity) {
        val fm: FragmentManager = activity.supportFragmentManager!!
        fm.beginTransaction().apply {
            add(this@PictureSelectorExtractor, this@PictureSelectorExtractor.hashCode().toString())
            commitAllowingStateLoss()
        }
    }

    /**
     * 关闭选择器
     */
    private fun release() {
        // fragmentManager is the manager this fragment was added to: the host fragment's child
        // manager or the activity's support manager.
        fragmentManager!!.beginTransaction().apply {
            remove(this@PictureSelectorExtractor)
            commitAllowingStateLoss()
        }
    }

    /**
     * 打开相册选择图片
     */
    fun openCamera() {
        // Creating from this fragment routes the pick to this fragment's onActivityResult under
        // the requestCode field.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .maxSelectNum(maxNum) // 最大图片选择数量
            .minSelectNum(1) // 最小选择数量
            .compress(compress)
            .imageSpanCount(4) // 每行显示个数
            .selectionMode(PictureConfig.MULTIPLE) // 多选 or 单选PictureConfig.MULTIPLE 或 PictureConfig.SINGLE
            .forResult(requestCode)    //结果回调onActivityResult code
    }

    fun getPermission() {
        // requestEach emits one result per permission name; with one name here, the callback runs
        // once.
        val rxPermission = RxPermissions(activity as Activity)
        rxPermission
            .requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { permission ->
                if (permission.granted) {
                    openCamera()
                } else {
                    ToastUtils.showToast("拒绝")
                    release()
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // requestCode here is the incoming parameter, which shadows the field, and is what the
            // listener receives.
            val selectList = PictureSelector.obtainMultipleResult(data)
            iPictureSelector?.getFilePath(selectList, requestCode)
        }
        // Any result, picked or cancelled, detaches this fragment.
        release()
    }


    /**
     * Implemented by whatever takes the result: the host fragment when started through the
     * fragment overload, or any object passed to setListener.
     */
    interface ISelectorListener {

        /**
         * 获取选择完成后的图片路径
         * @param pathList List<LocalMedia>
         * @param requestCode Int
         */
        fun getFilePath(pathList: List<LocalMedia>, requestCode: Int)

    }
}
