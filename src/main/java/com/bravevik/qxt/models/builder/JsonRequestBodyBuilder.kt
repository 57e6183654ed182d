/*
 * Serializes any object with Gson into an application/json OkHttp request body, logging the JSON
 * text before building it.
 */
package com.bravevik.qxt.models.builder

import android.util.Log

import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody

class JsonRequestBodyBuilder(val content: Any) {
    fun build():RequestBody{
      Log.e("xuad",Gson().toJson(content))
        return RequestBody.create(MediaType.parse("application/json"),  Gson().toJson(content));
    }
}
