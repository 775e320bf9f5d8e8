/*
 * Provides the fragment for each tab type, all extending TabFragment. TabFragment runs an onShow
 * callback on every resume, and each create factory builds a fragment and then assigns that
 * callback. All but WebViewFragment show a blank View, while WebViewFragment loads a URL into a
 * WebView. TimelineGroupFragment picks a feed on resume from a process-wide map that
 * setActiveFeedForGroup writes.
 */
package com.altero.pugpigbolt.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import org.json.JSONObject

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.domain.BoltConfig

open class TabFragment : Fragment() {

    /**
     * Defaults to a no-op and runs on every resume, not just the first, so it must tolerate
     * repeated calls.
     */
    var onShow: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        View(inflater.context)

    override fun onResume() {
        super.onResume()
        onShow()
    }
}

class SavedTimelineFragment : TabFragment() {
    companion object {
        fun create(name: String, onShow: () -> Unit) = SavedTimelineFragment().also { it.onShow = onShow }
    }
}

class SettingsFragment : TabFragment() {
    companion object {
        fun create(name: String, onShow: () -> Unit) = SettingsFragment().also { it.onShow = onShow }
    }
}

class StorefrontGroupFragment : TabFragment() {
    companion object {
        fun create(name: String, parameters: JSONObject, onShow: () -> Unit) =
            StorefrontGroupFragment().also { it.onShow = onShow }
    }
}

class WebViewFragment(private val url: String? = null, private val disableScrolling: Boolean = false) : TabFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): WebView {
        val webView = WebView(inflater.context)
        // A null url leaves the WebView blank.
        url?.let { webView.loadUrl(it) }
        // Returning true for ACTION_MOVE consumes drag events so the page cannot scroll, while
        // down and up events still reach the WebView.
        if (disableScrolling) webView.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }
        return webView
    }

    companion object {
        fun create(name: String, url: String?, disableScrolling: Boolean, onShow: () -> Unit) =
            WebViewFragment(url, disableScrolling).also { it.onShow = onShow }
    }
}

class TimelineGroupFragment(
    private val groupName: String? = null,
    private val onTimelineChanged: (BoltConfig.Feed) -> Unit = {}
) : TabFragment() {

    override fun onResume() {
        super.onResume()
        // Without a matching tab in the config, no callback is made.
        val feeds = App.config.tab(groupName)?.feeds ?: return
        (feeds.firstOrNull { it.id == activeFeeds[groupName] } ?: feeds.firstOrNull())?.let(onTimelineChanged)
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance and outlives each fragment; it
         * is keyed by group name.
         */
        private val activeFeeds = HashMap<String, String?>()

        /**
         * Storing null makes the next resume fall back to the group's first feed.
         */
        fun setActiveFeedForGroup(groupName: String, feedId: String?) {
            activeFeeds[groupName] = feedId
        }

        fun create(groupName: String, onShow: () -> Unit, onTimelineChanged: (BoltConfig.Feed) -> Unit) =
            TimelineGroupFragment(groupName, onTimelineChanged).also { it.onShow = onShow }
    }
}
