/*
 * Boots the application: onCreate stores the instance and parses the config.json and theme.json
 * assets into process-wide BoltConfig and BoltTheme objects. The companion holds these objects
 * along with a shared Analytics. The lateinit fields throw if read before onCreate runs.
 */
package com.altero.pugpigbolt

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri

import org.json.JSONObject

import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.domain.BoltTheme

class App : Application() {

    companion object {
        lateinit var instance: App
        lateinit var config: BoltConfig
        lateinit var theme: BoltTheme
        val analytics = Analytics()

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK only when newTask is true; flag 0 leaves the intent as
         * built.
         */
        fun handleDeepLink(activity: Activity, uri: Uri, newTask: Boolean) = activity.startActivity(
            Intent(Intent.ACTION_VIEW, uri).addFlags(if (newTask) Intent.FLAG_ACTIVITY_NEW_TASK else 0))
    }

    override fun onCreate() {
        super.onCreate()
        // Must come before the theme is built, because BoltTheme resolves drawables through
        // App.instance while it is constructed.
        instance = this
        config = BoltConfig(readAsset("config.json"))
        App.theme = BoltTheme(readAsset("theme.json"))
    }

    /**
     * A missing asset or malformed JSON throws here and aborts application start.
     */
    private fun readAsset(name: String) = JSONObject(assets.open(name).bufferedReader().use { it.readText() })
}
