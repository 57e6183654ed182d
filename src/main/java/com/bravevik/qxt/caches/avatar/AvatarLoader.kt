/*
 * Resolves a display name and avatar for a user or chat group, identified by one of several ids,
 * and pushes them into an ImageView, a TextView or a Receiver callback. Builder calls set the ids;
 * each `into` call builds a key from them and serves any in-memory hit right away. The first such
 * call ties the loader to an activity, fragment or view lifecycle and joins a load task shared by
 * all loaders with the same key. That task emits the local Room row first and then the remote API
 * answer. Each record reaches every loader in the group, is cached in memory and is written back
 * to the database. The companion's maps are plain mutable maps with no locking, and `viewKeyMap`
 * lets a reused view drop the loaders it was bound to before.
 */
package com.bravevik.qxt.caches.avatar

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.util.LruCache
import android.util.MalformedJsonException
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Update
import com.google.gson.JsonSyntaxException
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.IChatGroupService
import com.bravevik.qxt.apis.IUserService
import com.bravevik.qxt.apis.InvalidRefreshTokenException
import com.bravevik.qxt.apis.InvalidTokenException
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.models.BaseModel
import com.bravevik.qxt.utils.ToastUtils
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * One loader per set of targets. Call the load* and placeholder setters before `into`, because the
 * key is computed inside `into` from whatever ids are set at that moment.
 */
class AvatarLoader {
    private val WITH_FRAGMENT = 1
    private val WITH_ACTIVITY = 0
    private val WITH_VIEW = 2
    private var mWithModel = WITH_VIEW

    /**
     * Lifecycle owners are held weakly so a pending load does not keep an activity, fragment or
     * view alive; `insertIntoMap` picks at most one of them to register with.
     */
    private var mFragment: WeakReference<Fragment>? = null
    private var mActivity: WeakReference<AppCompatActivity>? = null
    private var mView: WeakReference<View>? = null

    /**
     * Key of this loader's detector in `detectorMap`, set by the register* functions; it stays
     * null when no owner was registered, and `WithModelDetector.releaseLoader` then does nothing.
     */
    private var withModelKey: String? = null

    /**
     * Becomes true once `insertIntoMap` has registered this loader and started its task. Later
     * `into` calls only refresh the new target from memory and return before registering again.
     */
    private var insertMethodCalled = false
    /**
     * True while a `clearCaches` deletion is pending. `into` then only stores the target, and the
     * deletion's completion runs `insertIntoMap(null)` for all targets.
     */
    private var withClearCaches = false
    private var placeHolder: Int = R.drawable.ic_default_logo
    private var groupPlaceHolder: Int = R.drawable.ic_group_chat

    private var userId: Int?=null
    private var userName:String?=null
    private var groupId: Int?=null
    private var imUser: String?=null
    private var imGroupId: String?=null
    private var highlight: String?=null
    private var receiver: WeakReference<Receiver>?=null
    private var tvNickname:WeakReference<TextView>?=null
    private var ivAvatar:WeakReference<ImageView>?=null

    /**
     * Built by `generateKey` from all five ids, e.g. only userId 5 gives "null#null#5#null#null".
     * Loaders with equal keys share one task and one cached record.
     */
    private var key: String?=null

