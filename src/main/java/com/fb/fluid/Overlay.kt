/*
 * Keeps at most one non-focusable overlay view in the window manager, held in the companion's
 * current field; add puts it up, show moves and resizes it, and remove takes it down, while show
 * does nothing before add.
 */
package com.fb.fluid

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams

/** Fluid's overlay window, which the running MainAccessibilityService puts up */
class Overlay private constructor(context: Context) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val view = View(context)
    /**
     * This constructor gives MATCH_PARENT width and height; top-start gravity makes x and y
     * offsets from the top-left corner.
     */
    private val params = LayoutParams(LayoutParams.TYPE_APPLICATION_OVERLAY, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
            .apply { gravity = Gravity.TOP or Gravity.START }

    companion object {
        private var current: Overlay? = null

        fun add(context: Context) {
            // A second add while an overlay exists does nothing, so repeated start commands don't
            // stack windows.
            if (current == null) current = Overlay(context).apply { windowManager.addView(view, params) }
        }

        fun remove() {
            current?.run { windowManager.removeView(view) }
            current = null
        }

        fun show(x: Int, y: Int, width: Int, height: Int) {
            current?.run {
                params.x = x
                params.y = y
                params.width = width
                params.height = height
                windowManager.updateViewLayout(view, params)
            }
        }
    }
}
