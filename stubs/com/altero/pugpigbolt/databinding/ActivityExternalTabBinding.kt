// Stands in for the class that data binding's compiler generates from layout/activity_external_tab.
package com.altero.pugpigbolt.databinding

import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar

import com.altero.pugpigbolt.R

class ActivityExternalTabBinding(val root: View) {
    val toolbar: Toolbar = root.requireViewById(R.id.toolbar)
    val toolbarCustomView: FrameLayout = root.requireViewById(R.id.toolbar_custom_view)
    val container: FrameLayout = root.requireViewById(R.id.container)
}
