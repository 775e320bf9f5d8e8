/*
 * Shows one configured custom tab on its own screen. The tab name in the launch intent selects a
 * tab from the app config, and the activity finishes at once if no tab matches. The tab type
 * decides which single content fragment is built. That fragment gets callbacks that show or hide
 * the toolbar, restyle it and record the tab's toolbar icons. onCreateOptionsMenu later builds
 * menu items from those recorded icons, tinted with the colour from the last restyle. Timeline
 * tabs can also load a logo asynchronously, and logoUpdateId lets only the newest load take
 * effect.
 */
package com.altero.pugpigbolt.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.ActivityExternalTabBinding
import com.altero.pugpigbolt.domain.BoltBundle
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.domain.BoltTheme
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment
import com.altero.pugpigbolt.ui.fragment.SettingsFragment
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment
import com.altero.pugpigbolt.ui.fragment.WebViewFragment
import com.altero.pugpigbolt.ui.util.ActionBarHelper
import com.altero.pugpigbolt.ui.util.MenuUtils
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.ThemeUtils

@Suppress("unused")
class ExternalTabActivity : AppCompatActivity() {

    private lateinit var binding: ActivityExternalTabBinding
    /**
     * Replaced as a whole by setMenuItems. While it is still empty, onCreateOptionsMenu adds no
     * items.
     */
    private var icons = ArrayList<BoltConfig.CustomTab.ToolbarIcon>()
    /**
     * Written only by updateToolbarAppearance. Storefront tabs never call it, so their icons are
     * tinted with 0.
     */
    private var toolbarTintColour = 0
    /**
     * URL of the most recently requested logo, checked inside the async load callback.
     */
    private var logoUpdateId: String? = null

