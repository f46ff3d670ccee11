/*
 * Asks for runtime permissions for the launcher and reads the answer. requestPermissions always
 * asks for storage and phone state, plus any extras such as the location that
 * requestAllPermissions adds, all under one REQUEST_CODE. The launcher passes the system's answer
 * to handleResult, which reduces it to one TPermissionType: go on loading, show the dialog to ask
 * again, or send the user to the settings page. hasRequiredPermissions checks the same two
 * required permissions directly.
 */
package vip.qufenqian.crayfish.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Asks for the permissions that loading needs (storage and phone state) and reads the answer. */
public class PermissionManager {
    public static final int REQUEST_CODE = 10086;

    /**
     * Each constant holds the Manifest permission string that the system APIs take.
     */
    public enum TPermission {
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

        private final String value;

        TPermission(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    /**
     * The ONLY_ values name the single required permission still denied; DENIED_TO_SETTING means
     * the system will not show its dialog for a permission again.
     */
    public enum TPermissionType {
        GRANTED, DENIED, ONLY_STORAGE_DENIED, ONLY_POHONE_STATE_DENIED, DENIED_TO_SETTING
    }

    public static boolean hasRequiredPermissions(Context context) {
        // Location is not required: holding storage and phone state is enough.
        return isGranted(context, TPermission.STORAGE) && isGranted(context, TPermission.PHONE_STATE);
    }

    /** Asks for the required permissions and the extra ones (may be null), even when all are held. */
    public static void requestPermissions(PermissionTarget target, String[] extra) {
        // Wrapped in a new ArrayList because the list from Arrays.asList has a fixed size and
        // addAll on it would throw.
        List<String> permissions = new ArrayList<>(Arrays.asList(TPermission.STORAGE.stringValue(), TPermission.PHONE_STATE.stringValue()));
        if (extra != null) {
            permissions.addAll(Arrays.asList(extra));
        }
        // The system answers later, in the activity's onRequestPermissionsResult, with this same
        // code.
        ActivityCompat.requestPermissions(target.activity, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    public static void requestAllPermissions(PermissionTarget target) {
        requestPermissions(target, new String[]{TPermission.LOCATION.stringValue()});
    }

    /**
     * A denied permission that the system will not ask for again gives DENIED_TO_SETTING; else the
     * denied storage and phone state permissions give their state, and anything else GRANTED.
     */
    public static TPermissionType handleResult(PermissionTarget target, int requestCode, String[] permissions, int[] grantResults) {
        // Example with storage, phone and location answered -1, 0, -1 and the rationale still
        // allowed: storage sets storageDenied, phone is skipped as granted, location sets neither
        // flag, so the result is ONLY_STORAGE_DENIED.
        boolean storageDenied = false, phoneStateDenied = false;
        // grantResults must be at least as long as permissions, because each index pairs a
        // permission with its result.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // The first denied permission of any kind, location included, that the system will not
            // ask for again ends the loop at once, whatever the remaining entries hold.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(target.activity, permissions[i])) {
                return TPermissionType.DENIED_TO_SETTING;
            }
            // The compound OR keeps a flag set once any entry matched, so order and duplicates do
            // not change the outcome.
            storageDenied |= TPermission.STORAGE.stringValue().equals(permissions[i]);
            phoneStateDenied |= TPermission.PHONE_STATE.stringValue().equals(permissions[i]);
        }
        if (storageDenied && phoneStateDenied) {
            return TPermissionType.DENIED;
        } else if (storageDenied) {
            return TPermissionType.ONLY_STORAGE_DENIED;
        } else if (phoneStateDenied) {
            return TPermissionType.ONLY_POHONE_STATE_DENIED;
        }
        // Also the result for empty arrays, or when only extra permissions were denied.
        return TPermissionType.GRANTED;
    }

    private static boolean isGranted(Context context, TPermission permission) {
        return ContextCompat.checkSelfPermission(context, permission.stringValue()) == PackageManager.PERMISSION_GRANTED;
    }
}
