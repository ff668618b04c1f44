/*
 * Shows or removes the overlay on each start command according to the stored enabled flag, and
 * stops itself when disabled; accessibility events are ignored.
 */
package com.fb.fluid

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import com.fb.fluid.a.ServiceSettings

class MainAccessibilityService : AccessibilityService() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (ServiceSettings(this).isEnabled) {
            Overlay.add(this)
        } else {
            Overlay.remove()
            stopSelf()
        }
        // Sticky, so the system may restart the service after killing it.
        return START_STICKY
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}
}
