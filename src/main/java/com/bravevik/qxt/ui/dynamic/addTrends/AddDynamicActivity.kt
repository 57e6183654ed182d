package com.bravevik.qxt.ui.dynamic.addTrends

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.ToastUtils

import java.io.File

/**
 * Posts a trend with text and up to nine pictures: a company trend when started with the
 * "isCompanyId" extra, else the user's own. Finishes with result code 0x30 once it is posted.
 */
class AddDynamicActivity : MVPBaseActivity<AddDynamicContract.View, AddDynamicPresenter>(), AddDynamicContract.View {

    private val TYPE_RESULT_ADD = 0x30
    private val maxSelectNum = 9
    private val selectList: MutableList<LocalMedia> = ArrayList()
    lateinit var adapter: GridImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_dynamic)
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.tvSend).setOnClickListener { send() }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        adapter = GridImageAdapter(this, GridImageAdapter.onAddPicClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(true)
                .compress(true)
                .selectionMedia(selectList)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        })
        adapter.setList(selectList)
        adapter.setSelectMax(maxSelectNum)
        recycler.adapter = adapter
    }

    private fun send() {
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        if (content.isBlank() && selectList.isEmpty()) {
            ToastUtils.showToast("动态内容不能为空")
            return
        }
        if (ClickUtil.isFastClick()) return
        val pairList = ArrayList<Pair<String, Any?>>()
        if (intent.hasExtra("isCompanyId")) pairList.add(Pair("cId", intent.getIntExtra("isCompanyId", 0)))
        pairList.add(Pair("content", content))
        selectList.forEach { pairList.add(Pair("file", File(it.compressPath ?: it.path))) }
        MProgressDialog.showProgress(this, "")
        mPresenter.addTrends(pairList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // the picks come back with the ones passed in through selectionMedia
            val picked = PictureSelector.obtainMultipleResult(data)
            selectList.clear()
            selectList.addAll(picked)
            adapter.notifyDataSetChanged()
        }
    }

    override fun responseException() {
        MProgressDialog.dismissProgress()
    }

    override fun addTrendsFailed(msg: String) {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast(msg)
    }

    override fun addTrendsSuccess() {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast("发布成功")
        setResult(TYPE_RESULT_ADD)
        finish()
    }
}
