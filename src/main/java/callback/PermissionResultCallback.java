package callback;

/** Told whether every permission (and setting) asked about is granted. */
public interface PermissionResultCallback {
    void onResult(boolean isGranted);
}
