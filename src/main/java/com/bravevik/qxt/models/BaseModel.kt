package com.bravevik.qxt.models

import io.reactivex.disposables.Disposable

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
