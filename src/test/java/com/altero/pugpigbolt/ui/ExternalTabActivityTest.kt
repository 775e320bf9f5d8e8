/*
 * Robolectric tests that launch ExternalTabActivity for tab names from the bundled config. They
 * check the fragment in its container, toolbar and status bar colours, titles, the toolbar logo,
 * menu items and WebView behaviour. The timeline test also changes shared state (the active-feed
 * map, a feed's logo URL and App.theme). It runs the main looper by hand to deliver background
 * logo downloads.
 */
package com.altero.pugpigbolt.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import java.io.File

import androidx.appcompat.widget.Toolbar

import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.domain.BoltTheme
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment

/**
 * The tests expect the config to define tabs named news, saved, settings, web and shop, and none
 * named "none".
 */
@RunWith(RobolectricTestRunner::class)
class ExternalTabActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start, resume and making it visible before any
     * assertion.
     */
    private fun launch(intent: Intent) = Robolectric.buildActivity(ExternalTabActivity::class.java, intent).setup().get()
    private fun launch(tab: String, feedId: String? = null) = launch(ExternalTabActivity.createIntent(context, tab, feedId))
    /**
     * Fails with a NullPointerException when no fragment sits in R.id.container.
     */
    private fun ExternalTabActivity.tab() = supportFragmentManager.findFragmentById(R.id.container)!!
    /**
     * Assumes the view's background is a ColorDrawable; any other background fails with a
     * ClassCastException.
     */
    private fun ExternalTabActivity.colour(id: Int) = (requireViewById<View>(id).background as ColorDrawable).color

    @Test
    fun unknownTabOrNoExtrasFinishesWithNoFragment() {
        // Covers both an unknown tab name and an intent with no extras at all.
        for (intent in listOf(ExternalTabActivity.createIntent(context, "none", null), Intent())) {
            val activity = launch(intent)
            assertTrue(activity.isFinishing)
            assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        }
    }

    @Test
    fun timelineTakesColoursAndLogoOfActiveFeed() {
        val activity = launch("news", "sport")
        // The plain launch runs after the one that chose "sport" yet is expected to show feeds[0],
        // so a launch without a feed id must not inherit that choice.
        for ((launched, feed) in listOf(launch("news") to 0, activity to 1)) {
            val colour = App.config.tab("news")!!.feeds[feed].theme.toolbarBackgroundColour
            assertEquals(colour, launched.colour(R.id.toolbar))
            assertEquals(colour, launched.colour(R.id.toolbar_custom_view))
            assertEquals(colour, launched.window.statusBarColor)
        }
        // Null when the custom view has no child, since getChildAt returns null past the end.
        fun logo() = (activity.requireViewById<ViewGroup>(R.id.toolbar_custom_view).getChildAt(0) as ImageView?)?.drawable
        // Writes the shared active-feed map and reruns onResume, which picks the feed and calls
        // onTimelineChanged.
        fun show(feedId: String) {
            TimelineGroupFragment.setActiveFeedForGroup("news", feedId)
            activity.tab().onResume()
        }
        val looper = shadowOf(Looper.getMainLooper())
        // Waits up to 500 × 10 ms while the main looper has nothing queued, giving the download
        // thread time to post, then runs whatever was posted.
        fun deliver() {
            repeat(500) { if (looper.isIdle) Thread.sleep(10) }
            looper.idle()
        }
        assertSame(App.theme.timeline_toolbarImage, logo())
        // Points the first feed's logo at a PNG in the source tree through a file URL, so a
        // download for that feed reads a real image.
        App.config.tab("news")!!.feeds[0].theme.toolbarLogoImageUrl = File("src/main/res/drawable/toolbar_icon.png").toURI().toURL()
        show("top")
        // Switches away before the "top" download is delivered; the next assertion expects that
        // late result to be ignored.
        show("sport")
        deliver()
        assertSame(App.theme.timeline_toolbarImage, logo())
        show("top")
        deliver()
        // The drawable decoded from the file has replaced the theme image.
        assertEquals(24, logo()!!.intrinsicWidth)

        // An empty theme has no timeline image, so a feed without a logo URL should leave the
        // custom view empty.
        App.theme = BoltTheme(JSONObject())
        show("sport")
        assertNull(logo())
        assertEquals("Sport", activity.supportActionBar!!.title)
    }

    @Test
    fun savedAndSettingsTakeTheirTitlesAndColours() {
        val saved = launch("saved")
        assertEquals("Saved", saved.supportActionBar!!.title.toString())
        assertEquals(App.theme.saved_toolbar_backgroundColour, saved.colour(R.id.toolbar))
        val settings = launch("settings")
        assertEquals("Settings", settings.supportActionBar!!.title.toString())
        assertEquals(App.theme.settings_toolbar_backgroundColour, settings.colour(R.id.toolbar))
    }

    @Test
    fun webViewLoadsNamedUrlAndFollowsParameters() {
        val activity = launch("web")
        val webView = shadowOf(activity.tab().requireView() as WebView)
        // The web tab is expected to load this URL, add no touch listener and hide its toolbar.
        assertEquals("https://example.com/", webView.lastLoadedUrl)
        assertNull(webView.onTouchListener)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.toolbar).visibility)

        // Edits the shared config, so only launches after this line see the web tab without
        // disable_scrolling.
        App.config.tab("web")!!.parameters.remove("disable_scrolling")
        val locked = launch("web").tab().requireView()
        // A synthetic ACTION_MOVE must be consumed, which means scrolling is locked.
        assertTrue(shadowOf(locked).onTouchListener.onTouch(locked, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0)))
    }

    @Test
    fun storefrontShowsToolbarIconsThatOpenUrls() {
        val activity = launch("shop")
        assertSame(activity.requireViewById(R.id.container), activity.tab().requireView().parent)

        val menu = activity.requireViewById<Toolbar>(R.id.toolbar).menu
        // Menu item ids are expected to be the hashCode of each toolbar icon's name.
        assertEquals("Search", menu.findItem("search".hashCode()).title)
        assertNotNull(menu.findItem("search".hashCode()).icon)
        assertEquals("Share", menu.findItem("share".hashCode()).title)

        // Tapping search should start a VIEW intent for its URL and write one log entry under the
        // Analytics tag.
        menu.performIdentifierAction("search".hashCode(), 0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/search", started.dataString)
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").size)
        menu.performIdentifierAction("share".hashCode(), 0)
        // Tapping share is expected to start no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
