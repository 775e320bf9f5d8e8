/*
 * Turns the theme JSON into typed styling: toolbar fonts and colours for the saved, web and
 * settings screens, a map of toolbar button icons and a timeline toolbar drawable. Each value is
 * read once at construction from an optional key. An absent key gives a null font, colour 0 or an
 * empty map. Drawables are found by name among the app's drawable resources through App.instance,
 * which must already be set.
 */
package com.altero.pugpigbolt.domain

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.TypefaceSpan

import org.json.JSONObject

import com.altero.pugpigbolt.App

class BoltTheme(private val json: JSONObject) {

    val saved_toolbar_titleFont = font("saved_toolbar_titleFont")
    val saved_toolbar_tintColour = colour("saved_toolbar_tintColour")
    val saved_toolbar_backgroundColour = colour("saved_toolbar_backgroundColour")
    val custom_web_toolbar_titleFont = font("custom_web_toolbar_titleFont")
    val custom_web_toolbar_tintColour = colour("custom_web_toolbar_tintColour")
    val custom_web_toolbar_backgroundColour = colour("custom_web_toolbar_backgroundColour")
    val settings_toolbar_titleFont = font("settings_toolbar_titleFont")
    val settings_toolbar_tintColour = colour("settings_toolbar_tintColour")
    val settings_toolbar_backgroundColour = colour("settings_toolbar_backgroundColour")
    /**
     * Maps each key of the toolbar_buttonIcons object to its string value; without that object the
     * map is empty.
     */
    val toolbar_buttonIcons = json.optJSONObject("toolbar_buttonIcons")
        ?.let { icons -> icons.keys().asSequence().associateWith { icons.getString(it) } } ?: emptyMap()
    /**
     * Colour 0 leaves the drawable untinted; an absent name, or one with no matching drawable,
     * gives null.
     */
    val timeline_toolbarImage = getTintedDrawable(getIcon(json.optString("timeline_toolbarImage")), 0)

    private fun font(key: String) = json.optString(key).ifEmpty { null }?.let { Typeface.create(it, Typeface.NORMAL) }

    /**
     * 0 stands for "no colour" here and in getTintedDrawable; a non-empty value that parseColor
     * cannot read throws IllegalArgumentException.
     */
    private fun colour(key: String) = json.optString(key).ifEmpty { null }?.let { Color.parseColor(it) } ?: 0

    /**
     * getIdentifier returns 0 when no drawable has this name, the same value returned for an empty
     * name.
     */
    fun getIcon(iconName: String?) = if (iconName.isNullOrEmpty()) 0
        else App.instance.resources.getIdentifier(iconName, "drawable", App.instance.packageName)

    fun getTintedDrawable(iconId: Int, colour: Int): Drawable? {
        if (iconId == 0) return null
        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource.
        val drawable = App.instance.getDrawable(iconId)!!.mutate()
        if (colour != 0) drawable.setTint(colour)
        return drawable
    }

    companion object {
        /**
         * A null title gives null, and a null font gives an unstyled SpannableString; otherwise
         * the font spans the whole text.
         */
        fun styledStringWithFont(title: String?, font: Typeface?) = title?.let {
            SpannableString(it).apply { if (font != null) setSpan(TypefaceSpan(font), 0, length, 0) }
        }
    }
}
