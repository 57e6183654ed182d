/*
 * Presents the chat list screen: it reads local chat conversations on an IO thread, sorts them
 * newest first, wraps each with a message digest, timestamp and draft, and passes the list to the
 * view on the main thread. It also forwards requests for company info and system notices to its
 * two models. It reacts to their results in handleEvent, which dispatches on the model instance
 * that sent the event. Each new conversation or notice load first releases the previous one, so
 * only the latest result reaches the view.
 */
package com.bravevik.qxt.ui.main.fragments.chatlist

import com.hyphenate.chat.EMClient
import com.hyphenate.util.DateUtils
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.CompanyUserInfo
import com.bravevik.qxt.beans.ConversationWrapper
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.exhx.ExEaseSmileUtils
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.models.SystemNoticeModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import com.bravevik.qxt.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.Date

class ChatListPresenter : BasePresenterImpl<ChatListConstract.View>(), ChatListConstract.Presenter {

    private var noticesDisposable: Disposable? = null

    override fun loadConversationList() {
        // Cancels any load still running, so an older, slower result cannot overwrite a newer list
        // in the view.
        conversationDisposable?.dispose()
        conversationDisposable = Observable.fromCallable {
            val chatManager = EMClient.getInstance().chatManager()
            val allConversations = chatManager.allConversations.values.toMutableList()

            for (conv in allConversations) {
                conv.lastMessage
            }

            // Sorts by last message time in descending order; for example, times 9 and 5 sort as 9
            // then 5, and a conversation with no last message counts as Long.MIN_VALUE and goes to
            // the end.
            allConversations.sortWith(Comparator { first, second ->
                val time0 = first?.lastMessage?.msgTime ?: Long.MIN_VALUE
                val time1 = second?.lastMessage?.msgTime ?: Long.MIN_VALUE
                when {
                    time0 > time1 -> -1
                    time0 < time1 -> 1
                    else -> 0
                }
            })

            // With no attached view there is no context for the digest, so the callable yields an
            // empty list instead of building wrappers.
            val context = mView?.context?.applicationContext ?: return@fromCallable emptyList<ConversationWrapper>()
            allConversations.map { conv ->
                val emMessage = conv.lastMessage
                ConversationWrapper(
                        conv.conversationId(),
                        conv.unreadMsgCount,
                        emMessage,
                        emMessage?.let { ExEaseSmileUtils.getMessageDigest(context, it) },
                        emMessage?.let { DateUtils.getTimestampString(Date(conv.lastMessage.msgTime)) },
                        conv,
                        EMHelper.getDraftSync(conv.conversationId())
                )
            }
        }.onErrorReturn {
            // Any failure while building the list becomes an empty list, so the observer's onError
            // is not reached through this path.
            emptyList()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<List<ConversationWrapper>>() {
                    override fun onNext(t: List<ConversationWrapper>) {
                        mView?.onConversationListLoad(t)
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
    }

    override fun detachView() {
        super.detachView()
        conversationDisposable?.dispose()
    }

    override fun handleEvent(event: Event) {
        // Compares against this presenter's own model instances, so events sent by other model
        // instances fall through unhandled.
        when (event.from) {
            companyModel -> {
                handleCompanyModelEvent(event)
            }
            noticeModel -> {
                handleSystemNoticesEvent(event)
            }
        }
    }

    private fun handleCompanyModelEvent(event: Event) {
        when (event.subType) {
            CompanyModel.SubType.GET_USER_COMPANY_INFO_PAGES -> {
                val response = event.content as? ApiResponse<*>
                when (response?.code) {
                    // Only code 200 and code -1 are acted on; other codes are ignored.
                    200 -> {
                        val page = response?.data as ListPages<CompanyUserInfo>?
                        page?.let {
                            val record = it.records
                            // Only the first record is used, and only a role other than "member"
                            // reports a company to the view.
                            if (record != null && record.size > 0) {
                                val role = record[0].role
                                if ("member" != role) {
                                    // companyId must be non-null and numeric, and companyName
                                    // non-null, or this line throws.
                                    mView?.onCompanyLoaded(record[0].companyId!!.toInt(), record[0].companyName!!)
                                }
                            }
                        }
                    }
                    -1 -> {
                        ToastUtils.showToast("获取用户角色失败")
                    }
                }
            }
        }
    }

    override fun getUserCompanyInfoPages(pageNum: Int, pageSize: Int) {
        companyModel.getUserCompanyInfoPages(pageNum, pageSize)
    }

    private val companyModel = CompanyModel()
    private val noticeModel = SystemNoticeModel()
    private var conversationDisposable: Disposable? = null


    // system notice
    override fun loadSystemNotices() {
        noticeModel.release(noticesDisposable)
        // With no token or user id, this returns before making a request; the previous request has
        // already been released one line above.
        noticesDisposable = noticeModel.getSystemNotices(ApiManager.token?.additionalInformation?.id ?: return
                , 1
                , 1)
    }

    private fun handleSystemNoticesEvent(event: Event) {
        when (event.subType) {
            SystemNoticeModel.SubType.TYPE_GET_SYSTEM_NOTICES -> {
                handleSystemNoticesLoad(event)
            }
        }
    }

    private fun handleSystemNoticesLoad(event: Event) {
        // Content that is not an ApiResponse is dropped, and any code other than 200 is ignored.
        val response = event.content as? ApiResponse<Page<SystemNotice>>
        response ?: return
        if (response.code == 200) {
            mView?.onSystemNoticesLoad(response.data)
        }
    }
}
