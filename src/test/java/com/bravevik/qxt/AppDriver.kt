package com.bravevik.qxt

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.IntentService
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import butterknife.internal.DebouncingOnClickListener
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.caches.friends.FriendsPullService
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.login.loginByPassword.LoginPasswordActivity
import com.bravevik.qxt.ui.main.CompanyListAdapter
import com.bravevik.qxt.ui.splash.SplashActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.SecurityUtils
import com.bumptech.glide.Glide
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.HandlerPoster
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import stubserver.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Drives the app as a user does, for the tests of every area: the stub server in this JVM, the start
 * from SplashActivity, the login through LoginPasswordActivity, the screens that open next, and the
 * server's HTTP API for the side of another user or of the operator.
 */
object AppDriver {
    const val PHONE = "13800000001"
    const val PASSWORD = "abc12345"

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A screen in the app's task, and the screen that its result goes to when it finishes, if it was started for one. */
    private class Screen(val controller: ActivityController<out Activity>, val resultTo: Activity?, val request: Intent) {
        val activity: Activity get() = controller.get()
        var resumed = true
        var stopped = false
    }

    /** The app's task, bottom first: the screens that are neither finished nor destroyed yet. */
    private val built = mutableListOf<Screen>()
    /** The results handed back so far: the screen that finished, and the one that got its result. */
    private val results = mutableListOf<Pair<Activity, Activity>>()
    private var lastApp: Application? = null

