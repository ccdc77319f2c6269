// Stand-in for the carlosefonseca common utility library: image loading into views.
package com.carlosefonseca.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request

object UIL {

    private val client by lazy { OkHttpClient() }

    /** Downloads the image off the main thread, then sets it on the view on the main thread. */
    @JvmStatic
    fun displayImage(url: String, imageView: ImageView) {
        Maybe.fromCallable<Bitmap> {
            client.newCall(Request.Builder().url(url).build()).execute().use {
                BitmapFactory.decodeStream(it.body()!!.byteStream())
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ imageView.setImageBitmap(it) }, { Log.w("UIL", "Could not load $url", it) })
    }
}
