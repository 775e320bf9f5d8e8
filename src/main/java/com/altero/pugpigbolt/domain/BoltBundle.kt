/*
 * Shares one bundle that maps names to string resources and loads drawables from URLs. Each
 * download runs on a new thread, and the result is handed back on the main thread.
 */
package com.altero.pugpigbolt.domain

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import java.net.URL
import kotlin.concurrent.thread

import com.altero.pugpigbolt.util.StringUtils

class BoltBundle {

    companion object {
        val activeBundle = BoltBundle()
    }

    /**
     * Returns null when no string resource has this name.
     */
    fun getNamedLocalisableUrl(name: String) = StringUtils.getNamedLocalisableString(name)

    fun getBitmapDrawable(url: String, callback: (Drawable?) -> Unit) {
        thread {
            // Any failure to open or decode, such as a bad URL or an I/O error, becomes null, so
            // the callback gets null instead of an exception.
            val drawable = try {
                URL(url).openStream().use { Drawable.createFromStream(it, url) }
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { callback(drawable) }
        }
    }
}
