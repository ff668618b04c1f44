package com.fb.fluid

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fb.fluid.components.Logger

class OverlayActivity : AppCompatActivity() {
    private var pendingPermission: String? = null
    /**
     * Transparent translucent navigation bar, no animations, immersive
     */
    @SuppressLint("InlinedApi")
    private fun applyImmersiveMode() {
        // Any failure here is ignored, leaving the activity usable without immersive styling.
        try {
            window.navigationBarColor = Color.TRANSPARENT
            window.setWindowAnimations(0)

            // ORed in so flags already set on the window are kept.
            window.attributes.flags = window.attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION

            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } catch (ignored: Exception) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Request permission if needed
        intent.extras?.getString("permission")?.let {
            pendingPermission = it
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(it), 0)
            }
        }
        if (intent.extras?.getBoolean("keyboardSelector") == true) {
            (baseContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker()
            // The picker is shown by the system on its own, so this activity closes at once and
            // immersive mode is never applied.
            finish()
        } else {
            applyImmersiveMode()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Matches the request code passed to requestPermissions in onCreate, so the overlay closes
        // once the user has answered the permission dialog.
        if (requestCode == 0) finish()
    }

    companion object Launcher {
        /**
         * Start OverlayActivity through a one-shot PendingIntent
         */
        fun launch(context: Context, permission: String? = null, keyboardSelector: Boolean = false, overscan: Boolean = false) {
            try {
                PendingIntent
                        .getActivity(
                                context,
                                0,
                                Intent(context, OverlayActivity::class.java)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .putExtra("permission", permission)
                                        .putExtra("keyboardSelector", keyboardSelector)
                                        .putExtra("overscan", overscan),
                                PendingIntent.FLAG_ONE_SHOT,
                                null
                        ).send()
            } catch (e: PendingIntent.CanceledException) {
                // A cancelled intent is only logged, never rethrown to the caller.
                Logger.log("send.error: ${e.message}")
            }
        }
    }
}
