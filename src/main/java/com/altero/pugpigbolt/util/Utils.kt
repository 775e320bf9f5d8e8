/*
 * Looks up string resources and colours the status bar, resolving resources through App.instance.
 */
package com.altero.pugpigbolt.util

import android.view.Window

import com.altero.pugpigbolt.App

object StringUtils {

    /**
     * Throws Resources.NotFoundException for an id that has no string.
     */
    fun getLocalisableString(resId: Int): String = App.instance.getString(resId)

    fun getNamedLocalisableString(name: String): String? {
        // getIdentifier returns 0 when no string resource has this name, which maps to null
        // instead of an exception.
        val id = App.instance.resources.getIdentifier(name, "string", App.instance.packageName)
        return if (id == 0) null else App.instance.getString(id)
    }
}

object ThemeUtils {

    fun themeStatusBar(window: Window, colour: Int) {
        window.statusBarColor = colour
    }
}
