package urifilter;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens the files behind scan-target URIs for the native scanner: prepare opens the file of a
 * file:// URI and hands its descriptor to the callback (STATE_DETACH_FD); getSize gives its
 * length. start and stop bracket a scan; after stop, prepare refuses.
 */
public class ScanHandler {

    public static final int STATE_DETACH_FD = 1;

    private volatile boolean running = true;

    public ScanHandler() {
    }

    public static ScanHandler create() {
        return new ScanHandler();
    }

    /** 0 when the descriptor was handed over, -1 when the URI cannot be opened, -3 after stop. */
    public int prepare(@NonNull Uri uri, @NonNull StateCallback listener) {
        if (!running) {
            return -3;
        }
        File file = toFile(uri);
        if (file == null) {
            return -1;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return listener.onState(STATE_DETACH_FD, new int[]{pfd.detachFd()});
        } catch (FileNotFoundException e) {
            return -1;
        }
    }

    /** The file's length, or -1 when it cannot be found. */
    public long getSize(Uri uri) {
        File file = toFile(uri);
        return file == null || !file.exists() ? -1 : file.length();
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    private static File toFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        return null;
    }
}
