package com.fb.fluid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.fb.fluid.a.Permissions;
import com.fb.fluid.a.ServiceSettings;

@TargetApi(24)
@SuppressLint("Override")
public final class QuickSettingsService extends TileService {
    @Override
    public void onStartListening() {
    }

    @Override
    public void onStopListening() {
    }

    @Override
    public void onTileAdded() {
    }

    @Override
    public void onTileRemoved() {
    }

    @Override
    public void onClick() {
      //primary goal is to get settings and check they are all on
      ServiceSettings settings = new ServiceSettings(this.getBaseContext());
      boolean allOn = Permissions.hasBasePermission(this) && Permissions.hasExtraPermission(this);
      boolean start = false;
      if(Permissions.isServiceEnabled(this.getBaseContext()) && !settings.isEnabled()){
         if(allOn){
            settings.setEnabled(true);
            this.startService(new Intent(this.getBaseContext(), MainAccessibilityService.class));
            start = true;
         }else{
            // Fallback when the extra permission is missing: the secondary and tertiary
            // permissions together with the base one are enough.
            if(Permissions.hasBasePermission(this) && Permissions.hasSecondaryPermission(this)
                    && Permissions.hasTertiaryPermission(this)){
               settings.setEnabled(true);
               this.startService(new Intent(this.getBaseContext(), MainAccessibilityService.class));
               start = true;
            }else{
               //permissions are missing, tell the user
               Permissions.showToast(this, R.string.fail_to_enable_permissions_missing);
               // A zero-sized overlay is shown both here and when stopping.
               Overlay.Companion.show(0, 0, 0, 0);
            }
         }
      }else{
         // Reached when the accessibility service is off or the setting is already on, so a tap
         // turns Fluid off even if the service is not enabled.
         settings.setEnabled(false);
         // The same service intent is sent for both start and stop; the service is expected to
         // read the enabled flag to decide what to do.
         this.startService(new Intent(this.getBaseContext(), MainAccessibilityService.class));
         Overlay.Companion.show(0, 0, 0, 0);
      }

      Tile qsTile = this.getQsTile();
      qsTile.setIcon(Icon.createWithResource(this.getBaseContext(), R.drawable.ic_action));
      qsTile.setLabel(this.getString(R.string.tile_toggle_fluid));
      qsTile.setContentDescription(this.getString(R.string.tile_toggle_fluid));
      int state;
      // The tile shows active only when this tap started the service; every other path leaves it
      // inactive.
      if(start){
         state = Tile.STATE_ACTIVE;
      }else{
         state = Tile.STATE_INACTIVE;
      }
      qsTile.setState(state);
      // Without this call, the changes above are not pushed to the tile.
      qsTile.updateTile();
   }
}