    companion object {
        private const val TAB_NAME = "com.altero.pugpigbolt.ui.TabActivity.TAB_NAME"
        private const val FEED_ID = "com.altero.pugpigbolt.ui.TabActivity.FEED_ID"
        /**
         * onCreate reads both extras back with these same keys, and either one may be null.
         */
        fun createIntent(context: Context, tabName: String?, feedId: String?): Intent =
            Intent(context, ExternalTabActivity::class.java)
                .putExtra(TAB_NAME, tabName)
                .putExtra(FEED_ID, feedId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_external_tab)
        val arguments = intent.extras
        // Missing extras or an unknown tab name leave tab null, so the activity closes before any
        // layout work uses the config.
        val tab = if (arguments != null) App.config.tab(arguments.getString(TAB_NAME)) else null
        if (tab == null) {
            finish()
            return
        }

        // Remember the requested feed for this tab's timeline group.
        val feedId = arguments?.getString(FEED_ID)
        // Runs for every tab type, not only timelines, and feedId may be null.
        TimelineGroupFragment.setActiveFeedForGroup(tab.name, feedId)
        setSupportActionBar(binding.toolbar)

        var fragment: Fragment? = null

        // Any other tab type leaves fragment null, so the container stays empty.
        when (tab.type) {
            BoltConfig.TabType.timeline -> {
                // The first callback sets visibility and icons. The second receives an object
                // carrying a theme and title and restyles the toolbar from it.
                fragment = TimelineGroupFragment.create(tab.name, {
                    setToolbarHidden(tab.toolbarHidden)
                    setMenuItems(tab.toolbarIcons)
                },
                    {
                        val theme = it.theme
                        val backgroundColour = theme.toolbarBackgroundColour
                        ThemeUtils.themeStatusBar(window, backgroundColour)
                        // A null title hides the text title and shows the custom view that holds
                        // the logo.
                        updateToolbarAppearance(
                            null,
                            null,
                            theme.toolbarTintColour,
                            backgroundColour
                        )
                        applyDynamicActionBar(it.title, theme.toolbarLogoImageUrl?.toExternalForm())
                    })
            }
            BoltConfig.TabType.saved_timeline -> {
                fragment = SavedTimelineFragment.create(tab.name, {
                    setToolbarHidden(tab.toolbarHidden)
                    updateToolbarAppearance(
                        StringUtils.getLocalisableString(R.string.screen_title_saved),
                        App.theme.saved_toolbar_titleFont,
                        App.theme.saved_toolbar_tintColour,
                        App.theme.saved_toolbar_backgroundColour
                    )
                    setMenuItems(tab.toolbarIcons)
                })
            }
            BoltConfig.TabType.webview -> {
                // The key is built from the tab name, so tab "news" looks up
                // "custom_tab_news_url".
                val url =
                    BoltBundle.activeBundle.getNamedLocalisableUrl("custom_tab_" + tab.name + "_url")
                // If the tab parameters omit disable_scrolling, scrolling is disabled.
                val disableScrolling = tab.parameters.optBoolean("disable_scrolling", true)

                fragment = WebViewFragment.create(tab.name, url, disableScrolling, {
                    setToolbarHidden(tab.toolbarHidden)
                    updateToolbarAppearance(
                        null,
                        App.theme.custom_web_toolbar_titleFont,
                        App.theme.custom_web_toolbar_tintColour,
                        App.theme.custom_web_toolbar_backgroundColour
                    )
                    setMenuItems(tab.toolbarIcons)
                })
            }
            BoltConfig.TabType.settings -> {
                fragment = SettingsFragment.create(tab.name, {
                    setToolbarHidden(tab.toolbarHidden)
                    updateToolbarAppearance(
                        StringUtils.getLocalisableString(R.string.screen_title_settings),
                        App.theme.settings_toolbar_titleFont,
                        App.theme.settings_toolbar_tintColour,
                        App.theme.settings_toolbar_backgroundColour
                    )
                    setMenuItems(tab.toolbarIcons)
                })
            }
            BoltConfig.TabType.storefront -> {
                fragment = StorefrontGroupFragment.create(tab.name, tab.parameters, {
                    setToolbarHidden(tab.toolbarHidden)
                    setMenuItems(tab.toolbarIcons)
                })
            }
            else -> {}
        }

        // replace ensures the container holds only this fragment.
        fragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(binding.container.id, it)
                .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val theme = App.theme

        for (icon in icons) {
            // The id comes from the icon name, so it stays the same each time the menu is rebuilt.
            val id = icon.name.hashCode()
            // For an icon named "search" this gives "toolbar_button_search_title".
            val title = String.format("toolbar_button_%s_title", icon.name)
            val menuTitle = StringUtils.getNamedLocalisableString(title)

            val iconName = theme.toolbar_buttonIcons[icon.name]
            val iconId = theme.getIcon(iconName)
            val iconDrawable = theme.getTintedDrawable(iconId, toolbarTintColour)
            val menuItem = MenuUtils.addMenuItem(menu, id, menuTitle, iconDrawable)

            // Only url icons get a click action here. Other types are shown but have no listener.
            when (icon.type) {
                BoltConfig.CustomTab.ToolbarIcon.Type.url -> {
                    val actionUrl =
                        String.format("toolbar_button_%s_action_url", icon.name)
                    val urlString = StringUtils.getNamedLocalisableString(actionUrl)
                    // A null or empty string gives no Uri, so no listener is attached.
                    val url = if (!TextUtils.isEmpty(urlString)) Uri.parse(urlString) else null

                    if (url != null) {
                        menuItem.setOnMenuItemClickListener {
                            App.handleDeepLink(this, url, false)
                            App.analytics.trackToolbarIconTapped(url.toString())
                            // Returning true marks the click as handled.
                            true
                        }
                    }
                }
                else -> {}
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    private fun updateToolbarAppearance(
        title: String?,
        font: Typeface?,
        tintColour: Int,
        backgroundColour: Int
    ) {

        val styledTitle = BoltTheme.styledStringWithFont(title, font)

        supportActionBar?.title = styledTitle
        // Saved and settings tabs pass a title, so their custom view is hidden. Webview and
        // timeline tabs pass null, so the custom view shows instead of text.
        val showTitle = title != null
        supportActionBar?.setDisplayShowTitleEnabled(showTitle)
        binding.toolbarCustomView.visibility = if (showTitle) View.GONE else View.VISIBLE
        binding.toolbar.setTitleTextColor(tintColour)

        binding.toolbar.setBackgroundColor(backgroundColour)
        binding.toolbarCustomView.setBackgroundColor(backgroundColour)
        // Stored so onCreateOptionsMenu can tint icon drawables to match the title colour.
        toolbarTintColour = tintColour
    }

    private fun setMenuItems(icons: ArrayList<BoltConfig.CustomTab.ToolbarIcon>) {
        this.icons = icons
    }

    /**
     * Both the view and the support action bar are switched, so the bar's space is also released
     * or restored.
     */
    private fun setToolbarHidden(hidden: Boolean) {
        if (hidden) {
            binding.toolbar.visibility = View.GONE
            supportActionBar?.hide()
        } else {
            binding.toolbar.visibility = View.VISIBLE
            supportActionBar?.show()
        }
    }

    /**
     * Logo choice goes in order: remote logo URL, then the theme's timeline toolbar image,
     * otherwise no logo and a plain text title.
     */
    private fun applyDynamicActionBar(title: String, toolbarLogoImageUrl: String?) {
        // Set before the request, so an earlier load still pending sees a different id and is
        // ignored.
        logoUpdateId = toolbarLogoImageUrl
        when {
            toolbarLogoImageUrl != null -> {
                BoltBundle.activeBundle.getBitmapDrawable(toolbarLogoImageUrl) {
                    // Ignore results for a logo that has since been replaced
                    if (toolbarLogoImageUrl == logoUpdateId) {
                        ActionBarHelper.setLogoForActionBarView(
                            this,
                            binding.toolbarCustomView,
                            it
                        )
                    }
                }
            }

            App.theme.timeline_toolbarImage != null -> {
                ActionBarHelper.setLogoForActionBarView(
                    this,
                    binding.toolbarCustomView,
                    App.theme.timeline_toolbarImage
                )
            }

            // Reached only when neither earlier branch matched.
            App.theme.timeline_toolbarImage == null -> {
                ActionBarHelper.setLogoForActionBarView(
                    this,
                    binding.toolbarCustomView,
                    null
                )
                // Turns the text title back on, because the timeline callback passed a null title
                // to updateToolbarAppearance just before this and that disabled it.
                supportActionBar!!.setDisplayShowTitleEnabled(true)
                supportActionBar!!.title = title
            }
        }
    }
}
