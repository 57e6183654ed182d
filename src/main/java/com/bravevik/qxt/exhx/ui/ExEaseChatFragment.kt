/*
 * Extends the EaseUI chat screen with this app's own behaviour for both single and group chats.
 * Custom messages travel as text messages whose body is JSON and whose int attribute SELFDEF_MSG
 * picks the kind, which drives bubble clicks, long-press menus, recall and collecting. Actions
 * that need a group go through runWhenGroupExists, which fetches a missing group from the server
 * once before it gives up. Lifecycle order matters: onCreateView reads the arguments, setUpView
 * installs this fragment as its own helper, onActivityCreated registers the SDK listener and the
 * default EventBus, onStart and onStop pair the EventManager bus with the temporary mute, and
 * onDestroy undoes the rest. The title, group id and company label all come back asynchronously
 * through avatar callbacks and CompanyModel events.
 */
package com.bravevik.qxt.exhx.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.google.gson.Gson
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVoiceMessageBody
import com.hyphenate.easeui.EaseConstant
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.ui.EaseChatFragment
import com.hyphenate.easeui.ui.EaseShowVideoActivity
import com.hyphenate.easeui.ui.ExEaseShowBigImageActivity
import com.hyphenate.easeui.utils.EaseSmileUtils
import com.hyphenate.easeui.utils.FilePathUtil
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider
import com.hyphenate.util.PathUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.CompanyUserInfo
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.beans.entity.typecollect.CollectAudio
import com.bravevik.qxt.beans.entity.typecollect.CollectFile
import com.bravevik.qxt.beans.entity.typecollect.CollectImg
import com.bravevik.qxt.beans.entity.typecollect.CollectTxt
import com.bravevik.qxt.beans.event.WhiteBoardEvent
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.exhx.ExCustomChatRowProvider
import com.bravevik.qxt.exhx.ExEaseAtMessageHelper
import com.bravevik.qxt.exhx.ExEaseSettingProvider
import com.bravevik.qxt.exhx.ExMessageType
import com.bravevik.qxt.exhx.FileUploadHelper
import com.bravevik.qxt.exhx.beans.MsgCompanyVisitBody
import com.bravevik.qxt.exhx.beans.MsgFileBody
import com.bravevik.qxt.exhx.beans.MsgNameCardBody
import com.bravevik.qxt.exhx.beans.MsgPaymentBody
import com.bravevik.qxt.exhx.beans.MsgRecallBody
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.service.CollectIntentService
import com.bravevik.qxt.service.UploadIntentService
import com.bravevik.qxt.ui.chat.chatinfo.ChatInfoActivity
import com.bravevik.qxt.ui.chat.chatselect.ChatSelectActivity
import com.bravevik.qxt.ui.chat.chatselect.action.RepostMessageAction
import com.bravevik.qxt.ui.chat.chatselect.action.RepostMessageListAction
import com.bravevik.qxt.ui.chat.groupchatinfo.ChatGroupInfoActivity
import com.bravevik.qxt.ui.chat.payment.StartPaymentChatActivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.AtFriendAction
import com.bravevik.qxt.ui.mine.joincompany.InviteJoinCompanyActivity
import com.bravevik.qxt.utils.CacheUtil
import com.bravevik.qxt.utils.FileUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.NetworkStateUtils
import com.bravevik.qxt.utils.ShotUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.WhiteBoardView
import com.bravevik.qxt.view.dialog.ContextMenuDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.concurrent.Callable

import me.rosuh.filepicker.config.FilePickerManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own EaseChatFragmentHelper, the avatar receiver for the group title lookup
 * and the receiver for EventManager events. NewApi is suppressed because several calls are guarded
 * by SDK_INT checks inside the methods.
 */
@SuppressLint("NewApi")
class ExEaseChatFragment : EaseChatFragment(), EaseChatFragment.EaseChatFragmentHelper, AvatarLoader.Receiver, EventReceiver {
    /**
     * Request code for the group-info screen. onActivityResult does not match it, so its result
     * goes to the base class.
     */
    protected val REQUEST_CODE_CHAT_INFO: Int = 5
    /**
     * Request code for the system screen-capture consent screen. onActivityResult handles it only
     * on Lollipop and above and only for RESULT_OK.
     */
    protected val REQUEST_CODE_SCREEN_SHOT: Int = 6
    protected var unbinder: Unbinder? = null

