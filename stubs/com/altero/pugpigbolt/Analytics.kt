// Stands in for the analytics service: each event is only written to the log.
package com.altero.pugpigbolt

import android.util.Log

class Analytics {
    fun trackToolbarIconTapped(url: String) {
        Log.i("Analytics", "toolbar icon tapped: $url")
    }
}
