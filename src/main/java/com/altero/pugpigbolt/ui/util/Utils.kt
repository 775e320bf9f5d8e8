/*
 * Toolbar helpers: one adds an item with a title and icon to a menu, shown as an action when there
 * is room. The other fills a toolbar's custom view with a logo image.
 */
package com.altero.pugpigbolt.ui.util

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView

object MenuUtils {

    fun addMenuItem(menu: Menu, id: Int, title: String?, icon: Drawable?): MenuItem =
        menu.add(Menu.NONE, id, Menu.NONE, title).setIcon(icon).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
}

object ActionBarHelper {

    fun setLogoForActionBarView(activity: Activity, view: ViewGroup, logo: Drawable?) {
        // Clearing first keeps repeated calls from stacking images, and a null logo leaves the
        // view empty.
        view.removeAllViews()
        if (logo != null) view.addView(ImageView(activity).apply { setImageDrawable(logo) })
    }
}