    private var mNickname: String? = null
    /**
     * Holds -1 when the user_id argument is missing and null when there are no arguments at all.
     * getCompanyName treats -1 as "resolve it from the IM user".
     */
    private var mFriendId: Int? = null
    /**
     * -1 means a single chat, or a group whose id has not arrived yet. onAvatarReceived sets it
     * from the group title lookup. The menu, @ handling, file upload and company lookup all branch
     * on it.
     */
    var mGroupId = -1
    /**
     * Set after the first server lookup for a missing group. Later runWhenGroupExists calls then
     * show the "left or dissolved" toast instead of fetching again.
     */
    private var mGroupChecked = false
    /**
     * Assigned when the screenshot button is tapped. Nothing else in this file reads it.
     */
    private var projectionManager: MediaProjectionManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_chat, container, false)
        unbinder = ButterKnife.bind(this, view)
        mFriendId = arguments?.getInt("user_id", -1)
        mNickname = arguments?.getString("nickName")
        mGroupId = arguments?.getInt("group_id", -1) ?: -1
        return view
    }

    /**
     * The helper is set before super.setUpView so it is already in place while the base setup
     * runs. The title is loaded once setup is done.
     */
    override fun setUpView() {
        setStatusBar()
        setChatFragmentHelper(this)
        super.setUpView()
        updateTitle()
    }

    /**
     * On Marshmallow and above the window status bar is tinted gray with dark icons. On older
     * versions the placeholder view viewStatusBar is hidden instead.
     */
    private fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = activity!!.window
            window.statusBarColor = activity!!.resources.getColor(R.color.backgroundGray, null)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            requireView().findViewById<View>(R.id.viewStatusBar).visibility = View.GONE
        }
    }

    /**
     * Single chats load the title by IM user name. Group chats load it by IM group id and also
     * deliver the result to this fragment, whose onAvatarReceived stores mGroupId. Called from
     * setUpView and again on every onStart.
     */
    private fun updateTitle() {
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            Avatar.with(this).loadByImUser(this.toChatUsername!!).into(requireView().findViewById<TextView>(R.id.tvTitle))
        } else {
            Avatar.with(this).loadByImGroupId(this.toChatUsername!!).into(requireView().findViewById<TextView>(R.id.tvTitle)).into(this)
        }
    }

    /**
     * Results of its requests come back as Events whose from field is this instance; handleEvent
     * uses that to tell them apart from other events.
     */
    private val companyModel = CompanyModel()

    /**
     * Does nothing for group chats. When the friend id is unknown (-1), it first resolves the user
     * id from the IM name through the avatar loader and then asks for page 1 with 10 rows. The
     * answer arrives later in handleUserCompanyInfoPages.
     */
    private fun getCompanyName(mFriendId: Int?) {
        if (mGroupId != -1) return
        if (mFriendId == -1) {
            Avatar.with(this).loadByImUser(this.toChatUsername!!).into(object : AvatarLoader.Receiver {
                override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                    val uid: Int? = userId
                    uid?.let {
                        companyModel.getUserCompanyInfoPagesWithUId(it, 1, 10)
                    }
                }
            })
        } else
            companyModel.getUserCompanyInfoPagesWithUId(mFriendId!!, 1, 10)
    }

    /**
     * Registers the SDK message listener here and removes it in onDestroy. The default EventBus
     * delivers WhiteBoardEvent and the picked @ friends.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EMClient.getInstance().chatManager().addMessageListener(InnerMessageListener)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        getCompanyName(mFriendId)

        // The stroke listener gets this fragment so strokes drawn on the board can reach the chat.
        requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).setOnStrokeListener(WhiteBoardStrokeListener(this))
        // Closing the whiteboard brings back its collapsed entry button.
        requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).setOnClosedListener(object : WhiteBoardView.IClosedListener {
            override fun onClosed() {
                requireView().findViewById<FrameLayout>(R.id.flShowWhiteBoard)?.let { requireView().findViewById<FrameLayout>(R.id.flShowWhiteBoard).visibility = View.VISIBLE }
            }
        })
        // Posted so the board is hidden only after work already queued on the view has run, not
        // during setup.
        requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).post {
            requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard)?.let { requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).visibility = View.GONE }
        }
        // Watches the input box for two things: a single typed '@', and multi-character inserts
        // that may contain emoji codes.
        inputMenu.primaryMenu.editText.addTextChangedListener(object : TextWatcher {
            private var inReplacing = false
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 输入单个@时选择好友
                if (count > 0){
                    // Fires only when exactly one '@' character is inserted. For example, typing
                    // '@' after "hi " gives start=3 and count=1, which opens the friend picker.
                    // Pasting "@Ann" gives count 4 and does not.
                    if(s[start].toString() == "@" && count == 1){
                        startAtFriend()
                    }
                }

                // A multi-character insert, such as a paste, a restored draft or a setText, is
                // scanned for emoji codes and replaced with spans. setText calls this watcher
                // again with count>1, so inReplacing stops that nested call from recursing. The
                // selection is saved first because setText moves the cursor.
                if (count > 1) {
                    if (inReplacing) {
                        return
                    }
                    inReplacing = true;
                    val editText = inputMenu.primaryMenu.editText;
                    val selectionStart = editText.selectionStart
                    val selectionEnd = editText.selectionEnd
                    if (EaseSmileUtils.withSmiles(context, SpannableString.valueOf(s))) {
                        editText.setText(EaseSmileUtils.getSmiledText(context, SpannableString.valueOf(s)))
                        editText.setSelection(selectionStart, selectionEnd)
                    }
                    inReplacing = false
                }
            }
        })

        // The draft is restored only on a fresh creation and is saved in onDestroyView. Opening a
        // group chat clears its "someone @ me" marker.
        if (savedInstanceState == null) EMHelper.getDraftSyncInto(toChatUsername!!, inputMenu.primaryMenu.editText)
        if (chatType == EaseConstant.CHATTYPE_GROUP) ExEaseAtMessageHelper.removeAtMeGroup(this.toChatUsername!!)
    }

    /**
     * In a group chat the picker gets the group id. The chosen friends come back through EventBus
     * as a List<Friend> to atFriendsList.
     */
    fun startAtFriend() {
        val action = AtFriendAction()
        val intent = Intent(context, FriendSelectActivity::class.java)
        if (mGroupId != -1) {
            intent.putExtra("CHATGROUP_ID", mGroupId)
        }
        intent.putExtra("ACTION", action)
        startActivity(intent)
    }

    /**
     * Subscribed on the main thread so handlers can touch views; the work is done by the inherited
     * dispatch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    /**
     * Events from companyModel carry the company lookup. Any other event is treated as a change of
     * the shared isSelect flag: the multi-forward button and the input bar are swapped to match
     * it, and the list is redrawn.
     */
    override fun handleEvent(event: Event) {
        if (event.from == companyModel) {
            if (event.subType == CompanyModel.SubType.GET_USER_COMPANYINFO_PAGES_WITH_UID)
                handleUserCompanyInfoPages(event)
        } else {
            if (!EaseChatFragment.isSelect) {
                requireView().findViewById<TextView>(R.id.tvRepostMuch).visibility = View.GONE
                inputMenu.visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvRepostMuch).visibility = View.VISIBLE
                inputMenu.visibility = View.INVISIBLE
            }
            messageList.refresh()
        }
    }

    /**
     * On code 200 the first record's company name is shown in brackets, for example "(X)". An
     * empty list leaves the label unchanged. Code -1 shows a failure toast, and any other code is
     * ignored.
     */
    fun handleUserCompanyInfoPages(event: Event) {
        val content = event.content
        val m = content as? ApiResponse<*>
        when (m?.code) {
            200 -> {
                @Suppress("UNCHECKED_CAST")
                val map = m?.data as ListPages<CompanyUserInfo>?
                map?.records?.let { list ->
                    if (list.size > 0) {
                        requireView().findViewById<TextView>(R.id.tvCompany).text = "(${list[0].companyName!!})"
                    }
                }
            }
            else -> if (m?.code == -1) {
                ToastUtils.showToast("获取用户角色失败")
            }
        }
    }


    /**
     * Message id used by mHandler and removed on destroy and when the board is opened.
     */
    val MSG_WHITEBOARD_MSG_REMIND = 1

    // 白板有新消息时显示提醒
    internal val mHandler = object : Handler() {
        // A Handler created as a fragment field is bound to the main looper. It lets the SDK
        // callback thread show the unread dot. view?. makes a message that arrives after the view
        // is gone do nothing.
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_WHITEBOARD_MSG_REMIND) {
                view?.findViewById<View>(R.id.vWhiteBoardMsg)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only command messages are acted on; every other callback is left empty.
     */
    private val InnerMessageListener = object : EMMessageListener {
        override fun onMessageReceived(messages: MutableList<EMMessage>?) {}

        // Checks whether any message in the batch belongs to the open conversation. It posts
        // through mHandler rather than touching the view from the SDK callback.
        override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
            // 当前会话收到透传消息时提醒白板消息
            if (messages?.any { it.conversationId() == toChatUsername } == true) {
                mHandler.sendEmptyMessage(MSG_WHITEBOARD_MSG_REMIND)
            }
        }

        override fun onMessageRead(messages: MutableList<EMMessage>?) {}

        override fun onMessageDelivered(messages: MutableList<EMMessage>?) {}

        override fun onMessageRecalled(messages: MutableList<EMMessage>?) {}

        override fun onMessageChanged(message: EMMessage?, change: Any?) {}
    }

    /**
     * The EventManager bus is registered only while started, so handleEvent never runs for a
     * stopped fragment. The open conversation is muted while the screen is visible and unmuted in
     * onStop with null. The cast requires the EaseUI settings provider to be an
     * ExEaseSettingProvider.
     */
    override fun onStart() {
        super.onStart()
        if (!EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.register(this)
        }

        requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).post(OnStartRunnable(this))

        (EaseUI.getInstance().settingsProvider as ExEaseSettingProvider).muteConversationTemporarily(toChatUsername)
        updateTitle()
    }

    override fun onStop() {
        super.onStop()
        if (EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.unregister(this)
        }
        (EaseUI.getInstance().settingsProvider as ExEaseSettingProvider).muteConversationTemporarily(null)
    }

    /**
     * Only request codes this fragment starts itself are consumed here; every other code goes to
     * the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SCREEN_SHOT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Activity.RESULT_OK == resultCode) {
                    try {
                        // The consent data from the capture intent is handed to ShotUtils before
                        // the capture starts. Any failure is only printed.
                        val sp = ShotUtils(activity)
                        sp.setData(data, true)
                        sp.startScreenShot(null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else if (requestCode == 10401) {  // 选择文件返回
            if (resultCode == Activity.RESULT_OK){
                val list: List<String>? = FilePickerManager.obtainData()
                // Only the first picked path is sent, through uploadFile.
                if (list!!.size > 0) {
                    Log.e("FilePick", list[0])
                    uploadFile(File(list[0]))
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The draft is saved from the input box before super tears the view down. getDraftSyncInto
     * restores it next time.
     */
    override fun onDestroyView() {
        unbinder?.unbind()
        EMHelper.saveDraft(inputMenu.primaryMenu.editText.text.toString(), toChatUsername!!)
        super.onDestroyView()
    }

    /**
     * isSelect is shared state, so it is reset here; otherwise the next chat screen would open in
     * multi-select mode. A pending unread-dot message is dropped, and the listener and EventBus
     * registrations from onActivityCreated are undone.
     */
    override fun onDestroy() {
        super.onDestroy()
        isSelect = false
        mHandler.removeMessages(MSG_WHITEBOARD_MSG_REMIND)
        EMClient.getInstance().chatManager().removeMessageListener(InnerMessageListener)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this) //注销eventbus
        }
    }

    /**
     * The ids are the values sent to the click listener, not array positions. For example,
     * ITEM_VIDEO is 7 but sits at index 3 of exItemIds.
     */
    internal val ITEM_PHOTOS = 1
    internal val ITEM_TAKE_PHOTO = 2
    internal val ITEM_VIDEO_CALL = 3
    internal val ITEM_NAME_CARD = 4
    internal val ITEM_FILE = 5
    internal val ITEM_WHITE_BOARD = 6
    internal val ITEM_VIDEO = 7
    internal val ITEM_CONFERENCE = 8

    /**
     * The three arrays are read in parallel by index, so their order must match entry by entry.
     * Conference reuses the video-call icon.
     */
    protected val exItemStrings = intArrayOf(
            R.string.easechat_photos, R.string.easechat_take_photo,
            R.string.easechat_video_call, R.string.easechat_video, R.string.easechat_name_card,
            R.string.easechat_file, R.string.easechat_whiteboard,
            R.string.easechat_conference
    )

    protected val exItemdrawables = intArrayOf(
            R.drawable.ic_easechat_photos, R.drawable.ic_easechat_camera,
            R.drawable.ic_easechat_videocall, R.drawable.ic_easechat_video,
            R.drawable.ic_easechat_namecard, R.drawable.ic_easechat_file,
            R.drawable.ic_easechat_whiteboard, R.drawable.ic_easechat_videocall
    )

    protected val exItemIds = intArrayOf(
            ITEM_PHOTOS, ITEM_TAKE_PHOTO, ITEM_VIDEO_CALL, ITEM_VIDEO,
            ITEM_NAME_CARD, ITEM_FILE, ITEM_WHITE_BOARD, ITEM_CONFERENCE
    )


    /**
     * Group chats skip ITEM_VIDEO_CALL and single chats skip ITEM_CONFERENCE, so each chat type
     * registers 7 of the 8 items, all sharing one listener.
     */
    override fun registerExtendMenuItem() {
        val listener = ExtendMenuClickListener()
        for (i in exItemStrings.indices) {
            // 群聊不显示视频通话，单聊不显示视频会议
            if (if (chatType == EaseConstant.CHATTYPE_GROUP) exItemIds[i] != ITEM_VIDEO_CALL else exItemIds[i] != ITEM_CONFERENCE) {
                inputMenu.registerExtendMenuItem(exItemStrings[i], exItemdrawables[i], exItemIds[i], listener)
            }
        }
    }

    inner class ExtendMenuClickListener : EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

        /**
         * The click is wrapped in an action and passed through runWhenGroupExists, so items do
         * nothing while the group cannot be found.
         */
        override fun onClick(itemId: Int, view: View) {
            val action = ExtendMenuClickAction(this@ExEaseChatFragment, itemId, view)
            runWhenGroupExists(action)
        }
    }

    /**
     * On mobile data the user must confirm first, and VideoCallConfirmListener continues after
     * confirmation. Otherwise VideoCallDialog opens at once. Nothing happens when the fragment is
     * detached.
     */
    internal fun startVideoCall() {
        activity?.let {
            if (NetworkStateUtils.isCellular(it))
                AlertDialog.Builder(it).setTitle("提醒").setMessage("您当前为数据流量，视频会议将会产生较高流量费用")
                        .setPositiveButton("继续", VideoCallConfirmListener(it, this))
                        .setNegativeButton("取消", null).show()
            else VideoCallDialog(it, toChatUsername!!).show()
        }
    }

    /**
     * Opens the gallery filtered to videos, with request code 7 passed to forResult.
     */
    internal fun selectVideoLocal() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())//全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .videoQuality(1)// 视频质量 0 or 1
                .imageSpanCount(4)// 每行显示个数 int
                .previewVideo(true)// 是否可预览视频 true or false
                .recordVideoSecond(15)//视频秒数录制 int
                .forResult(7)//结果回调onActivityResult code
    }

    /**
     * Sends only the first selected video. Files over 10*1024*1024 = 10,485,760 bytes are refused
     * with a toast suggesting file upload. A JPEG thumbnail at quality 100 is written to the SDK
     * image folder under a timestamped name and sent together with the video path and its duration
     * as Int. Any failure shows a send-failed toast.
     */
    override fun getVideoPath(data: Intent?) {
        super.getVideoPath(data)
        if (data != null) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.size == 0) return
            val file = File(selectList[0].path)
            if (FileUtil.getFileSize(file) > 10 * 1024 * 1024) {
                ToastUtils.showToast("视频不能大于10M，请文件上传")
                return
            }

            val sdCardDir = PathUtil.getInstance().imagePath
            val fileName = "thvideo" + System.currentTimeMillis()
            val f = File(sdCardDir, fileName)
            try {
                FileOutputStream(f).use { fos ->
                    ThumbnailUtils.createVideoThumbnail(selectList[0].path, 3).compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
                sendVideoMessage(selectList[0].path, f.absolutePath, selectList[0].duration.toInt())
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showToast("视频发送失败")
            }
        }
    }

    //===========================================================

    @OnClick(R.id.backLt)
    fun onBackClicked() {
        activity?.finish()
    }

    @OnClick(R.id.menuImg)
    fun onMenuClicked() {
        // Single chats open the chat-info screen with the conversation id, the title text as
        // nickname and the friend id. Groups open the group-info screen for a result. SINGLE_TOP
        // keeps a repeated tap from stacking another copy on top.
        runWhenGroupExists {
            if (chatType == EaseConstant.CHATTYPE_SINGLE) {
                val intent = Intent(activity, ChatInfoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("CONVERSATION_ID", conversation.conversationId())
                intent.putExtra("CHAT_TO", toChatUsername)
                intent.putExtra("FRIEND_NICKNAME", requireView().findViewById<TextView>(R.id.tvTitle).text)
                intent.putExtra("FRIEND_USERID", mFriendId)
                startActivity(intent)
            } else {
                val i = mGroupId
                val intent = Intent(activity, ChatGroupInfoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("CHATGROUP_ID", mGroupId)
                startActivityForResult(intent, REQUEST_CODE_CHAT_INFO)
            }
        }
    }

    @OnClick(R.id.imgStartPayment)
    fun onStartPaymentChat() {
        // Gated like other group actions so a vanished group cannot start a payment chat.
        runWhenGroupExists {
            startActivity(Intent(activity, StartPaymentChatActivity::class.java))
        }
    }

    @OnClick(R.id.btnScreenShot)
    fun onScreenShotClicked() {
        // Asks the system for screen-capture consent. The answer comes back to onActivityResult
        // under REQUEST_CODE_SCREEN_SHOT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val manager = context?.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            this.projectionManager = manager
            startActivityForResult(manager?.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_SHOT)
            activity?.overridePendingTransition(R.anim.screenshot_activity_in_anim, R.anim.screenshot_activity_out_anim)
        } else {
            ToastUtils.showToast("系统版本过低，不支持该功能")
        }
    }

    @OnClick(R.id.flShowWhiteBoard)
    fun onShowWhiteBoardClicked() {
        // Hides the entry button and the unread dot and shows the board. A queued remind message
        // is removed so it cannot bring the dot back afterwards.
        requireView().findViewById<FrameLayout>(R.id.flShowWhiteBoard).visibility = View.GONE
        requireView().findViewById<View>(R.id.vWhiteBoardMsg).visibility = View.GONE
        requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).visibility = View.VISIBLE
        mHandler.removeMessages(MSG_WHITEBOARD_MSG_REMIND)
    }

    @OnClick(R.id.tv_hint)
    fun hideHint() {
        requireView().findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
    }

    @OnClick(R.id.llOpenWhiteboardAgain, R.id.llOpenWhiteboard)
    fun openWhiteboard() {
        // Both entry layouts, first open and reopen, start the same remote whiteboard screen for
        // this conversation.
        val intent = Intent(context, RemoteWhiteBoardActivity::class.java)
        intent.putExtra("CONVERSATION_ID", toChatUsername)
        startActivity(intent)
    }

    //=====================================EaseChatFragmentHelper=====================================

    override fun onSetCustomChatRowProvider(): EaseCustomChatRowProvider? {
        // Gives the base class the app's row provider for drawing message rows.
        return ExCustomChatRowProvider()
    }

    /**
     * A tap on your own avatar is ignored; the check compares the name with the logged-in IM name
     * from the token. Otherwise the IM name is resolved to a user id asynchronously before the
     * details screen opens.
     */
    override fun onAvatarClick(username: String?) {
        if (username == ApiManager.getToken()?.additionalInformation?.imName) return
        // 点击头像的回调
        Avatar.with(this).loadByImUser(username!!).into(object : AvatarLoader.Receiver {
            override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                val intent = Intent(context, FriendsDetailsActivity::class.java)
                intent.putExtra("FRIEND_USERID", userId)
                startActivity(intent)
            }
        })
    }

    override fun onEnterToChatDetails() {
        //暂无参数
    }

    override fun onAvatarLongClick(username: String?, nickname: String?) {
        // 长按头像的回调，群聊中@该成员
        if (mGroupId != -1 && nickname != null) {
            inputMenu.primaryMenu.editText.setText(inputMenu.primaryMenu.editText.text.toString() + "@" + nickname + " ")
            inputMenu.primaryMenu.editText.setSelection(inputMenu.primaryMenu.editText.text.toString().length)
            var f = Friend()
            f.imName = username
            f.nickName = nickname
            ExEaseAtMessageHelper.addAtFriend(f)

        }
    }

    // 发起pay
    fun sendPaymengMsg(amount: Float, type: String, timeSpan: Int) {
        // The payment data goes as JSON in a text body tagged SELFDEF_MSG 0, and its first
        // constructor field is fixed at 0. It is sent through the gated sendMessage.
        val msg = MsgPaymentBody(0, type, timeSpan, amount)
        val message = EMMessage.createTxtSendMessage(Gson().toJson(msg), toChatUsername)
        message.setAttribute("SELFDEF_MSG", 0)
        sendMessage(message)
    }

    /**
     * Dispatches on SELFDEF_MSG, which is -1 when absent, so plain messages fall through to the
     * type-based branch. Only the invite (when received), name card, whiteboard and image branches
     * return true. Every other path ends in false, leaving the click reported as unhandled.
     */
    override fun onMessageBubbleClick(message: EMMessage?): Boolean {
        message?.let { msg ->
            when (msg.getIntAttribute("SELFDEF_MSG", -1)) {
                1 -> {
                    // Only a received invite opens the join screen. A tap on your own sent invite
                    // falls through to false.
                    if (msg.direct() == EMMessage.Direct.RECEIVE) {
                        //收到公司邀请函
                        val body = msg.body as EMTextMessageBody
                        val msgBody = Gson().fromJson(body.message, MsgCompanyVisitBody::class.java)
                        val intent = Intent(activity, InviteJoinCompanyActivity::class.java)
                        intent.putExtra("COMPANY_ID", msgBody.companyId)
                        intent.putExtra("COMPANY_NAME", msgBody.companyName)
                        intent.putExtra("invite_id", msgBody.aId)
                        intent.putExtra("MESSAGE",msg)
                        startActivity(intent)
                        return true
                    }
                }
                4 -> {
                    //点击 名片
                    val body = msg.body as EMTextMessageBody
                    val msgBody = Gson().fromJson(body.message, MsgNameCardBody::class.java)
                    val intent = Intent(activity, FriendsDetailsActivity::class.java)
                    intent.putExtra("FRIEND_USERID", msgBody.id)
                    startActivity(intent)
                    return true
                }
                2 -> {
                    //视频通话
                    startVideoCall()
                }
                7 -> {
                    // 文件消息
                    var body= FileUploadHelper.getFileCotent(msg)
                    // A file opens only when its local path is set and the file exists on disk.
                    // Otherwise the user is told it is still downloading, and a null body does
                    // nothing.
                    body?.let {
                        if (!TextUtils.isEmpty(it.localUrl) && CacheUtil.fileIsExists(it.localUrl!!)) {
                            var b=Bundle()
                            b.putParcelable("SMS_FILE",msg)
                            JumperUtils.jumpTo(activity!!,ChatFileDetailsActiivity().javaClass,b)
                        } else {
                            ToastUtils.showToast("正在下载，请稍后")
                        }
                    }
                }

                10 -> {
                    CallingUtils.startWhiteboardCalling(activity!!, msg, toChatUsername, chatType)
                    return true
                }
                8 -> {
                    // The conference start is wrapped in a lambda so it can run at once or later
                    // from the confirm dialog.
                    val s ={
                        val confId = msg.getStringAttribute("conference_id")
                        val confPasswd = msg.getStringAttribute("conference_passwd")
                        CallingUtils.startConference(activity!!, confId, confPasswd, msg, this.toChatUsername)
                    }
                    // Only 2G, 3G and 4G trigger the data-cost prompt; every other network type
                    // starts the conference directly.
                    val networkType = NetworkStateUtils.getNetworkType(context!!)
                    when (networkType) {
                        NetworkStateUtils.NetworkType.NETWORK_2G, NetworkStateUtils.NetworkType.NETWORK_3G, NetworkStateUtils.NetworkType.NETWORK_4G -> AlertDialog.Builder(activity).setTitle("提醒").setMessage("您当前为数据流量，视频会议将会产生流量费用")
                                .setPositiveButton("继续", ConferenceConfirmListener(s))
                                .setNegativeButton("取消", null).show()
                        else -> s()
                    }
                }
                // 语音通话
                3 -> CallingUtils.startVoiceCalling(activity!!, this.toChatUsername, EMClient.getInstance().currentUser)
                else -> when (msg.type) {//默认消息类型
                    // The big-image screen loads the message by its id rather than receiving the
                    // message itself.
                    EMMessage.Type.IMAGE-> {// 点击大图
                        val intent = Intent(activity, ExEaseShowBigImageActivity::class.java)
                        val msgId = msg.msgId
                        intent.putExtra("messageId", msgId)
                        startActivity(intent)
                        return true
                    } EMMessage.Type.VIDEO ->{ //查看视频
                        val intent = Intent(context, EaseShowVideoActivity::class.java).putExtra("msg", msg)
                    }
                    else -> return false
                }
            }
            return false
        }
        return false
    }

    /**
     * Runs the wrapped lambda on the dialog's positive button; which button it was is not checked.
     */
    private inner class ConferenceConfirmListener(val s: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) = s()
    }

    /**
     * The message's index in allMessages is taken as its list position and matched against the
     * visible rows to find the view to anchor the menu. If the message is off screen or not found,
     * no menu is shown.
     */
    override fun onMessageBubbleLongClick(message: EMMessage?) {
        // 消息框长按
        if (message == null) return
        var pos = conversation.allMessages.indexOf(message)
        var currentClickView: View? = null
        if (pos >= 0) {
            for (index in 0 until messageList.listView.childCount) {
                if (messageList.listView.getPositionForView(messageList.listView.getChildAt(index)) == pos) {
                    currentClickView = messageList.listView.getChildAt(index)
                    break
                }
            }
        }
        if (currentClickView != null)
            when (ExMessageType.getSelfDefMessageType(message)) {
                // Custom types 2, 3, 5, 6, 8 and 10 get no menu at all.
                2, 3, 5, 6, 8, 10 -> {
                }
                else -> {
                    val listResult = ArrayList<String>()
                    // Repost is offered for everything except voice; recall only for your own
                    // messages up to 2*60*1000 = 120,000 ms old; copy only for text; collect and
                    // multi-select always; whiteboard only for images. For example, your own text
                    // sent 30 s ago gives repost, recall, copy, collect and multi-select.
                    if (message.type != EMMessage.Type.VOICE) listResult.add(MENU_ITEM_REPOST)
                    if (System.currentTimeMillis() - message.msgTime <= 2 * 60 * 1000// 两分钟内
                            && message.from == EMClient.getInstance().currentUser)
                        listResult.add(MENU_ITEM_RECALL)
                    if (message.type == EMMessage.Type.TXT) listResult.add(MENU_ITEM_COPY)
                    listResult.add(MENU_ITEM_COLLECT)
                    listResult.add(MENU_ITEM_MULTIPLE_CHOICE)
                    if (message.type == EMMessage.Type.IMAGE) listResult.add(MENU_ITEM_WHITE_BOARD)

                    // An invite (type 1) keeps only recall, and only when it is your own and at
                    // most two minutes old; otherwise no menu opens.
                    if (ExMessageType.getSelfDefMessageType(message) == 1) {
                        if (System.currentTimeMillis() - message.msgTime > 2 * 60 * 1000// 超过两分钟
                                || message.from != EMClient.getInstance().currentUser)
                                    return// 全部禁用
                        listResult.clear()// 只保留 recall
                        listResult.add(MENU_ITEM_RECALL)
                    }
                    // Choices are matched by their label string, so the MENU_ITEM_ labels must
                    // stay distinct.
                    ContextMenuDialog(activity!!, currentClickView, listResult) { menu ->
                        if (menu == MENU_ITEM_COPY) doCopy(message)
                        else if (menu == MENU_ITEM_RECALL) doRecall(message)
                        else if (menu == MENU_ITEM_REPOST) doRepost(message)
                        else if (menu == MENU_ITEM_COLLECT) doCollect(message)
                        else if (menu == MENU_ITEM_MULTIPLE_CHOICE) {
                            // Turns on shared multi-select mode with an empty selection. The input
                            // bar is swapped for the multi-forward button, which doRepostList and
                            // handleEvent swap back.
                            isSelect = true
                            selectList.clear()
                            messageList.refresh()
                            requireView().findViewById<TextView>(R.id.tvRepostMuch).visibility = View.VISIBLE
                            inputMenu.visibility = View.INVISIBLE
                        } else if (menu == MENU_ITEM_WHITE_BOARD) CallingUtils.startWhiteboardCalling(activity!!, message, this.toChatUsername, this.chatType, true)
                    }.show()
                }
            }
    }

    /**
     * Only text messages are copied; the text is used as both clip label and content. Other types
     * do nothing.
     */
    private fun doCopy(message: EMMessage?) {
        if (message == null) return
        val cmb = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        when (message.type) {
            EMMessage.Type.TXT -> {
                val txt = (message.body as EMTextMessageBody).message
                cmb.primaryClip = ClipData.newPlainText(txt, txt)
            }
            else -> {
            }
        }
    }

    /**
     * The two-minute limit is checked again on the tap because time passes between opening the
     * menu and choosing recall. Plain text messages, with no SELFDEF_MSG, carry their text in the
     * recall body, while custom messages send empty content. The recall goes out tagged
     * SELFDEF_MSG 5, and then the local copy is removed and the list redrawn.
     */
    private fun doRecall(message: EMMessage) {
        if ((System.currentTimeMillis() - message.msgTime) > 120_000) {// 超过2分钟，dialog提示
            AlertDialog.Builder(activity).setTitle("提示").setMessage("消息已经发送超过2分钟，不能撤回").setPositiveButton("确定", null).show()
            return
        }
        val msgId = message.msgId
        var recall = MsgRecallBody(msgId, "")
        if (message.type == EMMessage.Type.TXT && message.getIntAttribute("SELFDEF_MSG", -1) < 0) recall.content = (message.body as EMTextMessageBody)?.message
        val msg = EMMessage.createTxtSendMessage(Gson().toJson(recall), toChatUsername)
        msg.setAttribute("SELFDEF_MSG", 5)
        sendMessage(msg)
        conversation.removeMessage(message.msgId)
        messageList.refresh()

    }

    /**
     * The repost screen is titled 转发 and carries a RepostMessageAction for the chosen message.
     */
    private fun doRepost(message: EMMessage?) {
        message?.also { msg ->
            val intent = Intent(context, ChatSelectActivity::class.java)
            intent.putExtra("TITLE", "转发")
            intent.putExtra("ACTION", RepostMessageAction(msg))
            startActivity(intent)
        }
    }

    /**
     * Collect type codes: 1 image, 2 voice, 3 file, 4 plain text. Invites and name cards
     * (SELFDEF_MSG 1 and 4) and all other message types leave type and typeContentJson unset. File
     * entries copy the name, remote url, local path and size from the file JSON.
     */
    private fun doCollect(message: EMMessage?) {
        val collect = CollectEntity()
        val user = ApiManager.getToken()?.additionalInformation
        collect.userId = user?.id
        // 按消息类型手动构造typeContentJson
        when (message?.type) {
            EMMessage.Type.IMAGE -> {
                collect.type = 1
                val body = CollectImg()
                body.remoteUrl = (message?.body as EMImageMessageBody).remoteUrl
                collect.typeContentJson = Gson().toJson(body)
            }
            EMMessage.Type.VOICE -> {
                collect.type = 2
                val body = CollectAudio()
                body.remoteUrl = (message?.body as EMVoiceMessageBody).remoteUrl
                body.duration = (message?.body as EMVoiceMessageBody).length
                collect.typeContentJson = Gson().toJson(body)
            }
            EMMessage.Type.TXT -> {
                when (message!!.getIntAttribute("SELFDEF_MSG", -1)) {
                    // 排除以下自定义类型
                    1, 4 -> {
                    }
                    7 -> {
                        collect.type = 3
                        val body = FileUploadHelper.getFileCotent(message)
                        val f = CollectFile()
                        f.fileName=body.fileName
                        f.remoteUrl=body.fileUrl
                        f.localUrl=body.localUrl
                        f.totalSize=body.size
                        collect.typeContentJson = Gson().toJson(f)
                    }
                    else -> {
                        collect.type = 4
                        val body = CollectTxt()
                        body.content = (message?.body as EMTextMessageBody).message
                        collect.typeContentJson = Gson().toJson(body)
                    }
                }
            }
            else -> {
            }
        }
        //收藏必要字段
        //加收藏时间
        collect.saveTime = System.currentTimeMillis()
        // createTime keeps the original send time and saveTime the moment of collecting. The
        // collect service starts only after the sender's nickname arrives asynchronously from the
        // avatar loader.
        collect.createTime = message?.msgTime
        Avatar.with(this).loadByImUser(message!!.from).into(object : AvatarLoader.Receiver {
            override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                collect.fromName = nickname
                val intent = Intent(activity, CollectIntentService::class.java)
                intent.putExtra("collect", Gson().toJson(collect))
                activity!!.startService(intent)
            }
        })
    }

    /**
     * With nothing selected the tap does nothing. Otherwise multi-select mode is left first, then
     * the selection is sorted by the inherited sort() before it is passed on for repost.
     */
    @OnClick(R.id.tvRepostMuch)
    fun doRepostList() {
        if (selectList.size == 0) {
            return
        }
        requireView().findViewById<TextView>(R.id.tvRepostMuch).visibility = View.GONE
        inputMenu.visibility = View.VISIBLE
        isSelect = false
        messageList.refresh()
        val intent = Intent(context, ChatSelectActivity::class.java)
        intent.putExtra("TITLE", "转发")
        sort()
        intent.putExtra("ACTION", RepostMessageListAction(selectList))
        startActivity(intent)
    }

    // Event Bus 事件定义
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun undateState(event: WhiteBoardEvent) {
        // 白板收起
        if (event.type == WhiteBoardEvent.TYPE_SHRINK) {
            // When the whiteboard is shrunk, the "open again" entry replaces the first-open entry.
            requireView().findViewById<LinearLayout>(R.id.llOpenWhiteboardAgain).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llOpenWhiteboard).visibility = View.GONE
        }
    }

    // 选择@好友后追加到输入框，首个@已由用户输入
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun atFriendsList(event: List<Friend>) {
        // Builds "@A @B " and then drops the leading '@' because the user already typed it to open
        // the picker. For example, [Ann, Bo] gives "Ann @Bo " after the typed '@'. For an empty
        // list delete(0, 1) clamps to an empty range and nothing is appended.
        ExEaseAtMessageHelper.addAtFriends(event)
        val builder = StringBuilder()
        for (friend in event) {
            builder.append("@")
            builder.append(friend.nickName + " ")
        }
        builder.delete(0, 1)
        inputMenu.primaryMenu.editText.text.append(builder)
    }

    /**
     * Every send from this fragment, including payment, recall, @ and image messages, goes through
     * the group-existence gate.
     */
    override fun sendMessage(message: EMMessage?) {
        runWhenGroupExists { super.sendMessage(message) }
    }

    override fun onSetMessageAttributes(message: EMMessage?) {
    }

    /**
     * The true flag asks the SDK to send the original image rather than a compressed one.
     */
    override fun sendImageMessage(imagePath: String) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, true, toChatUsername))
    }

    /**
     * Only the group title lookup delivers to this receiver. A null group id resets mGroupId to
     * -1.
     */
    override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
        mGroupId = groupId ?: -1
    }

    /**
     * Maps any failure of the server lookup to false. handleError is empty, so the error is
     * dropped, and the retry still runs.
     */
    private inner class RunWhenGroupExistsErrorHandler : Function<Throwable, Boolean> {
        override fun apply(t: Throwable): Boolean {
            handleError(t)
            return false
        }
    }

    /**
     * Runs on the main thread after the lookup, whether it succeeded or failed. It marks the group
     * as checked and retries once. The retry then either runs the closure, if the group is now
     * local, or shows the toast. The Boolean is not used.
     */
    private inner class RunWhenGroupExistsAfterErrorHandler(val closure: () -> Unit) : Consumer<Boolean> {
        override fun accept(b: Boolean) {
            mGroupChecked = true
            this@ExEaseChatFragment.runWhenGroupExists(closure)
        }
    }

    /**
     * Runs on an io thread. Its return value is not used; the retry queries getGroup again
     * instead.
     */
    private inner class RunWhenGroupExistsTask : Callable<Boolean> {
        override fun call(): Boolean {
            EMClient.getInstance().groupManager().getGroupFromServer(toChatUsername)
            return true
        }
    }

    // 群聊时本地没有该群则先从服务器获取一次，仍不存在则提示
    private fun runWhenGroupExists(closure: () -> Unit) {
        // Single chats and groups already known locally run the closure at once. An unknown group
        // is fetched from the server once and the call retried. After that mGroupChecked stays
        // true for this fragment, so later calls only show the toast. The closure is also skipped
        // when the fragment is detached.
        var canExecute = true
        if (chatType == EaseConstant.CHATTYPE_GROUP && EMClient.getInstance().groupManager().getGroup(toChatUsername) == null) {
            canExecute = false
            if (mGroupChecked) ToastUtils.showToast("您已退出群聊或该群已解散")
            else
                Observable.fromCallable(RunWhenGroupExistsTask())
                        .onErrorReturn(RunWhenGroupExistsErrorHandler())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(RunWhenGroupExistsAfterErrorHandler(closure))
        }

        if (canExecute && activity != null) closure()
    }

    /**
     * The file message is built with name, path and a formatted size, then added by
     * FileUploadHelper. The upload service receives that message, the path, the recipient, the raw
     * size in bytes and a group flag that is true when mGroupId is not -1.
     */
    override fun uploadFile(file: File?) {
        super.uploadFile(file)
        var body = MsgFileBody()
        body.fileName = file?.name
        body.localUrl = file.toString()
        body.size = FilePathUtil.formentFileSize(file!!.length())
        val message = FileUploadHelper.addFileMessage(body, toChatUsername!!, mGroupId != -1)
        // 启动service
        val intent = Intent(activity, UploadIntentService::class.java)
        intent.putExtra("SMS_FILE",message)
        intent.putExtra("file",file.toString())
        intent.putExtra("toChatUsername",toChatUsername)
        intent.putExtra("totalsize",file.length())
        intent.putExtra("key_chat_type", mGroupId != -1)
        activity!!.startService(intent)
    }

    /**
     * Empty input returns false. The @ list is checked against the content first. If any @ targets
     * remain, the text goes out with their JSON in at_message and true is returned; otherwise
     * false.
     */
    override fun extendAtMessage(content: String?): Boolean {
        if (TextUtils.isEmpty(content)) return false
        ExEaseAtMessageHelper.againSureFriends(content!!)
        if (!ExEaseAtMessageHelper.isNullAtList()) {
            val message = EMMessage.createTxtSendMessage(content, toChatUsername)
            message.setAttribute("at_message", Gson().toJson(ExEaseAtMessageHelper.getAtList()))
            sendMessage(message)
            return true
        }
        return false
    }

    override fun handleError(throwable: Throwable) {
    }

    /**
     * Returns false for every item, since the extend-menu items registered here use their own
     * ExtendMenuClickListener.
     */
    override fun onExtendMenuItemClick(itemId: Int, view: View?): Boolean {
        return false
    }
    // ==========================================================================

    protected val MENU_ITEM_RECALL = "撤回"
    /**
     * These strings are both the menu text shown to the user and the keys the long-press handler
     * matches on.
     */
    protected val MENU_ITEM_REPOST = "转发"
    protected val MENU_ITEM_COLLECT = "收藏"
    protected val MENU_ITEM_COPY = "复制文本"
    protected val MENU_ITEM_MULTIPLE_CHOICE = "多选"
    protected val MENU_ITEM_WHITE_BOARD = "白板功能"
}