    /**
     * Call first in every test: a fresh stub server, and nothing left of an earlier test in this JVM
     * (its screens destroyed, its application off the event bus, the database and caches let go).
     */
    fun reset() {
        built.reversed().forEach { screen -> runCatching { gone(screen) } }
        built.clear()
        results.clear()
        lastApp?.let { if (EventManager.eventBus.isRegistered(it)) EventManager.eventBus.unregister(it) }
        lastApp = app
        EventBus.getDefault().removeAllStickyEvents()
        // The host drops the main looper's messages after each test: a bus whose delivery message was
        // dropped would wait for it for ever, delivering nothing on the main thread again.
        listOf(EventManager.eventBus, EventBus.getDefault()).forEach { bus ->
            val poster = field(EventBus::class.java, "mainThreadPoster").get(bus)
            synchronized(poster) {
                val queue = field(HandlerPoster::class.java, "queue").get(poster)
                val poll = queue.javaClass.getDeclaredMethod("poll").apply { isAccessible = true }
                while (poll.invoke(queue) != null) continue
                field(HandlerPoster::class.java, "handlerActive").setBoolean(poster, false)
            }
        }
        // An earlier test's token refresh that ended without clearing its flag would hold every request.
        field(ApiManager::class.java, "getToken").setBoolean(null, false)
        DaoManager::class.java.getDeclaredField("daoManager").apply { isAccessible = true }.set(null, null)
        CompanyModel.clearMemory()
        CompanyModel.companyList = null
        CompanyListAdapter.clearMemory()
        Glide.tearDown()
        // The fake clock starts again with each test; a tap time kept from an earlier test would block taps.
        ClickUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -1000L)
        // Names and avatars are cached by user id, and the ids start again with each fresh server.
        AvatarLoader.memoryCaches.evictAll()
        // One lookup runs per name key: a lookup whose answer was dropped with an earlier test's looper would hold its key for ever.
        listOf("loaderMap", "disposableMap", "viewKeyMap").forEach { (field(AvatarLoader::class.java, it).get(null) as MutableMap<*, *>).clear() }
        (field(AvatarLoader.WithModelDetector.Companion::class.java, "detectorMap").get(AvatarLoader.WithModelDetector) as MutableMap<*, *>).clear()
        AvatarLoader.CachesManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // ButterKnife turns its taps back on from a message that an earlier test's looper may have dropped.
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        // FileProvider keeps the roots of the first test's data directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The address book's once-a-day pull is timed from the last pull of any earlier test.
        FriendsPullService::class.java.getDeclaredField("lastRefreshTime").apply { isAccessible = true }.setLong(null, 0L)
        // Android creates a bound service and hands each client its binder; Robolectric hands null unless asked.
        System.setProperty("robolectric.bindRealServices", "true")
        StubServer.start()
        StubServer.reset()
    }

    private fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }

    /** Launches SplashActivity as the launcher does, its permissions granted, and returns the screen it opens. */
    fun start(): Activity {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO)
        build(Intent(app, SplashActivity::class.java))
        return next()
    }

    /** Signs phone up and logs in through the start and the password login screen; returns the main screen. */
    fun login(phone: String = PHONE, password: String = PASSWORD): Activity {
        signUp(phone, password)
        val screen = start() as LoginPasswordActivity
        fillLogin(screen, phone, password, captcha(screen))
        return next()
    }

    fun fillLogin(screen: LoginPasswordActivity, phone: String, password: String, captcha: String) {
        type(screen, R.id.etAccount, phone)
        type(screen, R.id.etPasswd, password)
        type(screen, R.id.etVerifyCode, captcha)
        click(screen, R.id.btLogin)
    }

    /** The code drawn in the captcha image that the login screen shows, once the image has loaded. */
    fun captcha(screen: LoginPasswordActivity): String {
        var code: String? = null
        waitUntil("the captcha image") { code = StubServer.captchaCode(screen.imageId); code != null }
        return code!!
    }

    /** A user made as the app makes one (SMS login of a new phone, then a password); returns its access token. */
    fun signUp(phone: String, password: String = PASSWORD): String {
        val token = smsLogin(phone)
        api("/api/user/saveOrChangePassword", token, mapOf("newPassword" to md5(password)))
        return token
    }

    /** Logs phone in over HTTP by SMS code, as the app does (a new phone becomes an account); returns the access token. */
    fun smsLogin(phone: String): String {
        api("/code/sms", params = mapOf("mobile" to phone, "type" to "登录确认"), method = "GET")
        val reply = api("/authentication/mobile", params = mapOf("mobile" to phone,
                "smsCode" to StubServer.lastSmsCode(phone), "clientKey" to ApiManager.clientKey,
                "clientSecret" to ApiManager.clientSecret))
        return reply["data"].asJsonObject["value"].asString
    }

    /** A company of the user of ownerToken, applied for and approved by the operator; returns its id. */
    fun company(ownerToken: String, name: String): Int {
        api("/api/companyApproval/addCompanyApproval", ownerToken, mapOf("name" to name))
        val approvals = api("/api/companyApproval/getUserCompanyApproval", ownerToken, mapOf("pageNum" to 1, "pageSize" to 1))
        val id = approvals["data"].asJsonObject["records"].asJsonArray[0].asJsonObject["id"].asInt
        return api("/operator/companyApproval/pass", params = mapOf("id" to id))["data"].asJsonObject["id"].asInt
    }

    /** Logs the im user imName (made at sign-up) into the chat relay; returns the session for /im/ calls as ?token=. */
    fun imSession(imName: String): String {
        val password = StubServer.store().userByImName(imName).imPassword
        return api("/im/login", json = """{"username":"$imName","password":"$password"}""")["data"].asJsonObject["token"].asString
    }

    fun md5(password: String): String = SecurityUtils.byteArray2String(SecurityUtils.md5(password))!!

    /**
     * Calls the stub server as the user of token, or with no token (the operator's /operator/ calls):
     * params go in the query of a GET and as form fields of a POST, json as the body. Returns the
     * parsed reply, and fails unless it is HTTP 200 with no code or code 200.
     */
    fun api(path: String, token: String? = null, params: Map<String, Any?> = emptyMap(), json: String? = null,
            method: String = if (params.isEmpty() && json == null) "GET" else "POST"): com.google.gson.JsonObject {
        val query = params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }
        val url = "http://${StubServer.HOST}:${StubServer.PORT}$path" + if (method == "GET" && query.isNotEmpty()) "?$query" else ""
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "bearer $it") }
        if (method != "GET") {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", if (json != null) "application/json" else "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write((json ?: query).toByteArray()) }
        }
        val status = connection.responseCode
        val text = (if (status < 400) connection.inputStream else connection.errorStream)?.reader()?.readText() ?: ""
        val reply: JsonElement = if (text.isEmpty()) com.google.gson.JsonObject() else JsonParser.parseString(text)
        val code = (reply as? com.google.gson.JsonObject)?.get("code")?.asInt
        if (status != 200 || (code != null && code != 200)) throw AssertionError("$method $path: HTTP $status $text")
        return reply.asJsonObject
    }

    /**
     * Starts the screen of intent as Android does, and returns it: a running instance is reached through onNewIntent
     * where its launch mode or the intent's flags ask for that (singleTask and singleInstance anywhere in the task,
     * singleTop or FLAG_ACTIVITY_SINGLE_TOP on top, FLAG_ACTIVITY_CLEAR_TOP in the task), the screens above it finished;
     * else a new one is created, started and resumed over the screen on top, which pauses and, unless the new one is
     * translucent, stops. resultTo is the screen that started it for a result, which gets that result when it finishes.
     */
    fun build(intent: Intent, resultTo: Activity? = null): Activity {
        val info = app.packageManager.getActivityInfo(intent.component!!, 0)
        val single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
        val clearTop = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0
        val singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        val running = built.lastOrNull { it.activity.javaClass.name == info.name && !it.activity.isFinishing }
        if (running != null && (single || clearTop || singleTop && running === built.last())) {
            if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE) built.drop(built.indexOf(running) + 1).forEach { it.activity.finish() }
            if (single || singleTop) {
                val top = built.last()
                if (top !== running) built.remove(running).also { built.add(running) }
                pause(top)
                running.controller.newIntent(intent)
                destroyFinished()
                resume(running)
                if (top !== running && !top.activity.isFinishing) stop(top)
                return running.activity
            }
            running.activity.finish()
        }
        val under = built.lastOrNull()?.also { pause(it) }
        val controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java), intent)
        built.add(Screen(controller, resultTo, intent))
        showTop()
        controller.setup()
        val translucent = controller.get().obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).run { getBoolean(0, false).also { recycle() } }
        if (under != null && !translucent) stop(under)
        destroyFinished()
        return controller.get()
    }

    /** Reports the screen on top as the top of the app's task, as Android does. */
    private fun showTop() {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(built.lastOrNull()?.let {
            listOf(ActivityManager.RunningTaskInfo().apply { topActivity = it.controller.intent.component })
        } ?: emptyList())
    }

    private fun pause(screen: Screen) {
        if (screen.resumed) screen.controller.pause().also { screen.resumed = false }
    }

    private fun stop(screen: Screen) {
        pause(screen)
        if (!screen.stopped) screen.controller.stop().also { screen.stopped = true }
    }

    /** Brings screen back to resumed, restarted first if it had stopped. */
    private fun resume(screen: Screen) {
        if (screen.stopped) screen.controller.restart().also { screen.stopped = false }
        if (!screen.resumed) screen.controller.resume().also { screen.resumed = true }
    }

    /** Takes screen down to destroyed. */
    private fun gone(screen: Screen) {
        stop(screen)
        screen.controller.destroy()
    }

    /**
     * Destroys the screens that have called finish(), as Android does once they have finished: each hands its result
     * to the screen that started it for one, and the screen left on top comes back (restarted if it had stopped) and resumes.
     */
    private fun destroyFinished() {
        val finished = built.filter { it.activity.isFinishing }
        if (finished.isEmpty()) return
        finished.forEach { pause(it) }
        built.removeAll(finished)
        showTop()
        val top = built.lastOrNull()
        if (top != null && top.stopped) top.controller.restart().also { top.stopped = false }
        finished.forEach { done ->
            val to = done.resultTo?.takeIf { parent -> built.any { it.activity === parent } } ?: return@forEach
            shadowOf(to).receiveResult(done.request, shadowOf(done.activity).resultCode, shadowOf(done.activity).resultIntent)
            results.add(done.activity to to)
        }
        top?.let { resume(it) }
        finished.forEach { gone(it) }
    }

    /**
     * A screen that has moved its task to the back (a call does, for its float window) leaves the screen, as on
     * Android: a singleInstance screen's task holds it alone and goes behind the app's, whose top comes back; any
     * other screen takes the app's whole task with it.
     */
    private fun movedToBack() {
        val moved = built.firstOrNull { shadowOf(it.activity).isTaskMovedToBack } ?: return
        field(ShadowActivity::class.java, "isTaskMovedToBack").setBoolean(shadowOf(moved.activity), false)
        val alone = app.packageManager.getActivityInfo(moved.activity.componentName, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
        val task = if (alone) listOf(moved) else built.toList()
        built.removeAll(task)
        built.addAll(0, task)
        showTop()
        val left = task.last()
        pause(left)
        built.last().takeIf { it !in task }?.let { resume(it) }
        stop(left)
    }

    /** Presses the back key on screen, the screen on top, and returns the screen then on top, or null once the app has left. */
    fun back(screen: Activity): Activity? {
        check(built.lastOrNull()?.activity === screen) { "${screen.javaClass.simpleName} is not on top" }
        screen.onBackPressed()
        idle()
        return built.lastOrNull()?.activity
    }

    /**
     * Waits for the app to start its next screen, and starts it with the intent carried across as Android carries
     * it (parcelled), for a result to the screen on top where it was asked for one.
     */
    fun next(): Activity {
        var intent: Intent? = null
        waitUntil("the next screen to start") { intent = shadowOf(app).nextStartedActivity; intent != null }
        val parcel = Parcel.obtain()
        intent!!.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val carried = Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
        return build(carried, built.lastOrNull()?.activity?.takeIf { requestCode(intent!!) >= 0 })
    }

    /** The request code that the app started intent with (-1 when it asked for no result). */
    private fun requestCode(intent: Intent): Int {
        val instrumentation = shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation())
        val found = instrumentation.javaClass.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(instrumentation, intent) ?: return -1
        return field(found.javaClass, "requestCode").getInt(found)
    }

    /** Runs the main looper for its due messages (for about duration on its clock), then plays the task's changes that the screens asked for. */
    private fun idle(duration: Duration? = null) {
        shadowOf(Looper.getMainLooper()).let { if (duration == null) it.idle() else it.idleFor(duration) }
        destroyFinished()
        movedToBack()
    }

    /**
     * Runs the main looper, with its clock moving, while background work (Rx io threads, OkHttp, the
     * chat poll) goes on, until done holds; fails after timeoutMs of real time.
     */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val deadline = System.nanoTime() + timeoutMs * 1_000_000
        while (true) {
            idle(Duration.ofMillis(100))
            if (done()) return
            if (System.nanoTime() > deadline) throw AssertionError("gave up after $timeoutMs ms waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets the work already asked for finish: the looper runs for about a second of real time. */
    fun settle() {
        val end = System.nanoTime() + 1_000_000_000L
        waitUntil("nothing") { System.nanoTime() > end }
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    /** Taps a view as a user does, after the app's guard against a second tap within 500 ms has passed. */
    fun click(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    /**
     * Taps (or long-presses) the row at adapter position of list as a finger does: RecyclerViewClickHelper
     * reads touch gestures, which performClick does not make.
     */
    fun tapRow(list: RecyclerView, position: Int, long: Boolean = false) {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val up = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** The visible texts of the rows of list, row by row, each scrolled into view. */
    fun rows(list: RecyclerView): List<List<String>> = (0 until list.adapter!!.itemCount).map {
        list.scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(it)?.let { holder -> texts(holder.itemView) } ?: emptyList()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Taps the entry named text in the dialog shown last. */
    fun menu(text: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val views = ArrayList<View>()
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        click(views.first { (it as TextView).text == text })
    }

    /** Runs the IntentServices the app has started since the last call, as Android would (Robolectric starts none). */
    fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val info = app.packageManager.resolveService(intent, 0)?.serviceInfo ?: continue
            val service = Robolectric.buildIntentService(Class.forName(info.name).asSubclass(IntentService::class.java), intent).create().get()
            // On its own worker thread, as an IntentService works.
            val handle = service.javaClass.getDeclaredMethod("onHandleIntent", Intent::class.java).apply { isAccessible = true }
            val worker = Thread { handle.invoke(service, intent) }.apply { start() }
            waitUntil("${info.name} to finish") { !worker.isAlive }
        }
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Waits for child to finish and the result it set to reach parent, the screen that started it for one. */
    fun returnResult(child: Activity, parent: Activity) {
        waitUntil("${child.javaClass.simpleName} to hand its result to ${parent.javaClass.simpleName}") { (child to parent) in results }
    }

    /** Answers the picture picker that screen has just opened with a small picture, as a user picks one, and hands it back. */
    fun pickPicture(screen: Activity, name: String = "picture.png") {
        val picker = next()
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        var ask: Intent? = null
        waitUntil("the picker to ask for a picture") { ask = shadowOf(app).nextStartedActivity; ask != null }
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        returnResult(picker, screen)
    }
}
