package com.telsarix.v3esandroid.patchmgr.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.patchmgr.PatchFileUtils;
import com.telsarix.v3esandroid.patchmgr.listener.PatchFileDnListener;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app patch from the stored "patch_url" into PatchFileUtils.getFilePath(version of
 * "patch_version"), telling the listener the percentage on the main thread. Result 0 is a
 * complete file, -1 a failed download, 1 a stopped one.
 */
public class PatchFileDnAsynctask extends AsyncTask<Void, Integer, Integer> {
    private final Context context;
    private final PatchFileDnListener listener;
    private final String patchVersion;
    private volatile boolean stopped = false;

    public PatchFileDnAsynctask(Context context, PatchFileDnListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.patchVersion = String.valueOf(new SettingsStore(context).getInt("patch_version", 0));
    }

    public void stopDownload() {
        stopped = true;
        cancel(true);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String url = new SettingsStore(context).getString("patch_url", "");
        File file = new File(PatchFileUtils.getFilePath(context, patchVersion));
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (stopped) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }
            if (stopped) {
                file.delete();
                return 1;
            }
            return (total <= 0 || done == total) ? 0 : -1;
        } catch (Exception e) {
            file.delete();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onPatchFileDnProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.onPatchFileDnCompleted(result, patchVersion);
    }

    /** A stopped download ends here instead of in onPostExecute. */
    @Override
    protected void onCancelled(Integer result) {
        listener.onPatchFileDnCompleted(1, patchVersion);
    }
}