    companion object {
        /**
         * 15 minutes, i.e. 900000 ms. Records whose updateTime is within this window count as
         * fresh: they end the load task and let `insertIntoMap` skip loading.
         */
        private const val AVATAR_CACHES_TIMEOUT = 1000 * 60 * 15L
        /**
         * Key to every loader waiting for that key's record. Results are fanned out to whatever
         * list is present when they arrive, so loaders added mid-task still get them.
         */
        internal val loaderMap = mutableMapOf<String,MutableList<AvatarLoader>>()
        /**
         * At most one running subscription per key; an entry means a task is in flight and new
         * loaders only join the group.
         */
        private val disposableMap = mutableMapOf<String,Disposable>()
        private val avatarModel = object : BaseModel(){}
        private val userService = ApiManager.retrofit.create(IUserService::class.java)
        private val chatGroupService = ApiManager.retrofit.create(IChatGroupService::class.java)
        /**
         * Holds at most 80 records, because LruCache counts entries when sizeOf is not overridden.
         * It is shared by all loaders and emptied completely by `clearCaches`.
         */
        val memoryCaches = LruCache<String,AvatarRecord>(80)
        /**
         * Maps a target's "SimpleName[hashCode]" string to the key it was last bound to.
         * `releaseOldLoaders` uses it to find loaders still pointing at a reused view.
         */
        private val viewKeyMap = mutableMapOf<String,String>()

        /**
         * Adds the loader to its key group and records its targets in viewKeyMap. It then
         * subscribes only if no task exists for the key; a loader whose key is null is ignored.
         */
        private fun startLoadTask(loader: AvatarLoader) {
            val key = loader.key
            if(key != null){
                var list = loaderMap[key]
                if(list == null){
                    list = mutableListOf()
                    loaderMap[key] = list
                }
                list.add(loader)
                loader.ivAvatar?.get()?.let {view ->
                    viewKeyMap[generateViewKey(view)!!] = loader.key!!
                }
                loader.tvNickname?.get()?.let {view ->
                    viewKeyMap[generateViewKey(view)!!] = loader.key!!
                }
                loader.receiver?.get()?.let {view ->
                    viewKeyMap[generateViewKey(view)!!] = loader.key!!
                }

                // A task is already running; this loader gets its result because setupResult
                // iterates loaderMap[key] at delivery time.
                if(disposableMap[key]!=null){
                    return
                }

                // `getFromRemote` is evaluated here, while the chain is built. A loader with no id
                // at all therefore throws out of this call, after it has been added to loaderMap,
                // instead of reaching errorCallback.
                registerTask(key, loader.nickNameDao
                    .getRecordByKey(key)
                    .concatWith(getFromRemote(loader))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(AvatarSubscriber<AvatarRecord>(avatarModel) { record ->
                        if (record != null) {
                            setupResult(key, record)
                        } else {
                            setPlaceHolder(key)
                        }
                    })
                    .errorCallback {
                        releaseTask(key)
                    })
            }
        }

        /**
         * Identity is the class simple name plus hashCode, e.g. "ImageView[12345]". Two objects of
         * the same class with equal hash codes share an entry. A null target gives null, which
         * matches nothing in viewKeyMap.
         */
        private fun generateViewKey(view: Any?): String?{
            return if(view == null){
                null
            }else{
                "${view::class.java.simpleName}[${view.hashCode()}]"
            }
        }

        /**
         * Removes every view entry that points at the given key. Matches are collected first
         * because removing entries while iterating the map would fail.
         */
        private fun clearViewKey(key: String){
            val relateKey = mutableSetOf<String>()
            viewKeyMap.forEach { (vKey, kKey) ->
                if(kKey == key){
                    relateKey.add(vKey)
                }
            }

            relateKey.forEach {vKey ->
                viewKeyMap.remove(vKey)
            }
        }

        /**
         * When a target such as a recycled list item view is bound by a new loader, this finds the
         * groups the target was bound to before. It then releases every other loader in those
         * groups that points at the same ImageView, TextView or Receiver, so an older result
         * cannot overwrite the new one. Loaders whose reference is null or cleared are skipped for
         * that target.
         */
        private fun releaseOldLoaders(loader: AvatarLoader){
            val unregistry = mutableSetOf<AvatarLoader>()
            val list = mutableListOf<MutableList<AvatarLoader>>()
            viewKeyMap[generateViewKey(loader.ivAvatar?.get())]?.let { kKey ->
                loaderMap[kKey]?.let { list.add(it) }
            }
            viewKeyMap[generateViewKey(loader.tvNickname?.get())]?.let { kKey ->
                loaderMap[kKey]?.let { list.add(it) }
            }
            viewKeyMap[generateViewKey(loader.receiver?.get())]?.let { kKey ->
                loaderMap[kKey]?.let { list.add(it) }
            }
            // Releasing is deferred to a set because releaseLoader mutates these very lists. The
            // set also dedupes a loader that matched through the same group added more than once.
            list.forEach { firstList ->
                firstList.forEach firstList@ {nLoader ->
                    if(nLoader != loader){
                        if(nLoader.ivAvatar?.get() != null){
                            if(nLoader.ivAvatar?.get()==loader.ivAvatar?.get()){
                                unregistry.add(nLoader)
                                // Acts as "continue": one match is enough to drop nLoader, so its
                                // other targets are not checked.
                                return@firstList
                            }
                        }
                        if(nLoader.tvNickname?.get() != null){
                            if(nLoader.tvNickname?.get()==loader.tvNickname?.get()){
                                unregistry.add(nLoader)
                                return@firstList
                            }
                        }
                        if(nLoader.receiver?.get() != null){
                            if(nLoader.receiver?.get()==loader.receiver?.get()){
                                unregistry.add(nLoader)
                                return@firstList
                            }
                        }
                    }
                }
            }

            releaseLoaders(unregistry)
        }

        /**
         * Shows placeholders on every loader of the key on the main thread; errors are swallowed
         * by returning Unit.
         */
        private fun setPlaceHolder(key: String) {
            Observable.fromCallable {
                loaderMap[key]?.forEach {
                    it.setupPlaceHolder()
                }
                Unit
            }.onErrorReturn {
            }.subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()
        }

        /**
         * Runs on the main thread. A record built from the network (fromNative false) is marked
         * and written to the database once, through the first loader's DAO. It is then cached in
         * memory and shown on every loader. A fresh record ends the task: network records carry
         * updateTime = now, so they always do. A local row saved 20 minutes ago (1200000 > 900000)
         * keeps the task alive so the remote answer also arrives. If the group was already
         * released, nothing happens.
         */
        internal fun setupResult(key: String,record: AvatarRecord) {
            Observable.fromCallable {
                loaderMap[key]?.let { loaders ->
                    if(!record.fromNative){
                        record.fromNative = true
                        update(record, loaders.first().nickNameDao)
                    }
                    memoryCaches.put(key,record)
                    // A loader whose key no longer matches throws here. onErrorReturn then prints
                    // the error, and the remaining loaders and the release step are skipped.
                    loaders.forEach { loader ->
                        loader.setupResult(record)
                    }

                    if(System.currentTimeMillis() - record.updateTime <= AVATAR_CACHES_TIMEOUT) {
                        releaseTask(key)
                    }
                }
                Unit
            }.onErrorReturn {
                it.printStackTrace()
            }.subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()
        }

        /**
         * Picks the lookup in order userId, userName, imUser, passing groupId and imGroupId along
         * as context. Only when none of the three is set does it query the chat group by groupId,
         * or else by imGroupId. Any other code than 200 becomes an error in the stream.
         */
        private fun getFromRemote(loader: AvatarLoader): Maybe<AvatarRecord> {
            val key = loader.key?:throw IllegalArgumentException("loader key can not be null")
            return (loader.userId?.let {
                userService.getUserNameAndHeadUrl(it.toString(), "id", loader.groupId, loader.imGroupId)
            }?:loader.userName?.let {
                userService.getUserNameAndHeadUrl(it, "userName", loader.groupId, loader.imGroupId)
            }?: loader.imUser?.let {
                userService.getUserNameAndHeadUrl(it, "imName", loader.groupId, loader.imGroupId)
            })?.map { response ->
                if(response.code == 200){
                    AvatarRecord(
                        key = key,
                        headUrl = response.data?.headUrl,
                        nickname = response.data?.groupName ?: response.data?.remark ?: response.data?.nickName ,
                        userName = response.data?.userName,
                        imUser = response.data?.imName,
                        userId =  response.data?.id,
                        updateTime = System.currentTimeMillis(),
                        fromNative = false
                    )
                }else{
                    throw IllegalArgumentException("error code ${response.code}")
                }
            }?: if(loader.groupId != null||loader.imGroupId != null) {
                val maybe : Maybe<ApiResponse<ChatGroup>> = loader.groupId?.let { groupId ->
                    chatGroupService.getChatGroupByIdMaybe(groupId)
                }?:chatGroupService.getChatGroupByImIdMaybe(loader.imGroupId!!)

                maybe.map { response ->
                    if (response.code == 200) {
                        AvatarRecord(
                            key = key,
                            headUrl = response.data.groupHeadUrl,
                            nickname = response.data.name,
                            userName = null,
                            imUser = response.data.imGroupId,
                            userId = null,
                            groupId = if (response.data.deleted == true) null else response.data.id,
                            imGroupId = response.data.imGroupId,
                            updateTime = System.currentTimeMillis(),
                            fromNative = false
                        )
                    } else {
                        throw IllegalArgumentException("error code ${response.code}")
                    }
                }
            }else{
                throw IllegalArgumentException("no search condition specified")
            }
        }

        /**
         * Stores the subscriber itself as the disposable so later loaders with this key join
         * instead of subscribing again.
         */
        private fun registerTask(key: String,subscriber: DisposableSubscriber<*>) {
            disposableMap[key] = subscriber
        }

        //释放任务
        internal fun releaseTask(key: String) {
            // Releases the subscription through avatarModel, forgets it, then releases each loader
            // from its detector and view keys and drops the group. After this, the next `into`
            // with the same key starts a new task.
            val disposable = disposableMap[key]
            avatarModel.release(disposable)
            disposableMap.remove(key)

            loaderMap[key]?.forEach { loader ->
                loader.release()
            }

            loaderMap.remove(key)
        }

        /**
         * Removes one loader from its group. When the group is empty or missing afterwards, the
         * whole task is released so no request keeps running for nobody.
         */
        private fun releaseLoader(loader: AvatarLoader){
            val key = loader.key
            //接触某个加载任务，若发现引用的loader为空，则一并释放
            val list = loaderMap[key]
            list?.remove(loader)
            if (list?.size?:0 == 0) {
                if (key != null) {
                    releaseTask(key)
                }
            }
        }

        private fun releaseLoaders(loaderList: Iterable<AvatarLoader>){
            loaderList.forEach { loader ->
                releaseLoader(loader)
            }
        }

        /**
         * Runs on the io scheduler. It reads every row with the same userId before the
         * insert-or-replace. It then copies the new nickname and headUrl into them, refreshes
         * their updateTime, writes them back and evicts them from memory. The evicted keys can
         * include this record's own key when its row already existed. Records without a userId,
         * i.e. groups, skip the propagation. Failures turn into false and are dropped.
         */
        internal fun update(record: AvatarRecord,nickNameDao: AvatarNickNameDao) {
            Observable.fromCallable {
                val records: Array<AvatarRecord>? = if(record.userId != null) {
                    nickNameDao.getRecordByUserId(record.userId.toString())
                }else{
                    null
                }

                nickNameDao.update(record)

                records?.forEach { old ->
                    old.nickname = record.nickname
                    old.headUrl = record.headUrl
                    old.updateTime = System.currentTimeMillis()
                    nickNameDao.updateOldRecord(old)
                    memoryCaches.remove(old.key)
                }
                return@fromCallable true
            }.onErrorReturn {
                false
            }.subscribeOn(Schedulers.io())
                .subscribe()
        }
    }

