/*
 * Shows a company's introduction: a banner of advert images and two title-and-content pairs taken
 * from the company's dictionary list. A sticky CompanyEvent picks the company. The fragment then
 * loads a cached copy from the local database and asks IntroPresenter for the server copy, which
 * comes back through getCompanyById. Both paths store into the company field and call updateView,
 * and the cached result is dropped once the server copy with a dictionary list is in place.
 * EventBus registration starts in onActivityCreated and ends in onDestroyView, where pending
 * database reads are also cleared.
 */
package com.bravevik.qxt.ui.companyintro

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.beans.CompanyDictionary
import com.bravevik.qxt.beans.entity.CompanyEntity
import com.bravevik.qxt.beans.event.CompanyEvent
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.utils.GlideUtils
import com.bravevik.qxt.view.BannerView
import com.bravevik.qxt.view.PushToRefreshHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IntroFragment : MVPBaseFragment<IntroContract.View, IntroPresenter>(), IntroContract.View, PushToRefreshHelper.IListener {


    /**
     * Does nothing; company changes arrive through the CompanyEvent overload below.
     */
    override fun switchCompany(i: Int) {

    }

    private var company: Company? = null

    /**
     * Called by the presenter with the server's copy. The views are refreshed only while they
     * exist; otherwise onActivityCreated draws the stored company later.
     */
    override fun getCompanyById(company: Company?) {
        this.company = company
        if (view != null) updateView()
    }


    private var adversUrl: String? = null


    /**
     * Time of the last applied database load, read by the 20 ms guard in getCacheCompany.
     */
    private var currentTime: Long? = null

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_company_intro, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registering delivers any sticky CompanyEvent at once, so a company switch can start
        // here.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        GlideUtils.showGif(getActivity()!!, this.requireView().findViewById(R.id.ivNodata) as ImageView)
        // With no company yet, this empties the banner and both text pairs, then reveals the
        // content.
        updateView()

        if (CompanyModel.currentCompany?.id != null) {
            getCacheCompany()
        }
    }

    // Skips reloading from the local database when the last load was under 20 ms ago
    fun getCacheCompany(i: Int = CompanyModel.currentCompany?.id!!.toInt()) {
        if (currentTime != null && System.currentTimeMillis() - currentTime!! < 20) {
            return
        }

        // The read runs on an IO thread, and the result is delivered on the main thread, where the
        // views are touched.
        disposables.add(DaoManager.getInstance().companyDao().getCompany(i)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CompanyEntity> {
                override fun accept(t: CompanyEntity) {
                    // A copy of a company no longer chosen, or one read after the server's reply for it, is dropped.
                    if (t.companyId != companyId || (company?.id == t.companyId && company?.companyDictionaryList != null)) return

                    Log.i("IntroFragment", Gson().toJson(t))
                    company = CompanyEntity.toCompany(t)
                    updateView()
                    currentTime = System.currentTimeMillis()
                }
            }))
    }


    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        EventBus.getDefault().removeStickyEvent(this)
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Set from each CompanyEvent and compared with every cached entity in getCacheCompany; it is
     * -1 before the first event.
     */
    private var companyId: Int = -1

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun switchCompany(messageEvent: CompanyEvent) {
        Log.i("IntroFragment", messageEvent.conpanyName + ">>>>>>>>>>>>>>>>>>>>>>>>")
        // Throws if the event carries a null id.
        companyId = messageEvent.id!!

        if (CompanyModel.currentCompany?.id != null) {
            // The cached copy is requested before the server copy. If the server copy with a
            // dictionary list lands first, the cached result is dropped.
            getCacheCompany(companyId)
        }
        mPresenter.getCompanyById(companyId)
    }


    override fun onHeadRefreshed() {
    }

    override fun onFootRefreshed() {
    }


    private fun updateView() {

        var images = mutableListOf<String>()
        adversUrl = company?.adversUrl
        if (company?.adversUrl != null) {
            // Each comma-separated entry becomes an absolute URL; for example, "a.png,b.png" gives
            // baseUrl/a.png and baseUrl/b.png.
            for (s in company?.adversUrl?.split(",")!!) {
                images.add(ApiManager.baseUrl + "/" + s)
            }
        }


        this.requireView().findViewById<BannerView>(R.id.banner_view).setBannerUrlList(images)


        // The first dictionary entry fills the about pair and the second fills the address pair. A
        // missing entry blanks its pair, and text is set only when it differs from what is shown.
        var tabSize = company?.companyDictionaryList?.size ?: 0

        if (tabSize >= 1) {
            var info = company?.companyDictionaryList!![0] as CompanyDictionary
            if (this.requireView().findViewById<TextView>(R.id.tv_about_label).text != info.title)
                this.requireView().findViewById<TextView>(R.id.tv_about_label).text = info.title
            if (this.requireView().findViewById<TextView>(R.id.tv_about).text != info.content)
                this.requireView().findViewById<TextView>(R.id.tv_about).text = info.content
        } else {
            this.requireView().findViewById<TextView>(R.id.tv_about_label).text = ""
            this.requireView().findViewById<TextView>(R.id.tv_about).text = ""
        }

        if (tabSize >= 2) {
            var info = company?.companyDictionaryList!![1] as CompanyDictionary
            if (this.requireView().findViewById<TextView>(R.id.tv_address_label).text != info.title)
                this.requireView().findViewById<TextView>(R.id.tv_address_label).text = info.title
            if (this.requireView().findViewById<TextView>(R.id.tv_address).text != info.content)
                this.requireView().findViewById<TextView>(R.id.tv_address).text = info.content
        } else {
            this.requireView().findViewById<TextView>(R.id.tv_address_label).text = ""
            this.requireView().findViewById<TextView>(R.id.tv_address).text = ""
        }

        setViewAnimate()
    }

    /**
     * Hides the loading image, shows the content and fades its alpha to 1 over 300 ms.
     */
    fun setViewAnimate() {
        if (this.requireView().findViewById<ImageView>(R.id.ivNodata) != null)
            this.requireView().findViewById<ImageView>(R.id.ivNodata).visibility = View.GONE
        this.requireView().findViewById<ConstraintLayout>(R.id.clContent).visibility = View.VISIBLE
        this.requireView().findViewById<ConstraintLayout>(R.id.clContent).animate()
            .alpha(1f)
            .setDuration(300)
            .setListener(null)
    }
}
