package storage;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * The storage-access-framework URIs of the primary volume and its Download folder, which the
 * user may grant to the app for scanning.
 */
public class StorageUriHelper {

    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static StorageUriHelper instance;

    private StorageUriHelper() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new StorageUriHelper();
        }
    }

    public static synchronized StorageUriHelper getInstance() {
        return instance;
    }

    /** The tree URI of the Download folder, or null before init. */
    public static Uri getDownloadUri() {
        return getInstance() == null ? null : DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Download");
    }

    /** The tree URI of the primary volume, or null before init. */
    public static Uri getPrimaryUri() {
        return getInstance() == null ? null : DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:");
    }

    /** The Download folder as a document inside the primary-volume tree. */
    public static Uri getDownloadChildUri(Context context) {
        Uri primary = getPrimaryUri();
        return primary == null ? null : DocumentsContract.buildDocumentUriUsingTree(primary, "primary:Download");
    }

    /** Drops the helper; init makes a new one. */
    public void clear() {
        synchronized (StorageUriHelper.class) {
            instance = null;
        }
    }
}