    /**
     * Set by every constructor from the shared CachesManager instance.
     */
    internal lateinit var nickNameDao: AvatarNickNameDao

    /**
     * Ties loaders to a lifecycle owner. When the owner ends, every loader it holds is released
     * from its key group. Detectors live in detectorMap under "act#", "frg#" or "viw" plus the
     * owner's hashCode, so all loaders of one owner share one detector.
     */
    interface WithModelDetector{
        var loaderSet: MutableSet<AvatarLoader>

        companion object {
            private val detectorMap = mutableMapOf<String,WithModelDetector>()

            // An activity gets a headless WithFragmentDetector added to its
            // supportFragmentManager, so that fragment's onDestroy follows the activity.
            fun registerWithActivity(activity: AppCompatActivity,loader: AvatarLoader){
                val key = "act#${activity.hashCode()}"
                var detector = detectorMap[key]

                loader.withModelKey = key

                if(detector == null){
                    detector = WithFragmentDetector(key,activity.supportFragmentManager)
                    detectorMap[key] = detector
                }

                detector.registerLoader(loader)
            }

            // A fragment gets the detector in its childFragmentManager, so it is destroyed with
            // the fragment.
            fun registerWithFragment(fragment: Fragment,loader: AvatarLoader){
                val key = "frg#${fragment.hashCode()}"
                var detector = detectorMap[key]

                loader.withModelKey = key

                if(detector == null){
                    detector = WithFragmentDetector(key,fragment.childFragmentManager)
                    detectorMap[key] = detector
                }

                detector.registerLoader(loader)
            }

            // A plain view is watched through an attach-state listener; detaching from the window
            // releases its loaders.
            fun registerWithView(view: View, loader: AvatarLoader){
                val key = "viw${view.hashCode()}"
                var detector = detectorMap[key]

                loader.withModelKey = key

                if(detector == null){
                    detector = WithViewDetector(key,view)
                    detectorMap[key] = detector
                }

                detector.registerLoader(loader)
            }

            fun releaseLoader(loader: AvatarLoader){
                detectorMap[loader.withModelKey]?.unregisterLoader(loader)
            }
        }

