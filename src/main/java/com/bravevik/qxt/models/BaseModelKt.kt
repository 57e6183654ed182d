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

fun <T> Maybe<T>.asDao(model: BaseModel, callback: (T) -> Unit) =
        subscribeOn(Schedulers.io())
                .subscribeWith(DaoSubscriber(model, callback))

fun BaseModel.modelPost(mainType: Type, subType: Int, response: Any) {
    EventManager.post(Event(this, mainType, subType, response))
}
