/*
 * Robolectric tests drive OverlayActivity through its launch helper and the quick settings tile
 * through onClick, then check permission requests, window flags, the overlay and the stored flag.
 * The Picker shadow turns the keyboard picker into a write to pickerShown, and tile tests call
 * setUp before the lazily built tile is first tapped.
 */
package com.fb.fluid

import android.Manifest.permission.*
import android.app.AppOpsManager
import android.graphics.Color
import android.os.Process
import android.provider.Settings.Secure
import android.service.quicksettings.Tile.*
import android.view.View.*
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.*
import android.view.inputmethod.InputMethodManager
import com.fb.fluid.a.ServiceSettings
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*

private var pickerShown = false

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FluidTest.Picker::class])
class FluidTest {
    private val app = RuntimeEnvironment.getApplication()

    @Implements(InputMethodManager::class)
    class Picker : ShadowInputMethodManager() {
        @Implementation
        fun showInputMethodPicker() {
            pickerShown = true
        }
    }

    /**
     * Calls the real launch helper, then builds the activity from the intent it started, so the
     * activity gets the same extras.
     */
    private fun launch(permission: String? = null, keyboardSelector: Boolean = false) = OverlayActivity.launch(app, permission, keyboardSelector)
            .let { Robolectric.buildActivity(OverlayActivity::class.java, shadowOf(app).nextStartedActivity) }

    @Test
    fun launchStartsOverlayActivity() {
        OverlayActivity.launch(app, overscan = true)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(OverlayActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("overscan", false))
    }

    @Test
    fun asksForMissingPermissionAndClosesOnAnswer() {
        // Creating the activity requests the missing permission; any answer finishes it, and once
        // the permission is granted no request is made.
        val activity = launch(READ_PHONE_STATE).create().get()
        assertArrayEquals(arrayOf(READ_PHONE_STATE), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertFalse(activity.isFinishing)
        activity.onRequestPermissionsResult(0, arrayOf(READ_PHONE_STATE), intArrayOf(0))
        assertTrue(activity.isFinishing)

        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        assertNull(shadowOf(launch(READ_PHONE_STATE).create().get()).lastRequestedPermission)
    }

    @Test
    fun keyboardSelectorShowsPickerAndCloses() {
        // With the keyboard selector extra the activity shows the picker and finishes during
        // create.
        assertTrue(launch(keyboardSelector = true).create().get().isFinishing)
        assertTrue(pickerShown)
    }

    @Test
    fun appliesImmersiveModeAndStaysOpen() {
        val controller = launch()
        // Set before create, so the masked check below shows that create keeps existing window
        // flags.
        controller.get().window.addFlags(FLAG_KEEP_SCREEN_ON)
        val window = controller.create().get().window
        val flags = FLAG_KEEP_SCREEN_ON or FLAG_TRANSLUCENT_NAVIGATION
        assertEquals(flags, window.attributes.flags and flags)
        assertEquals(Color.TRANSPARENT, window.navigationBarColor)
        assertEquals(SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_IMMERSIVE_STICKY, window.decorView.systemUiVisibility)
        assertFalse(controller.get().isFinishing)
    }

    /**
     * Lazy, so the service is set up on the first tap, after setUp has written the settings it
     * reads.
     */
    private val tile by lazy { Robolectric.setupService(QuickSettingsService::class.java) }

    private fun tap() = tile.onClick().let { tile.qsTile.state }

    private fun setUp(mode: Int, services: String = "com.fb.fluid/com.fb.fluid.MainAccessibilityService") {
        Secure.putString(app.contentResolver, Secure.ENABLED_ACCESSIBILITY_SERVICES, services)
        ShadowSettings.setCanDrawOverlays(true)
        // MODE_ERRORED denies and MODE_ALLOWED grants the write-settings app-op for this app's
        // uid.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)
    }

    @Test
    fun tileTurnsFluidOnThenOff() {
        setUp(AppOpsManager.MODE_ERRORED)
        // Write-settings is denied here, so the granted WRITE_SECURE_SETTINGS is expected to be
        // enough for the tile to turn Fluid on.
        shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS)
        assertEquals(STATE_ACTIVE, tap())
        assertEquals(app.getString(R.string.tile_toggle_fluid), tile.qsTile.label)
        assertEquals(R.drawable.ic_action, tile.qsTile.icon.resId)
        // The tap started MainAccessibilityService; running that intent through onStartCommand
        // adds the overlay, and single checks there is exactly one view.
        val service = Robolectric.buildService(MainAccessibilityService::class.java, shadowOf(app).nextStartedService)
                .create().startCommand(0, 1)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(WindowManager::class.java))
        val overlay = windows.views.single().layoutParams

        assertEquals(STATE_INACTIVE, tap())
        // Turning Fluid off is expected to shrink the overlay to zero size.
        assertEquals(listOf(0, 0), listOf(overlay.width, overlay.height))
        // The next start finds the flag off, so onStartCommand removes the view and the service
        // stops itself.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        assertTrue(windows.views.isEmpty() && shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun tileWithoutPermissionsOrServiceLeavesFluidOff() {
        setUp(AppOpsManager.MODE_ERRORED)
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        // Only overlay and phone-state access are held and write-settings is denied, so the tap
        // fails and a toast explains why.
        assertEquals(STATE_INACTIVE, tap())
        assertEquals(app.getString(R.string.fail_to_enable_permissions_missing), ShadowToast.getTextOfLatestToast())
        setUp(AppOpsManager.MODE_ALLOWED)
        assertEquals(STATE_ACTIVE, tap())

        // This tap turns Fluid off; with the service then missing from the list, the next tap
        // can't enable it and the stored flag stays false.
        tap()
        setUp(AppOpsManager.MODE_ALLOWED, "")
        assertEquals(STATE_INACTIVE, tap())
        assertFalse(ServiceSettings(app).isEnabled)
    }
}