        fun registerLoader(loader: AvatarLoader){
            loaderSet.add(loader)
        }

        /**
         * When the last loader leaves, the detector removes its hook from the owner and drops
         * itself from detectorMap; `values.remove` removes the first entry holding this detector.
         */
        fun unregisterLoader(loader: AvatarLoader){
            loaderSet.remove(loader)
            if(loaderSet.size == 0){
                unregisterDetector()
                detectorMap.values.remove(this)
            }
        }

        /**
         * No-op by default; both detectors override it to unhook from their owner.
         */
        fun unregisterDetector(){}

        /**
         * Calls the AvatarLoader companion's releaseLoaders, so loaders leave their key groups and
         * emptied tasks are cancelled.
         */
        fun release(){
            releaseLoaders(loaderSet)
            detectorMap.values.remove(this)
        }
    }

    /**
     * The no-arg constructor is what the fragment framework uses. The secondary constructor adds
     * the fragment under `key` as its tag, and `commitAllowingStateLoss` lets that happen even
     * after the owner's state was saved. An instance recreated by the framework has a null key and
     * an empty loaderSet.
     */
    internal class WithFragmentDetector(): Fragment(),WithModelDetector{
        private var key:String?=null
        override var loaderSet: MutableSet<AvatarLoader> = mutableSetOf()

        constructor(key: String?, fragmentManager: FragmentManager): this(){
            this.key = key
            fragmentManager.beginTransaction()
                .add(this,key)
                .commitAllowingStateLoss()
        }

