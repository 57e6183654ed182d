package com.bravevik.qxt.models

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type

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
