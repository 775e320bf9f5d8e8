// Stands in for data binding's DataBindingUtil and its generated mapper, which no registry here serves.
package androidx.databinding

import android.app.Activity
import android.view.ViewGroup

import com.altero.pugpigbolt.databinding.ActivityExternalTabBinding

object DataBindingUtil {
    @Suppress("UNCHECKED_CAST")
    fun <T> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        return ActivityExternalTabBinding(activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0)) as T
    }
}