        /**
         * Releases the loaders before removing itself from the manager, so pending results stop
         * reaching views of a destroyed owner.
         */
        override fun onDestroy() {
            super.onDestroy()
            release()
            unregisterDetector()
        }

        override fun unregisterDetector(){
            // The manager is null when the fragment is not attached, and then nothing is removed.
            fragmentManager?.beginTransaction()
                ?.remove(this)
                ?.commitAllowingStateLoss()
        }
    }

    internal class WithViewDetector: View.OnAttachStateChangeListener,WithModelDetector{

        override var loaderSet: MutableSet<AvatarLoader> = mutableSetOf()
        /**
         * Held weakly so the detector, kept in detectorMap, does not keep the view alive.
         */
        private var view:WeakReference<View>?=null

        constructor(key:String?,view: View){
            this.view = WeakReference(view)
            view.addOnAttachStateChangeListener(this)
        }

        override fun onViewAttachedToWindow(v: View?) {}

        /**
         * Re-attaching does nothing, since onViewAttachedToWindow is empty. Loaders released here
         * stay released until `into` is called on a new loader.
         */
        override fun onViewDetachedFromWindow(v: View?) {
            release()
            v?.removeOnAttachStateChangeListener(this)
        }

        override fun unregisterDetector() {
            view?.get()?.removeOnAttachStateChangeListener(this)
        }

    }

    /**
     * Registers itself with the model on creation and releases itself on completion or error.
     * errorCallback returns this so it can be chained right after subscribeWith.
     */
    class  AvatarSubscriber<T> (val model: BaseModel, val callback:(T)->Unit): DisposableSubscriber<T>() {
        private var errorCallback:((Throwable)->Unit)?=null

        init {
            model.register(this)
        }

        /**
         * 错误时回调
         * @param error 错误时回调的内部逻辑
         */
        fun errorCallback(error: (Throwable)->Unit):AvatarSubscriber<T>{
            errorCallback = error
            return this
        }

        /**
         * 完成时释放订阅
         */
        override fun onComplete() {
            model.release(this)
        }

        /**
         * 当收到数据时执行处理的回调
         *
         * @param t 收到的数据
         */
        override fun onNext(t: T) {
            // Nulls are not passed to the callback, so the callback only ever sees records.
            if(t == null){
                return
            }
            callback(t)
        }

        /**
         * 当出现错误时，取消该订阅，并回调自定义的处理
         *
         * @param  t 异常信息
         */
        override fun onError(t: Throwable) {
            model.release(this)

            // Picks a toast per error type. ConnectException and InvalidTokenException show
            // nothing, and InvalidRefreshTokenException also posts its own event. Every error then
            // posts a TypeException event and runs errorCallback.
            when(t) {
                is HttpException ->
                    ToastUtils.showToast("网络错误: ${t.code()}")
                is ConnectException ->
                    Unit
                is MalformedJsonException,is JsonSyntaxException ->
                    ToastUtils.showToast("网络错误: 数据格式错误")
                is InvalidRefreshTokenException -> {
                    ToastUtils.showToast("登录超时，请重新登录")
                    EventManager.post(Event(this,InvalidRefreshTokenException::class.java))
                }
                is NullPointerException ->
                    ToastUtils.showToast("网络错误: 获取数据失败")
                is InvalidTokenException ->{
                    // No message is shown for InvalidTokenException.
                    Unit
                }
                is UnknownHostException ->
                    ToastUtils.showToast("网络已断开")
                else ->
                    ToastUtils.showToast("网络错误: 未知错误")
            }
            EventManager.post(Event(this,Event.TypeException::class.java,error = t))
            errorCallback?.invoke(t)
        }
    }

    /**
     * One row per loader key. fromNative true means the row has been stored in the database;
     * records built from the network start as false so setupResult saves them once.
     */
    @Entity
    data class AvatarRecord(@PrimaryKey var key: String = "default",var headUrl: String?=null,var nickname:String?=null,var userName: String?=null,var imUser: String?=null,var userId: Int?=null,var groupId:Int?=null,var imGroupId: String?=null,var updateTime: Long = System.currentTimeMillis(),var fromNative: Boolean = true)

    /**
     * Room database "avatar.db" holding only AvatarRecord, at schema version 1.
     */
    @Database(entities = [AvatarRecord::class], version = 1)
    abstract class CachesManager : RoomDatabase(){

        abstract fun avatarNickNameDao(): AvatarNickNameDao

