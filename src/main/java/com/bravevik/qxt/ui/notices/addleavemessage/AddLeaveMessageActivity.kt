/*
 * Screen for writing a leave message to a company: text, up to nine images, and an optional
 * profession. onCreate reads the company id, sets up a three-column image grid over selectList,
 * and asks the presenter for that company's professions, which come back later through
 * getProfessionList. The gallery and the profession picker both reply through onActivityResult,
 * which refills selectList or swaps the "mId" entry in pairList. sendClick adds the other
 * key/value pairs, including one "file" per picked image, and hands them to the presenter.
 * addSuccess or addFailed then closes the progress dialog shown during the send.
 */
package com.bravevik.qxt.ui.notices.addleavemessage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.RxPermissions
import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.ui.dynamic.addTrends.FullyGridLayoutManager
import com.bravevik.qxt.ui.dynamic.addTrends.GridImageAdapter
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.Constants
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.ToastUtils
import java.io.File

class AddLeaveMessageActivity : MVPBaseActivity<AddLeaveMessageConstract.View,
        AddLeaveMessagePresenter>(),AddLeaveMessageConstract.View,GridImageAdapter.OnItemClickListener {

    private var unbinder: Unbinder? = null
    /**
     * Defaults to 0 when the intent has no "companyId" extra; it is used both to load professions
     * and as the "cId" value of a send.
     */
    private var companyId: Int = 0
    private var mRecyclerView: RecyclerView? = null
    private var etContent: EditText? = null
    lateinit var adapter: GridImageAdapter
    /**
     * One list shared by the grid adapter, the gallery (through selectionMedia) and sendClick;
     * onActivityResult refills it in place, so the adapter keeps the same list object.
     */
    private val selectList: MutableList<LocalMedia> = ArrayList()

    /**
     * Caps both the number of grid slots and the number of images the gallery lets the user pick.
     */
    private val maxSelectNum = 9
    /**
     * Kept index-aligned with professionStringList: entry i there is the major of entry i here,
     * and both are filled only by getProfessionList.
     */
    var professionList: ArrayList<Profession> = ArrayList()
    var professionStringList: ArrayList<String> = ArrayList()
    var professionName: String? = null
    /**
     * Entries other than "mId" are rebuilt on each send; the "mId" is replaced when another profession is picked,
     * so the one picked last goes out with the later send.
     */
    private val pairList: MutableList<Pair<String, Any>> = ArrayList()
    /**
     * Request code for the profession picker; onActivityResult also checks the result code against
     * this value.
     */
    private val RESULT_SELECT_PROFESSION = 16

    /**
     * Appends to both lists; each profession's major must be non-null, or the !! throws while
     * filling the name list.
     */
    override fun getProfessionList(list: List<Profession>) {
        professionList.addAll(list)
        for (profession in professionList) {
            professionStringList.add(profession.major!!)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_leave_message)
        unbinder = ButterKnife.bind(this)
        companyId = intent.getIntExtra("companyId", 0)
        Log.i("xuad", "$companyId-------------------------------------------------------------------")
        mRecyclerView = findViewById<RecyclerView>(R.id.recycler)
        etContent = findViewById(com.bravevik.qxtgrb.R.id.et_content)
        // Three columns, vertical; with maxSelectNum 9 a full selection fills three rows.
        val manager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        mRecyclerView!!.layoutManager = manager
        adapter = GridImageAdapter(this,onAddPicClickListener)
        adapter.run {
            setList(selectList)
            setSelectMax(maxSelectNum)
        }
        mRecyclerView!!.adapter = adapter
        adapter.setOnItemClickListener(object:GridImageAdapter.OnItemClickListener{
            override fun onItemClick(position: Int, v: View) {
                // An empty selection makes taps do nothing; otherwise position is taken as an
                // index into selectList.
                if (selectList.size > 0) {
                    val media: LocalMedia = selectList[position]
                    val pictureType: String = media.getPictureType()
                    val mediaType = PictureMimeType.pictureToVideo(pictureType)
                    // A result of 1 opens the image preview over the whole list at position, 2
                    // plays the item as video, 3 as audio; any other value does nothing.
                    when (mediaType) {
                        1 -> {
                            PictureSelector.create(this@AddLeaveMessageActivity)
                                .externalPicturePreview(position, selectList)
                        }
                        2 -> {
                            PictureSelector.create(this@AddLeaveMessageActivity)
                                .externalPictureVideo(media.getPath())
                        }
                        3 -> {
                            PictureSelector.create(this@AddLeaveMessageActivity)
                                .externalPictureAudio(media.getPath())
                        }
                    }
                }
            }
        })
        // The list arrives later through the presenter's event handling; until then
        // selectProfession sees an empty name list and only shows a toast.
        mPresenter.getProfessionList(companyId)

    }

    
    private val onAddPicClickListener: GridImageAdapter.onAddPicClickListener =
        GridImageAdapter.onAddPicClickListener {
            // Asks for the storage permission on every tap of the add slot; only a granted result
            // opens the gallery, otherwise a short toast is shown.
            RxPermissions(this@AddLeaveMessageActivity)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                       showAlbum()
                    } else {
                        Toast.makeText(this@AddLeaveMessageActivity, "拒绝", Toast.LENGTH_SHORT).show()
                    }
                }
        }

    /**
     * Opens an images-only multi-picker (1 to maxSelectNum, camera allowed, compression on).
     * Because selectList is passed as selectionMedia, earlier picks stay checked and the reply
     * holds the full set, handled under CHOOSE_REQUEST.
     */
    private fun showAlbum() {
        PictureSelector.create(this@AddLeaveMessageActivity)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(maxSelectNum)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true)
            .isCamera(true)
            .isZoomAnim(true)
            .compress(true)
            .glideOverride(160, 160)
            .withAspectRatio(1, 1)
            .selectionMedia(selectList)
            .rotateEnabled(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binder is created in onCreate.
        unbinder!!.unbind()
    }

    override fun onItemClick(position: Int, v: View) {

    }

    @OnClick(R.id.back)
    internal fun backClick() {
        finish()
    }

    @OnClick(R.id.rl_profession)
    fun selectProfession() {
        // With no professions loaded the picker is not opened at all.
        if (professionStringList.size == 0) {
            ToastUtils.showToast("该公司下无专业")
            return
        }
        val params = Bundle()
        // The picker gets the names as a JSON array and the current professionName as its
        // preselected value, which is null before the first pick.
        params.putString("KEY_LIST", Gson().toJson(professionStringList))
        params.putString("KEY_DEFAULT_SELECT", professionName)
        JumperUtils.jumpToForResult(this, SelectProfessionActivity().javaClass, RESULT_SELECT_PROFESSION, params)
    }

    @OnClick(R.id.tv_send)
    internal fun sendClick() {
        // Empty text stops the send before the fast-click check, so a rejected tap does not count
        // toward the debounce.
        if (TextUtils.isEmpty(etContent!!.text.toString())) {
            ToastUtils.showToast("动态内容不能为空", 0)
            return
        }
        if (ClickUtil.isFastClick()) {
            return
        }
        // Drops everything from an earlier attempt except the chosen profession, so sending again
        // after a failure does not repeat cId, content or file entries. Example: profession set
        // and two images gives mId, cId, createBy, content, file, file.
        pairList.removeAll { it.first != "mId" }
        pairList.add(Pair("cId", companyId.toString()))
        // Requires a logged-in token whose additionalInformation and id are non-null; any null
        // here throws.
        pairList.add(Pair("createBy", ApiManager.token!!.additionalInformation!!.id!!.toString()))
        pairList.add(Pair("content", etContent!!.text.toString()))

        val params = java.util.HashMap<String, Any>()
        for (i in 0 until selectList.size) {
            // compressPath is filled because showAlbum turns compression on.
            pairList.add(Pair("file", File(selectList[i].compressPath)))
        }
        setResult(Constants.KEY_RESULT_ADD)
        // Stays open until addSuccess or addFailed dismisses it.
        MProgressDialog.showProgress(this,"")
        mPresenter.insertSelective(pairList)
    }

    override fun addFailed(msg: String?) {
        MProgressDialog.dismissProgress()
        // A null message from the presenter makes the !! throw.
        ToastUtils.showToast(msg!!)
    }

    override fun addSuccess() {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast("添加留言成功")
        finish()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // The local name shadows the field, so the field is reached through this.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // the returned list already contains the media passed in via selectionMedia
                    this.selectList.clear()
                    this.selectList.addAll(selectList)
                    adapter.setList(this.selectList)
                    adapter.notifyDataSetChanged()
                }
            }else if(resultCode == RESULT_SELECT_PROFESSION){
            professionName = data?.getStringExtra("KEY_DEFAULT_SELECT")
            // The old "mId" goes first, then one is added per profession whose major equals the
            // name: with unique majors exactly one, and none if nothing matches, which also leaves
            // the label unchanged.
            pairList.removeAll { it.first == "mId" }
            for (profession in professionList){
                if(profession.major.equals(professionName)){
                    findViewById<TextView>(R.id.tv_profession_name).run {
                        text = profession.major
                    }
                    pairList.add(Pair("mId", profession.id.toString()))
                }
            }


        }
    }

}
