/*
 * Parses the app config JSON into named tabs. Each tab has a type, toolbar settings, icons,
 * free-form parameters and feeds, and each feed's theme holds parsed toolbar colours and an
 * optional logo URL. Parsing is eager, so a missing required key, an unknown enum name or a bad
 * colour string throws while the config is built.
 */
package com.altero.pugpigbolt.domain

import android.graphics.Color
import java.net.URL

import org.json.JSONObject

class BoltConfig(json: JSONObject) {

    enum class TabType { timeline, saved_timeline, webview, settings, storefront }

    class CustomTab(json: JSONObject) {
        val name: String = json.getString("name")
        /**
         * valueOf throws IllegalArgumentException unless the string matches a constant exactly,
         * e.g. "timeline".
         */
        val type = TabType.valueOf(json.getString("type"))
        val toolbarHidden = json.optBoolean("toolbarHidden")
        val toolbarIcons = ArrayList(objects(json, "toolbarIcons").map {
            ToolbarIcon(it.getString("name"), ToolbarIcon.Type.valueOf(it.getString("type")))
        })
        /**
         * An absent parameters object becomes an empty one, so callers can read and edit it
         * without null checks.
         */
        val parameters: JSONObject = json.optJSONObject("parameters") ?: JSONObject()
        val feeds = objects(json, "feeds").map(::Feed)

        class ToolbarIcon(val name: String, val type: Type) {
            enum class Type { url }
        }
    }

    class Feed(json: JSONObject) {
        val id: String = json.getString("id")
        val title: String = json.getString("title")
        val theme = FeedTheme(json.getJSONObject("theme"))
    }

    class FeedTheme(json: JSONObject) {
        val toolbarBackgroundColour = Color.parseColor(json.getString("toolbarBackgroundColour"))
        val toolbarTintColour = Color.parseColor(json.getString("toolbarTintColour"))
        /**
         * An absent or empty value becomes null; a malformed URL throws MalformedURLException.
         */
        var toolbarLogoImageUrl = json.optString("toolbarLogoImageUrl").ifEmpty { null }?.let { URL(it) }
    }

    private val tabs = objects(json, "tabs").map(::CustomTab)

    /**
     * Returns the first tab whose name matches; a null or unknown name gives null.
     */
    fun tab(name: String?) = tabs.firstOrNull { it.name == name }
}

/**
 * An absent array gives length 0, so the !! only runs when the array exists; an element that is
 * not an object throws JSONException.
 */
private fun objects(json: JSONObject, key: String) =
    json.optJSONArray(key).let { array -> List(array?.length() ?: 0) { array!!.getJSONObject(it) } }
