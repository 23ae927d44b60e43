package com.lorrotor.ralnolix.api.http.glide

import android.graphics.drawable.Drawable

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

/**
 * Empty strings are passed as a null model, so Glide treats them like a missing url.
 */
fun RequestManager.checkLoad(url: String?): RequestBuilder<Drawable> {
    return if (url.isNullOrEmpty()) {
        load(null as String?)
    } else {
        load(url)
    }
}
    fun <T> RequestBuilder<T>.checkLoad(url:String?): RequestBuilder<T> {
        return if (url.isNullOrEmpty()) {
            this.load(null as String?)

        } else {
            this.load(url)
        }
    }

/** The same loads in the call form checkLoad(builder, url). */
// Named apart on the JVM, where the extensions above already have this signature.
@JvmName("checkLoadOf")
fun <T> checkLoad(builder: RequestBuilder<T>, url: String?): RequestBuilder<T> = builder.checkLoad(url)
@JvmName("checkLoadOf")
fun checkLoad(manager: RequestManager, url: String?): RequestBuilder<Drawable> = manager.checkLoad(url)
