package callback;

import com.telsarix.v3esandroid.permission.PermissionResult;

/** Receives the outcome of a permission request: which permissions are still missing. */
public interface PermissionCallback {
    void onResult(PermissionResult permissionResult);
}
