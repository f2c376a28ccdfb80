/*
 * Thin static wrappers over platform calls. Two permission checks return the platform's granted or
 * denied code, and a permission request is routed through a settings fragment. The rest are a
 * track-description setter and several icon factories, each bound to its own fixed drawable
 * resource id.
 */
package app.livesession;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.media.tv.TvTrackInfo;

import settings.AdvancedSettingsFragment;

/**
 * Static helper methods for permission calls, icons and track info.
 */
public abstract class PermissionUtils {

    public static int checkOverlayPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    public static int checkMediaLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    public static Icon createResourceIcon(Context context) {
        return Icon.createWithResource(context, 2131231632);
    }

    public static void setTrackDescription(final TvTrackInfo.Builder builder, final String description) {
        // Changes the given builder in place and returns nothing, so the caller keeps using its
        // own builder.
        builder.setDescription(description);
    }
    
    public static void requestPermissions(AdvancedSettingsFragment fragment, String[] permissions) {
        // Always passes request code 0, so results for different permission sets cannot be told
        // apart by code.
        fragment.requestPermissions(permissions, 0);
    }

    public static Icon createFirstIcon(Context context) {
        return Icon.createWithResource(context, 2131231605);
    }

    public static Icon createSecondIcon(Context context) {
        return Icon.createWithResource(context, 2131231322);
    }

    public static Icon createThirdIcon(Context context) {
        return Icon.createWithResource(context, 2131231386);
    }

    public static Icon createFourthIcon(Context context) {
       return Icon.createWithResource(context, 2131231389);
    }
}
