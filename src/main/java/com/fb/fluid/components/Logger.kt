/*
 * Writes debug-level messages to the Android log under the tag "Fluid".
 */
package com.fb.fluid.components

import android.util.Log

object Logger {
    fun log(message: String) {
        Log.d("Fluid", message)
    }
}
