package com.bravevik.qxt.models

import io.reactivex.disposables.Disposable
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type

open class BaseModel {
    protected val subscriberSet = mutableSetOf<Disposable>()


    @Synchronized
    fun register(disposable: Disposable) {
        subscriberSet.add(disposable)
    }

    @Synchronized
    fun release(disposable: Disposable?) {
        disposable?.let {
            subscriberSet.remove(it)
            it.dispose()
        }
    }

    fun onStart() {
        modelMap.set(this)
    }


    fun onComplete() {
        modelMap.remove()
    }

    @Synchronized
    fun releaseAll() {
        subscriberSet.forEach {
            // Only ApiSubscriber entries are disposed. Other entries are just dropped when the set
            // is cleared.
            if (it is ApiSubscriber<*>) (it as ApiSubscriber<*>).dispose()
        }
        subscriberSet.clear()
        // Clears the thread-local only if it still holds this model, leaving another model's entry
        // intact.
        if (modelMap.get() == this) {
            modelMap.remove()
        }
    }

    open class SubType {
        val TYPE_ADD = -1
        val TYPE_EDIT = -2
        val TYPE_DELETE = -3
        val TYPE_GET = -4
    }

    companion object {
        // Model whose request is currently running on this thread
        protected val modelMap = ThreadLocal<BaseModel>()

        fun getModel(): BaseModel? {
            return modelMap.get()
        }
    }
}

/**
 * doOnSubscribe sits upstream of subscribeOn, so onStart binds modelMap on the io thread that runs
 * the request.
 */
fun <T> Flowable<ApiResponse<T>>.asApi(model: BaseModel, callback: (ApiResponse<T>) -> Unit) =
        doOnSubscribe { model.onStart() }
                .doAfterTerminate { model.onComplete() }
                .subscribeOn(Schedulers.io())
                .subscribeWith(ApiSubscriber(model, callback))

fun <T> Maybe<T>.asDao(model: BaseModel, callback: (T?) -> Unit) =
        subscribeOn(Schedulers.io())
                .subscribeWith(DaoSubscriber(model, callback))

fun BaseModel.modelPost(mainType: Type, subType: Int, response: Any) {
    EventManager.post(Event(this, mainType, subType, response))
}

/**
 * Call form of Flowable.asApi, as the models write it: asApi(service.call(), this) { ... }.
 * Its JVM name differs from the extension's, which has the same parameters.
 */
@JvmName("asApiCall")
fun <T> asApi(flowable: Flowable<ApiResponse<T>>, subscriber: BaseModel, callback: (ApiResponse<T>) -> Unit) =
        flowable.asApi(subscriber, callback)

/**
 * Call form of Maybe.asDao.
 */
@JvmName("asDaoCall")
fun <T> asDao(maybe: Maybe<T>, model: BaseModel, callback: (T?) -> Unit) = maybe.asDao(model, callback)

/**
 * Posts obj from sender to the receivers whose main type is receiver.
 */
fun modelPost(sender: Any?, receiver: Type, subType: Int, obj: Any?) {
    EventManager.post(Event(sender, receiver, subType, obj))
}

/**
 * modelPost to the receivers of type T.
 */
inline fun <reified T> BaseModel.modelPost(subType: Int, response: Any) = modelPost(T::class.java, subType, response)
