/*
 * Draws one floating overlay window over other apps for a one-to-one video call, a voice call, a
 * conference video stream or a whiteboard. A client binds with an intent whose FLOAT_WINDOW_TYPE
 * extra picks the layout. onBind draws the window and returns a FloatWindowBinder, and onUnbind
 * removes the window, unregisters the conference listener and clears the fields. When the close
 * icon is tapped, the binder's listener is notified and the matching activity is started again
 * with the same intent. rootView holds the only window, and each show method returns early while
 * it is set.
 */
package com.bravevik.qxt.exhx.ui

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConferenceStream
import com.superrtc.sdk.VideoView
import com.bravevik.qxt.R
import com.bravevik.qxt.exhx.ExEMCallSurfaceView
import com.bravevik.qxt.exhx.ui.conference.ConferenceActivity

class FloatWindowService : Service() {
    /**
     * These are the values of the FLOAT_WINDOW_TYPE extra that showFloatWindow dispatches on. A
     * missing extra counts as TYPE_VIDEO, and any other value shows no window.
     */
    companion object {
        const val TYPE_VIDEO = 0

        const val TYPE_AUDIO = 1

        const val TYPE_CONFERENCE_VIDEO = 2

        const val TYPE_CONFERENCE_WHITEBOARD = 3
    }

    /**
     * Returned from onBind. The client sets a FloatWindowCloseListener on it, and the close icons
     * call notifyClosed, which does nothing while no listener is set.
     */
    class FloatWindowBinder : Binder() {
        private var listener: FloatWindowCloseListener? = null

        fun setListener(listener: FloatWindowCloseListener?) {
            this.listener = listener
        }

        fun notifyClosed() {
            listener?.onClosed()
        }
    }

    /**
     * The binding client supplies this callback to learn that the user tapped the close icon.
     */
    interface FloatWindowCloseListener {
        fun onClosed()
    }

    private var startId: Int? = null
    /**
     * Non-null only between onBind and onUnbind. The close handlers read this field when the tap
     * happens, so a tap after unbind notifies no one.
     */
    private var binder: FloatWindowBinder? = null

    /**
     * Holds the overlay currently attached to the window manager. Every show method checks it to
     * avoid adding a second window, and onUnbind removes it.
     */
    private var rootView: View? = null

    /**
     * A single instance for the service's lifetime, so the object added in
     * showConferenceVideoFloatWindow is the same object removed in onUnbind.
     */
    private val conferenceListener = FloatWindowConferenceListener()

    /**
     * The window is drawn from the binding intent's extras before the binder is created. The new
     * binder's listener stays null until the client calls setListener, so a close tap before that
     * notifies no one.
     */
    override fun onBind(intent: Intent): IBinder? {
        showFloatWindow(intent)
        binder = FloatWindowBinder()
        return binder
    }

