/*
 * Lets the user edit a company's introduction: up to three advertisement images and two dictionary
 * entries, the about text and the address. The company arrives as JSON in the "companyObj" extra,
 * and its comma-separated adversUrl fills imgList. The presenter is asked for the company's
 * dictionary list, which comes back through getCompanyDictionary. Tapping an image slot opens a
 * bottom popup for viewing, deleting or picking a picture; showPop records the add or replace mode
 * in type, oldUrl and pairList, and onActivityResult then completes the upload. Presenter
 * callbacks update imgList and redraw all three slots through setImgData.
 */
package com.bravevik.qxt.ui.mine.companyedit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityOptionsCompat

import butterknife.OnClick

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.Permission
import com.luck.picture.lib.permissions.RxPermissions
import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.beans.CompanyDictionary
import com.bravevik.qxt.ui.friends.details.DisplayImageActivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.GlideUtils
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.ToastUtils

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_company_intro_edit.*

class CompanyIntroEditActiivity: MVPBaseActivity<CompanyIntroEditConstract.View, CompanyIntroEditPresenter>(), CompanyIntroEditConstract.View {

    // Parsed from the intent in onCreate; later methods assume it is set, and its id is
    // force-unwrapped for presenter calls.
    lateinit var company: Company
    // Index 0 holds the about entry and index 1 the address entry; stays null until the presenter
    // answers.
    var companyDictionaryList: List<CompanyDictionary>? = null//简介字典
    var pop: PopupWindow? = null
    // 0 when the last popup was opened on an empty slot (add), 1 when on a filled slot (replace);
    // read later by onActivityResult.
    var type = 0
    // Slot numbers 1 to 3, matching iv_advers1..3 through getImage and reused as picture-selector
    // request codes.
    var TYPE_ONE = 1
    var TYPE_TWO = 2
    var TYPE_THREE = 3
    // Request codes for the content editor; onActivityResult tells the about and address results
    // apart by them.
    var ADD_DICTIONARY_ABOUT_SUCCESS: Int = 128
    var ADD_DICTIONARY_ADDRESS_SUCCESS: Int = 144

    // Passed to setResult after each successful image change, so the caller learns the intro was
    // edited.
    var REQUEST_UPDATE_INTRO = 16

    var fileList: ArrayList<File> = arrayListOf()
    // Relative image paths in slot order: entry i is shown in slot i+1, prefixed with
    // ApiManager.baseUrl.
    var imgList: ArrayList<String> = arrayListOf()

    var map: MutableMap<String, String> = hashMapOf()
    // Body of the delete request: createBy and id are filled here in onCreate, adversUrl just
    // before each delete.
    var deleteMap: MutableMap<String, String> = hashMapOf()