        companion object {
            @Volatile
            private lateinit var instance: CachesManager
            fun getInstance(context: Context): CachesManager {
                // Double-checked creation: the field is read first without the lock, then checked
                // again inside it so only one database is built.
                return if (::instance.isInitialized) instance else synchronized(this) {
                    if(!::instance.isInitialized) {
                        instance = Room.databaseBuilder(
                            context,
                            CachesManager::class.java,
                            "avatar.db"
                        ).build()
                    }
                    instance
                }
            }

            /**
             * Works only after the Context overload has run; otherwise reading the lateinit field
             * throws UninitializedPropertyAccessException.
             */
            fun getInstance(): CachesManager {
                return instance
            }
        }

    }

    /**
     * The Maybe queries complete empty when no row matches, so getRecordByKey with no row lets the
     * load chain go straight to the remote call.
     */
    @Dao
    interface AvatarNickNameDao {

        @Query("DELETE FROM avatarRecord where updateTime < :timestamp")
        fun clearTooOldRecords(timestamp: Long)

        @Query("select * from avatarRecord where key=:key")
        fun getRecordByKey(key: String): Maybe<AvatarRecord>

        @Query("select * from avatarRecord where userId=:userId")
        fun getRecordUserId(userId: String): Maybe<AvatarRecord>

        @Query("select * from avatarRecord where userId=:userId")
        fun getRecordByUserId(userId: String): Array<AvatarRecord>

        @Query("select * from avatarRecord where groupId=:groupId")
        fun getRecordByGroupId(groupId: Int): Array<AvatarRecord>

        @Query("select * from avatarRecord where imGroupId=:imGroupId")
        fun getRecordByImGroupId(imGroupId: String): Array<AvatarRecord>

        @Query("select * from avatarRecord where userId=:userId and groupId=:groupId")
        fun getRecordByUserIdAndGroupId(userId: Int,groupId: Int): Array<AvatarRecord>

        @Query("select * from avatarRecord where key=:key and updateTime > :timeout")
        fun getRecordByKeyWithTimeout(key: String, timeout: Long): Maybe<AvatarRecord>

        @Query("select * from avatarRecord where imUser=:imUser")
        fun getRecordByImUser(imUser: String): Maybe<AvatarRecord>

        /**
         * Insert-or-replace on the primary key, so saving a record for an existing key overwrites
         * that row.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun update(record: AvatarRecord)

        /**
         * Updates the row with the same primary key; a record whose key has no row changes
         * nothing.
         */
        @Update(onConflict = OnConflictStrategy.REPLACE)
        fun updateOldRecord(record: AvatarRecord)

        @Query("DELETE FROM avatarRecord where userId=:userId and groupId=:groupId")
        fun deleteByUserIdAndGroupId(userId: Int,groupId: Int)

        @Query("DELETE FROM avatarRecord where userId=:userId")
        fun deleteByUserId(userId: Int)

        @Query("DELETE FROM avatarRecord where groupId=:groupId")
        fun deleteByGroupId(groupId: Int)

        @Query("DELETE FROM avatarRecord where imGroupId=:imGroupId")
        fun deleteByImGroupId(imGroupId: String)

    }

    /**
     * Gets every field of the resolved record; it is not called with placeholders.
     */
    interface Receiver{
        fun onAvatarReceived(nickname: String?,headerUrl: String?,userId: Int?,userName: String?,imUser: String?,groupId: Int?,imGroupId: String?)
    }

    /**
     * No lifecycle owner: such a loader registers with no detector and is freed only when its task
     * ends or releases it.
     */
    constructor(context: Context){
        nickNameDao = CachesManager.getInstance(context).avatarNickNameDao()
    }

    constructor(view: View){
        mView = WeakReference(view)
        mWithModel = WITH_VIEW
        nickNameDao = CachesManager.getInstance(view.context.applicationContext).avatarNickNameDao()
    }

    constructor(activity: AppCompatActivity){
        mActivity = WeakReference(activity)
        mWithModel = WITH_ACTIVITY
        nickNameDao = CachesManager.getInstance(activity.applicationContext).avatarNickNameDao()
    }

    /**
     * Requires an attached fragment, because the database is opened through its context.
     */
    constructor(fragment: Fragment){
        mFragment = WeakReference(fragment)
        mWithModel = WITH_FRAGMENT
        if (fragment.context == null) {
            throw IllegalArgumentException("fragment must be attach to view")
        }
        nickNameDao = CachesManager.getInstance(fragment.context!!.applicationContext).avatarNickNameDao()
    }

    fun loadByImUser(imUser: String): AvatarLoader{
        // Drops the part from the first '/', e.g. "abc/res" becomes "abc"; a leading '/' (index 0)
        // keeps the string whole.
        val index = imUser.indexOf('/')
        if(index > 0){
            this.imUser = imUser.substring(0,index)
        }else{
            this.imUser = imUser
        }
        return this
    }

    fun loadByUserId(userId: Int): AvatarLoader{
        this.userId = userId
        return this
    }