    /**
     * Any exception from removing the view is swallowed, so the listener removal and the field
     * resets below still run.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        try {
            val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            manager.removeViewImmediate(rootView)
        } catch (e: Exception) {}
        EMClient.getInstance().conferenceManager().removeConferenceListener(conferenceListener)
        // Clearing rootView lets a later bind show a window again, because every show method
        // returns early while it is set.
        this.rootView = null
        this.binder = null
        return super.onUnbind(intent)
    }

    /**
     * Only stores startId. The window depends on binding, so starting the service without binding
     * shows nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        this.startId = startId
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("xuad", "on service destroy...")
    }

    /**
     * 显示悬浮窗
     *
     * @param intent 其中包含悬浮窗类型信息
     */
    private fun showFloatWindow(intent: Intent) {
        // Overlay permission is only checked from API 23. Below that it is granted at install;
        // without the permission, no window is shown at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                // A missing extra gives TYPE_VIDEO. A value outside 0..3 matches no branch, so
                // rootView stays null.
                val type = intent.getIntExtra("FLOAT_WINDOW_TYPE", TYPE_VIDEO)
                when(type) {
                    TYPE_VIDEO -> {
                        showVideoFloatWindow(intent)
                    }
                    TYPE_AUDIO -> {
                        showAudioFloatWindow(intent)
                    }
                    TYPE_CONFERENCE_VIDEO -> {
                        // A stream_id that is not a key in availableStreamMap gives a null stream,
                        // and the window then shows the local preview instead of a remote stream.
                        val streamId = intent.getStringExtra("stream_id")
                        val stream = EMClient.getInstance().conferenceManager().availableStreamMap[streamId]
                        showConferenceVideoFloatWindow(intent, stream)
                    }
                    TYPE_CONFERENCE_WHITEBOARD -> {
                        showWhiteboardFloatWindow(intent)
                    }
                }
        }
    }

    /**
     * 视频会话悬浮窗
     *
     * @param intent 其中包含一些相关的通话信息
     */
    private fun showVideoFloatWindow(intent: Intent) {
        // Only one overlay can exist at a time. A call while a window is already up does nothing.
        if (this.rootView != null) return
        Log.e("xuad", "showVideoFloatWindow-----" + intent.getStringExtra("EXTRA_TO_USERID"))
        Log.e("xuad", "showVideoFloatWindow-----" + intent.extras)
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = LayoutInflater.from(baseContext).inflate(R.layout.floatwindow_video, null, false)
        // The window starts at (10, 20) from the top-left corner and takes its content's size.
        // From API 26, overlays must use TYPE_APPLICATION_OVERLAY, and older releases use
        // TYPE_PHONE. FLAG_NOT_TOUCH_MODAL with FLAG_NOT_FOCUSABLE passes touches outside the
        // window and key input to whatever lies below it.
        val params = WindowManager.LayoutParams().apply {
            x = 10
            y = 20
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.LEFT or Gravity.TOP
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
        // The surface id comes from a different R class than the layout. Passing null as the local
        // view and this surface as the remote view puts only the peer's video in the window.
        val remoteSurface = view.findViewById<ExEMCallSurfaceView>(com.bravevik.qxtgrb.R.id.svRemote)
        EMClient.getInstance().callManager().setSurfaceView(null, remoteSurface)
        val closeView = view.findViewById<ImageView>(R.id.ivClose)
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The binder's listener is notified before the activity is started.
                this@FloatWindowService.binder?.notifyClosed()
                // The original binding intent is reused, so its extras go back to
                // VideoCallActivity along with recoverStatus set to true. NEW_TASK is required
                // because a service, not an activity, starts the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("recoverStatus", true)
                intent.setClass(this@FloatWindowService, VideoCallActivity::class.java)
                this@FloatWindowService.startActivity(intent)
            }
        })
        // rootView is assigned only after addView returns. If addView throws, the field stays null
        // and a later call can try again.
        manager.addView(view, params)
        this.rootView = view
    }

    /**
     * 语音会话悬浮窗
     *
     * @param intent 其中包含一些相关的通话信息
     */
    private fun showAudioFloatWindow(intent: Intent) {
        if (this.rootView != null) return
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = LayoutInflater.from(baseContext).inflate(R.layout.floatwindow_audio, null, false)
        // Same placement and flags as the video window, plus an explicit RGBA_8888 pixel format.
        val params = WindowManager.LayoutParams().apply {
            x = 10
            y = 20
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.LEFT or Gravity.TOP
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            format = PixelFormat.RGBA_8888
        }
        val closeView = view.findViewById<ImageView>(R.id.ivClose)
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@FloatWindowService.binder?.notifyClosed()
                // Same return path as the video window, but the intent goes to VoiceCallActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("recoverStatus", true)
                intent.setClass(this@FloatWindowService, VoiceCallActivity::class.java)
                this@FloatWindowService.startActivity(intent)
            }
        })
        manager.addView(view, params)
        this.rootView = view
    }

    /**
     * 语音会议悬浮窗。暂时弃用
     */
    private fun showConferenceAudioFloatWindow() {
        if (this.rootView != null) return
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = LayoutInflater.from(baseContext).inflate(R.layout.floatwindow_audio, null, false)
        val params = WindowManager.LayoutParams().apply {
            x = 10
            y = 20
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.LEFT or Gravity.TOP
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            format = PixelFormat.RGBA_8888
        }
        val closeView = view.findViewById<ImageView>(R.id.ivClose)
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@FloatWindowService.binder?.notifyClosed()
            }
        })
        manager.addView(view, params)
        this.rootView = view
    }

    /**
     * 视频会议窗口
     *
     * @param intent 其中包含一些相关的通话信息
     * @param stream 此处可以传入需要查看的流，如为null，则查看自身流
     */
    private fun showConferenceVideoFloatWindow(intent: Intent, stream: EMConferenceStream?) {
        if (this.rootView != null) return
        // The conference listener is registered only on this path, and onUnbind unregisters it.
        EMClient.getInstance().conferenceManager().addConferenceListener(conferenceListener)
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = LayoutInflater.from(baseContext).inflate(R.layout.floatwindow_video, null, false)
        val params = WindowManager.LayoutParams().apply {
            x = 10
            y = 20
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.LEFT or Gravity.TOP
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
        val svRemote = view.findViewById<ExEMCallSurfaceView>(com.bravevik.qxtgrb.R.id.svRemote)
        // AspectFill makes the stream fill the window, cropping it where the aspect ratios differ.
        svRemote.scaleMode = VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill
        // With a stream, the window subscribes to that remote stream and shows a toast with the
        // result. With null, the window becomes the local preview surface.
        if (stream != null) {
            EMClient.getInstance().conferenceManager().subscribe(stream, svRemote, ConferenceSubscribeCallback())
        }
        else {
            EMClient.getInstance().conferenceManager().setLocalSurfaceView(svRemote)
        }

        val closeView = view.findViewById<ImageView>(R.id.ivClose)
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (stream != null) {
                    EMClient.getInstance().conferenceManager().unsubscribe(stream, null)
                    EMClient.getInstance().conferenceManager().subscribe(stream, svRemote, null)
                }
                this@FloatWindowService.binder?.notifyClosed()
                Log.e("xuad", "ivClose-------------")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // This path adds the extra "recover" rather than "recoverStatus" for
                // ConferenceActivity to read.
                intent.putExtra("recover", true)
                intent.setClass(this@FloatWindowService, ConferenceActivity::class.java)
                this@FloatWindowService.startActivity(intent)
            }
        })
        manager.addView(view, params)
        this.rootView = view
    }

    /**
     * 白板悬浮窗
     *
     * @param intent 其中包含一些相关的通话信息
     */
    private fun showWhiteboardFloatWindow(intent: Intent) {
        if (this.rootView != null) return
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Same placement, flags and RGBA_8888 format as the voice window, with the whiteboard
        // layout.
        val view = LayoutInflater.from(baseContext).inflate(R.layout.floatwindow_whiteboard, null, false)
        val params = WindowManager.LayoutParams().apply {
            x = 10
            y = 20
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.LEFT or Gravity.TOP
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            format = PixelFormat.RGBA_8888
        }
        val closeView = view.findViewById<ImageView>(R.id.ivClose)
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@FloatWindowService.binder?.notifyClosed()
                // No recover extra is added here. The intent goes to RemoteWhiteBoardActivity with
                // NEW_TASK and its original extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setClass(this@FloatWindowService, RemoteWhiteBoardActivity::class.java)
                intent.putExtras(intent)
                this@FloatWindowService.startActivity(intent)
            }
        })
        manager.addView(view, params)
        this.rootView = view
    }
}