    // Form fields for the add or replace upload; cleared and seeded by showPop, finished by
    // onActivityResult.
    private val pairList = ArrayList<Pair<String, Any>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_intro_edit)
        tv_title.text = "简介编辑"
        iv_more.setImageDrawable(null)
        company = Gson().fromJson(intent.getStringExtra("companyObj"), Company::class.java)
        if (!TextUtils.isEmpty(company.adversUrl)) {
            // Each path goes to slot index+1; since getImage maps any number above 2 to the third
            // view, a fourth or later path would also land in slot 3.
            company.adversUrl?.split(",")?.forEachIndexed { index, url ->
                playImg(ApiManager.baseUrl + "/" + url, getImage(index + 1))
                Log.i("xuad", ApiManager.baseUrl + "/" + url)
                imgList.add(url)
            }
        }

        deleteMap["createBy"] = ApiManager.token?.additionalInformation?.id.toString()
        deleteMap["id"] = company.id.toString()

        // Answered asynchronously in getCompanyDictionary, which fills tv_about and tv_address.
        mPresenter.getCompanyDictionarysByCompany(company.id!!)
    }

    fun playImg(url: String, view: ImageView) {
        GlideUtils.showImageView(this, view, url)
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    @OnClick(R.id.iv_back)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.fl_address, R.id.fl_about)
    fun click(view: View) {
        if (ClickUtil.isFastClick()) return
        val bundle = Bundle()
        company.id?.let { bundle.putInt("COMPANY_ID", it) }

        when (view.id) {
            R.id.fl_address -> {
                // The address entry is passed on only when it exists; otherwise the editor gets
                // just the company id and order 2.
                if (companyDictionaryList != null && companyDictionaryList!!.size > 1) {
                    // An entry with empty content gets its title replaced by the label's current
                    // text before it is serialized.
                    if (TextUtils.isEmpty(companyDictionaryList!![1].content))
                        companyDictionaryList!![1].title = tv_address.text.toString()
                    bundle.putString("companyDictionary", Gson().toJson(companyDictionaryList!![1]))

                }
                // Order 2 marks the address entry, as order 1 marks the about entry below.
                bundle.putInt("order", 2)
                JumperUtils.jumpToForResult(this, CompanyContentEditActiivity::class.java, ADD_DICTIONARY_ADDRESS_SUCCESS, bundle)
            }

            R.id.fl_about -> {
                if (companyDictionaryList != null && companyDictionaryList!!.size > 0) {
                    if (TextUtils.isEmpty(companyDictionaryList!![0].content))
                        companyDictionaryList!![0].title = tv_about.text.toString()
                    bundle.putString("companyDictionary", Gson().toJson(companyDictionaryList!![0]))

                }
                bundle.putInt("order", 1)
                JumperUtils.jumpToForResult(this, CompanyContentEditActiivity::class.java, ADD_DICTIONARY_ABOUT_SUCCESS, bundle)
            }
        }
    }


    // imgType is the 1-based slot. With two paths in imgList, tapping slot 3 gives 2 < 3, so the
    // popup offers add; tapping slot 1 gives replace with oldUrl = imgList[0].
    private fun showPop(imgType: Int) {
        Log.e("xuad", imgType.toString() + "-------" + imgList.size.toString())

        val view = View.inflate(this, R.layout.layout_bottom_dialog, null)

        // Cleared here so fields left from an earlier popup are not sent with the next upload.
        pairList.clear()

        if (imgList.size < imgType) {//添加
            val repalce = view.findViewById<TextView>(R.id.tv_repalce)
            repalce.text = "添加"
            type = 0
            oldUrl = null
        } else {
            type = 1
            oldUrl = imgList[imgType - 1]

            Log.i("xuad", "oldUrl=" + oldUrl)

            pairList.add(Pair("oldUrl", oldUrl!!))

        }

        // The mode travels with the upload as a string, "0" for add and "1" for replace.
        pairList.add(Pair("type", type.toString()))

        val popupWindow = PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        // dim the window while the popup is shown
        val lp = window.attributes
        // The dismiss listener below restores alpha to 1, so every way of closing the popup undims
        // the window.
        lp.alpha = 0.5f
        window.attributes = lp
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            val lp1 = window.attributes
            lp1.alpha = 1f
            window.attributes = lp1
        })
        popupWindow.animationStyle = R.style.main_menu_photo_anim
        popupWindow.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)

        // Every button, cancel included, ends by dismissing the popup.
        val listener = View.OnClickListener { view ->
            when (view.id) {


                R.id.tv_cancel -> {

                }
                R.id.tv_repalce -> {
                    getPermission(imgType)
                }
                R.id.tv_delete -> {
                    MProgressDialog.showProgress(this@CompanyIntroEditActiivity, "")
                    val sb = StringBuilder()

                    // Joins every path except the one at imgType-1 with commas. With [a,b,c], slot
                    // 2 gives "a,c"; slot 3 gives "a,b", because the second condition drops the
                    // comma after b when the skipped path is the last one.
                    for ((index, url) in imgList.withIndex()) {
                        if (imgType - 1 == index) {
                            // Kept so editCompanyInfoSuccess can remove it from imgList once the
                            // presenter reports success.
                            deleteUrl = url
                            continue
                        }
                        sb.append(url)
                        if (index == imgList.size - 1 || (imgType == imgList.size && index == imgList.size - 2)) {
                            continue
                        }
                        sb.append(",")
                    }

                    deleteMap["adversUrl"] = sb.toString()
                    mPresenter.editCompanyInfo(null, deleteMap)

                }
                R.id.tv_look -> {

                    val intent = Intent(this@CompanyIntroEditActiivity, DisplayImageActivity::class.java)
                    // temp stays 0 when the slot holds no image, and getImage(0) then falls
                    // through to the third view as the transition source.
                    var temp = 0
                    for ((index, u) in imgList.withIndex()) {
                        if (imgType - 1 == index) {
                            intent.putExtra("FILE_PATH", u)
                            temp = imgType
                        }
                    }

                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@CompanyIntroEditActiivity, getImage(temp), "iv_logo")
                    startActivity(intent, options.toBundle());
                }

            }
            popupWindow.dismiss()
        }

        view.findViewById<View>(R.id.tv_look).setOnClickListener(listener)
        view.findViewById<View>(R.id.tv_repalce).setOnClickListener(listener)
        view.findViewById<View>(R.id.tv_delete).setOnClickListener(listener)
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener(listener)

    }

    @OnClick(R.id.iv_advers1, R.id.iv_advers2, R.id.iv_advers3)
    fun checkImg(view: View) {
        when (view.id) {

            R.id.iv_advers1 -> showPop(TYPE_ONE)
            R.id.iv_advers2 -> showPop(TYPE_TWO)
            R.id.iv_advers3 -> showPop(TYPE_THREE)
        }
    }

    fun closePopupWindow() {
        if (null != pop && pop!!.isShowing) {
            pop!!.dismiss()
            pop = null
        }
    }

    // type here is the slot number, not the add or replace field; it becomes the request code that
    // onActivityResult uses as the replace position.
    fun openCamera(type: Int) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)
                .minSelectNum(1)
                .compress(true)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(type)
    }

    // requestEach emits once for the storage permission; only a grant opens the picker, a refusal
    // shows a toast.
    fun getPermission(type: Int) {
        val rxPermission = RxPermissions(this)
        rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        if (permission.granted) {
                            openCamera(type)
                        } else {
                            Toast.makeText(this@CompanyIntroEditActiivity, "拒绝", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result is handled as a picture selection; the dictionary branches below run only
        // for other result codes.
        if (resultCode == Activity.RESULT_OK) {
            // 图片、视频选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            var position = -1
            // Add puts the picture in the next empty slot, so with two images it goes to slot 3;
            // replace uses the request code, which is the tapped slot.
            if (type == 0) {//添加

                position = imgList.size + 1
            } else {//替换
                position = requestCode
            }

            MProgressDialog.showProgress(this@CompanyIntroEditActiivity, "")
            // The compressed local file is previewed before the upload finishes.
            playImg(selectList[0].compressPath, getImage(position))

            // Completes the fields showPop began (type, and oldUrl for replace) with the company
            // id and the file itself.
            pairList.add(Pair("cId", company.id.toString()))
            val file = File(selectList[0].compressPath)
            pairList.add(Pair("file", file))

            mPresenter.addOrReplaceCompanyImage(pairList)

            Glide.with(this).load(selectList[0].compressPath).into(getImage(position))

        } else if (requestCode == ADD_DICTIONARY_ABOUT_SUCCESS) {
            // When the about entry exists, its title and content are updated locally; otherwise
            // only the label changes and the list is fetched again to load the new entry.
            if (companyDictionaryList != null) {
                if (companyDictionaryList!!.size > 0) {
                    if (data != null) {
                        tv_about.setText(data.getStringExtra("title"))
                        companyDictionaryList!![0]?.title = data.getStringExtra("title")
                        companyDictionaryList!![0]?.content = data.getStringExtra("content")
                    }
                } else {
                    if (data != null) {
                        val title = data.getStringExtra("title")
                        if (title != null) {
                            tv_about.setText(title)
                        }
                        mPresenter.getCompanyDictionarysByCompany(company.id!!)
                    }
                }

            }
        } else if (requestCode == ADD_DICTIONARY_ADDRESS_SUCCESS) {
            // Same handling as the about branch, for the entry at index 1.
            if (companyDictionaryList != null) {
                if (companyDictionaryList!!.size > 1) {

                    if (data != null) {
                        tv_address.setText(data.getStringExtra("title"))
                        companyDictionaryList!![1]?.title = data.getStringExtra("title")
                        companyDictionaryList!![1]?.content = data.getStringExtra("content")
                    }
                } else {
                    if (data != null) {
                        val title = data.getStringExtra("title")
                        if (title != null) {
                            tv_address.setText(title)
                        }
                        mPresenter.getCompanyDictionarysByCompany(company.id!!)
                    }
                }
            }
        }
    }

    // Set by the delete action, by showPop and by the upload callback, in that order of listing.
    var deleteUrl: String? = null
    var oldUrl: String? = null
    var newUrl: String? = null

    // Slots 1 and 2 map to their own views; every other value, including 0 or 4, yields the third
    // view.
    fun getImage(temp: Int): ImageView {
        lateinit var imgView: ImageView
        when (temp) {
            TYPE_ONE -> {
                imgView = iv_advers1
            }
            TYPE_TWO -> {
                imgView = iv_advers2
            }
            else -> {
                imgView = iv_advers3
            }
        }
        return imgView
    }

    // Runs after a delete request; dropping the remembered path and redrawing shifts the remaining
    // images left by one slot.
    override fun editCompanyInfoSuccess() {
        setResult(REQUEST_UPDATE_INTRO)
        ToastUtils.showToast("删除成功")
        Log.e("xuad", "editCompanyInfoSuccess-------" + imgList.size.toString())
        imgList.remove(deleteUrl)
        setImgData()
        Log.e("xuad", "-------" + imgList.size.toString())
    }

    // Resets all three slots to the add placeholder first, so a slot freed by a delete does not
    // keep its old picture.
    fun setImgData() {
        for (i in 1..3) {
            getImage(i).setImageResource(R.drawable.ic_img_add)
        }
        imgList.forEachIndexed { index, extra ->
            playImg(ApiManager.baseUrl + "/" + extra, getImage(index + 1))
        }
    }

    override fun editCompanyInfoFailed(msg: String) {
        ToastUtils.showToast(msg)
    }

    override fun responseException() {
    }

    // Replace swaps each entry equal to oldUrl for the returned path; when oldUrl is null or
    // absent, the path is appended. A null imagurl leaves imgList unchanged but still redraws.
    override fun addOrReplaceCompanyImageSuccess(imagurl: String?) {
        setResult(REQUEST_UPDATE_INTRO)
        newUrl = imagurl
        newUrl?.let {
            if (imgList.contains(oldUrl)) {
                imgList.forEachIndexed { index, s ->
                    if (s == oldUrl) {
                        imgList[index] = it
                    }
                }
            } else {
                imgList.add(it)
            }
        }
        setImgData()
        ToastUtils.showToast("替换或添加成功")
    }

    // The address label is set only when exactly two entries arrive; a single entry updates only
    // the about label.
    override fun getCompanyDictionary(companyDictionary: List<CompanyDictionary>?) {
        this.companyDictionaryList = companyDictionary
        if (companyDictionary != null && companyDictionary.size > 0) {
            tv_about.text = companyDictionary[0]?.title
            if (companyDictionaryList != null && companyDictionaryList!!.size == 2) {
                tv_address.text = companyDictionary[1]?.title
            }
        }
    }
}