    fun loadByUserName(userName: String): AvatarLoader{
        this.userName = userName
        return this
    }

    fun loadByGroupId(groupId: Int): AvatarLoader{
        this.groupId = groupId
        return this
    }

    fun loadByImGroupId(imGroupId: String): AvatarLoader{
        this.imGroupId = imGroupId
        return this
    }

    fun placeHolder(placeHolder: Int): AvatarLoader{
        this.placeHolder = placeHolder
        return this
    }

    fun groupPlaceHolder(groupPlaceHolder: Int): AvatarLoader {
        this.groupPlaceHolder = groupPlaceHolder
        return this
    }

    /**
     * The first occurrence of this text in the nickname is shown in an orange-colored font.
     */
    fun hightlight(highlight: String?): AvatarLoader{
        this.highlight = highlight
        return this
    }

    /**
     * Each `into` recomputes the key and refreshes only this target from memory; only the first
     * one also registers the loader and starts loading. While clearCaches is pending, the target
     * is only stored.
     */
    fun into(ivAvatar: ImageView): AvatarLoader{
        this.ivAvatar = WeakReference(ivAvatar)
        if(!withClearCaches) {
            insertIntoMap(ivAvatar)
        }
        return this
    }

    fun into(tvNickname: TextView): AvatarLoader{
        this.tvNickname = WeakReference(tvNickname)
        if(!withClearCaches) {
            insertIntoMap(tvNickname)
        }
        return this
    }

    fun into(receiver: Receiver): AvatarLoader{
        this.receiver = WeakReference(receiver)
        if(!withClearCaches) {
            insertIntoMap(receiver)
        }
        return this
    }

    /**
     * Detaches from the detector and clears view entries for the whole key, which covers every
     * loader sharing it. The loader stays in loaderMap.
     */
    fun release(){
        WithModelDetector.releaseLoader(this)
        key?.let { key ->
            clearViewKey(key)
        }
    }

    /**
     * Reads the database directly, bypassing the memory cache and the shared task. It fills the
     * image and nickname only when a row exists, and the subscription is not tracked.
     */
    fun getRecordByImUser(): AvatarLoader{
        imUser?.let {
           nickNameDao.getRecordByImUser(it).subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe { record ->
                   if(record!=null){
                       ivAvatar?.get()?.let { iv -> AvatarLoadUtils.loadInto(record.headUrl, iv,getPlaceHolder()) }
                       tvNickname?.get()?.text = record.nickname
                   }
               }
        }

        return this
    }

