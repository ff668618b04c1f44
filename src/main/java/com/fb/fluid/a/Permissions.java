/*
 * Static checks run before Fluid is turned on: whether its accessibility service is enabled and
 * which special permissions the app holds, plus a short toast helper.
 */
package com.fb.fluid.a;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import com.fb.fluid.MainAccessibilityService;

public final class Permissions {
    public static boolean isServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is null when no service is enabled; otherwise the flattened package/class
        // name is searched for as a substring of the stored list.
        return services != null && services.contains(new ComponentName(context, MainAccessibilityService.class).flattenToString());
    }

    public static boolean hasBasePermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasExtraPermission(Context context) {
        // A plain runtime permission check; writing system settings is a separate grant, checked
        // by hasSecondaryPermission.
        return context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSecondaryPermission(Context context) {
        return Settings.System.canWrite(context);
    }

    public static boolean hasTertiaryPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
