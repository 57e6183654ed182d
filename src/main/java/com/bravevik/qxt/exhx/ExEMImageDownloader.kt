/*
 * Downloads image attachments of chat-SDK messages and fans out the progress, success and error
 * events to every receiver that asked for the same msgId. keyMap maps each msgId either to one
 * receiver key String or, once a second receiver joins, to a LinkedHashSet of keys. receiverMap
 * turns those keys into weak references. Only the first request for a msgId starts a download;
 * later requests just join its key set. SDK callbacks re-enter the synchronized
 * onSuccess/onProgress/onError, which resolve keys to receivers and post each call to the Android
 * main thread.
 */
package com.bravevik.qxt.exhx

import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMImageMessageBody
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.lang.ref.WeakReference

/**
 * 拓展的环信图片下载器
 */
object ExEMImageDownloader {
    interface Receiver {
        fun onSuccess(msgId: String, path: String)       // 下载成功回调
        fun onProgress(msgId: String, progress: Int, status: String?) //  下载进度变化回调
        fun onError(msgId: String, error: Int, msg: String?) //  下载错误回调
    }

    /**
     * Values are either a single receiver key String or a MutableSet<String> of keys;
     * getReceiverSet and addReceiver branch on that type.
     */
    private val keyMap = HashMap<String, Any>()
    /**
     * Keyed by generateKey, so registering the same receiver instance again replaces its weak
     * reference instead of adding a second one.
     */
    private val receiverMap = HashMap<String, WeakReference<Receiver>>()

    /**
     * 下载图片
     *
     * @param  msgId 图片消息的msgId，请保证该消息在环信本地数据库中是存在的
     * @param  receiver 下载事件观察者，请传入Receiver接口的一个实现类，内部只保存它的弱引用，
     *              请自行控制防止在其他地方丢失引用导致被GC回收，这里只会维持一个弱引用，执行当前方法之前，
     *              建议在使用活动或Fragment中，为这个Receiver维持一个强引用
     */
    fun downloadImage(msgId: String, receiver: Receiver) {
        addReceiver(msgId, receiver)
    }

    @Synchronized
    private fun addReceiver(msgId: String, receiver: Receiver) {
        //  在receiverMap和keyMap都添加
        val key = generateKey(receiver)
        receiverMap.remove(key)
        receiverMap[key] = WeakReference(receiver)

        // 检查是否有同msgId正在下载
        val keyObj = keyMap[msgId]
        // Example: receiver A requests "m1", giving keyMap["m1"]="A-key". B then requests it,
        // giving {A-key, B-key}. A third receiver is simply added to that set.
        if (keyObj != null) {
            // 该msgId的消息正在下载
            if (keyObj is String) {
                // keyObj为单一receiverKey
                val receiverKeySet = LinkedHashSet<String>()
                receiverKeySet.add(keyObj)
                receiverKeySet.add(key)
                keyMap.remove(msgId)
                keyMap[msgId] = receiverKeySet
            } else {
                // keyObj为receiverKey集合
                val receiverKeySet = keyObj as MutableSet<String>
                receiverKeySet.add(key)
            }
        } else {
            // 该msgId消息未在下载
            // 检查消息是否已经存在本地
            val emMsg = EMClient.getInstance().chatManager().getMessage(msgId) ?: return
            keyMap[msgId] = key
            // 开始下载
            val body = emMsg.body as EMImageMessageBody
            val path = body.localUrl
            val file = File(path)
            // For localUrl /a/b/img.jpg this gives /a/b/temp_img.jpg.
            val tempPath = file.parent + "/temp_" + file.name
            emMsg.setMessageStatusCallback(object : EMCallBack {
                override fun onSuccess() {
                    val tempFile = File(tempPath)
                    // On success the temp file is renamed onto localUrl before receivers are told
                    // the path.
                    tempFile.renameTo(File(path))
                    this@ExEMImageDownloader.onSuccess(msgId, path)
                }

                override fun onError(code: Int, error: String) {
                    val tempFile = File(tempPath)
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                    this@ExEMImageDownloader.onError(msgId, code, error)
                }

                override fun onProgress(progress: Int, status: String) {
                    this@ExEMImageDownloader.onProgress(msgId, progress, status)
                }
            })
            EMClient.getInstance().chatManager().downloadAttachment(emMsg)
        }
    }

    @Synchronized
    internal fun onSuccess(msgId: String, path: String) {
        getReceiverSet(msgId)?.forEach {
            // The receiver method runs on the main thread. A reference already cleared by GC
            // yields null and is skipped, and onErrorReturn swallows anything a receiver throws,
            // so one receiver cannot stop delivery to the others.
            Observable.fromCallable { it.get()?.onSuccess(msgId, path) }
                    .onErrorReturn {}
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe()
        }
        // Dropping the msgId after notifying means a later downloadImage for it starts a fresh
        // download instead of joining a finished one.
        keyMap.remove(msgId)
    }

    @Synchronized
    internal fun onProgress(msgId: String, progress: Int, status: String) {
        getReceiverSet(msgId)?.forEach {
            Observable.fromCallable { it.get()?.onProgress(msgId, progress, status) }
                    .onErrorReturn {}
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe()
        }
    }

    @Synchronized
    internal fun onError(msgId: String, error: Int, errmsg: String) {
        getReceiverSet(msgId)?.forEach {
            Observable.fromCallable { it.get()?.onError(msgId, error, errmsg) }
                    .onErrorReturn {}
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe()
        }
        keyMap.remove(msgId)
    }

    @Synchronized
    private fun getReceiverSet(msgId: String): Set<WeakReference<Receiver>>? {
        // No entry means no active download, so callers skip notification through their ?. call.
        val keyObj = keyMap[msgId] ?: return null
        val receiverSet = LinkedHashSet<WeakReference<Receiver>>()
        if (keyObj is String) {
            val receiver = receiverMap[keyObj] ?: return receiverSet
            receiverSet.add(receiver)
        } else {
            keyObj as Set<String>
            keyObj.forEach {
                // Keys with no entry in receiverMap are skipped.
                val receiver = receiverMap[it] ?: return@forEach
                receiverSet.add(receiver)
            }
        }
        return receiverSet
    }

    // 生成Receiver的key
    private fun generateKey(receiver: Receiver): String {
        // The same instance always yields the same key, and LinkedHashSet ignores duplicates, so a
        // repeated request adds no second notification.
        return receiver.javaClass.name + receiver.hashCode()
    }
}