    /**
     * Same as getRecordByImUser but keyed by userId; the Receiver is not called.
     */
    fun getRecordByUserId(): AvatarLoader{
        userId?.let {
            nickNameDao.getRecordUserId(it.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { record ->
                    if(record!=null){
                        ivAvatar?.get()?.let { iv -> AvatarLoadUtils.loadInto(record.headUrl, iv,getPlaceHolder()) }
                        tvNickname?.get()?.text = record.nickname
                    }
                }
        }

        return this
    }

    /**
     * Evicts every key from memory, not only this loader's. It then deletes rows matching the most
     * specific ids set, in the order userId with groupId, userId, groupId, then imGroupId; imUser
     * or userName alone deletes nothing. Call it before `into` so loading waits for the deletion.
     * Errors are swallowed.
     */
    fun clearCaches(): AvatarLoader{
        memoryCaches.evictAll()
        withClearCaches = true
        Observable.fromCallable {
            try {
                if(userId != null && groupId != null) {
                    nickNameDao.deleteByUserIdAndGroupId(userId!!, groupId!!)
                }else if(userId != null){
                    nickNameDao.deleteByUserId(userId!!)
                }else if(groupId != null){
                    nickNameDao.deleteByGroupId(groupId!!)
                }else if(imGroupId != null){
                    nickNameDao.deleteByImGroupId(imGroupId!!)
                }
            } catch (e: Exception) {
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { }
            .subscribe {
                // Runs the full refresh only when a target was attached while the deletion was
                // pending; null makes insertIntoMap update all targets.
                if(ivAvatar!= null || tvNickname!= null || receiver != null){
                    insertIntoMap(null)
                }
                withClearCaches = false
            }
        return this
    }

    private fun setupPlaceHolderNickname(){
        tvNickname?.get()?.text = ""
    }

    private fun setupPlaceHolderAvatar(){
        ivAvatar?.get()?.setImageResource(getPlaceHolder())
    }

    /**
     * Exceptions from replacing the text or parsing the HTML are printed and leave the text
     * unchanged. Example: nickname "Tom Lee" with highlight "Lee" renders "Tom " followed by "Lee"
     * in the highlight color.
     */
    private fun setupResultNickname(record: AvatarRecord){
        try{
            if(highlight == null){
                tvNickname?.get()?.text = record.nickname
            } else {
                val text = "<font color=\"#E8A010\">$highlight</font>"
                // On API 24 and above, flags 0 selects legacy HTML parsing; older versions use the
                // single-argument overload.
                tvNickname?.get()?.text = if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) Html.fromHtml(
                    record.nickname?.replaceFirst(highlight!!,text,false),0
                ) else Html.fromHtml(record.nickname?.replaceFirst(highlight!!,text,false))
            }
        }catch (e:Exception){

            e.printStackTrace()
        }
    }

    private fun setupResultAvatar(record: AvatarRecord){
        // A null or empty URL shows the placeholder resource directly, without handing it to
        // AvatarLoadUtils.
        if(TextUtils.isEmpty(record.headUrl)){
            ivAvatar?.get()?.setImageResource(getPlaceHolder())
        }else{
            ivAvatar?.get()?.let {
                AvatarLoadUtils.loadInto(record.headUrl,it,getPlaceHolder())
            }
        }
    }

    private fun setupResultReceiver(record: AvatarRecord){
        receiver?.get()?.onAvatarReceived(record.nickname,record.headUrl,record.userId,record.userName,record.imUser,record.groupId,record.imGroupId)
    }

    internal fun setupResult(record: AvatarRecord){
        // Keeps a loader from showing another key's record, e.g. after a later `into` recomputed
        // its key from changed ids.
        if(key!=record.key){
            throw IllegalArgumentException("avatar record key was not matched")
        }
        setupResultNickname(record)
        setupResultAvatar(record)
        setupResultReceiver(record)
    }

    /**
     * Recomputes the key. Before the first registration, it releases other loaders bound to the
     * same targets. On a memory hit it renders just the new target, or every target when recv is
     * null, and returns early if the record is under 15 minutes old. A fresh hit therefore neither
     * registers nor loads. On a miss the target gets its placeholder, while a Receiver gets
     * nothing until the load delivers.
     */
    private fun insertIntoMap(recv:Any?){
        key = generateKey()
        if(!insertMethodCalled){
            releaseOldLoaders(this)
        }

        val record = memoryCaches[key]
        if(record != null){
            when(recv){
                is TextView -> {
                    setupResultNickname(record)
                }
                is ImageView -> {
                    setupResultAvatar(record)
                }
                is Receiver -> {
                    setupResultReceiver(record)
                }
                else -> {
                    setupResult(record)
                }
            }
            // Strict `<` here, while setupResult uses `<=`, so a record exactly 900000 ms old is
            // still reloaded here.
            if(System.currentTimeMillis() - record.updateTime < AVATAR_CACHES_TIMEOUT){
                return
            }
        } else {
            when(recv){
                is TextView -> {
                    tvNickname?.get()?.text = ""
                }
                is ImageView -> {
                    ivAvatar?.get()?.setImageResource(getPlaceHolder())
                }
                is Receiver -> {

                }
                else ->{
                    setupPlaceHolder()
                }

            }
        }

        //如果loader已经注册监听器，则直接返回
        if(insertMethodCalled){
            return
        }
        //如果loader第一次被调用，进行相关的设置
        insertMethodCalled = true
        // Only one owner is registered, in the order activity, then fragment, then view.
        var activity : AppCompatActivity? = null
        mActivity?.get()?.let {
            activity = it
            WithModelDetector.registerWithActivity(it,this)
        }

        val fragment : Fragment? = mFragment?.get()?.takeUnless { activity!=null }

        if(activity == null) {
            fragment?.let {
                WithModelDetector.registerWithFragment(it, this)
            }
        }

        if(fragment == null && activity == null){
            mView?.get()?.let {
                WithModelDetector.registerWithView(it,this)
            }
        }
        startLoadTask(this)
    }

    /**
     * The person placeholder applies when any user id (userId, imUser or userName) is set; a
     * loader with only groupId or imGroupId gets groupPlaceHolder.
     */
    private fun getPlaceHolder(): Int {
        return placeHolder.takeIf { userId != null || imUser!=null || userName!=null }?:groupPlaceHolder
    }

    /**
     * Null ids render as "null" and the field order is fixed, e.g. imUser "abc" alone gives
     * "abc#null#null#null#null". Only identical id sets share a task.
     */
    private fun generateKey(): String {
        return "$imUser#$groupId#$userId#$userName#$imGroupId"
    }

    /**
     * Used by setPlaceHolder; it clears the nickname, sets the placeholder image and leaves the
     * Receiver untouched.
     */
    internal fun setupPlaceHolder() {
        setupPlaceHolderNickname()
        setupPlaceHolderAvatar()
    }

    fun init() {}
}
