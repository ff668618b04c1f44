/*
 * Reads and writes the enabled flag in the private "settings" preferences; it reads false until
 * first written, and writes are applied asynchronously.
 */
package com.fb.fluid.a

import android.content.Context

class ServiceSettings(context: Context) {
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var isEnabled: Boolean
        get() = preferences.getBoolean("enabled", false)
        set(enabled) = preferences.edit().putBoolean("enabled", enabled).apply()
}
