/*
 * Keeps per-target ATSC policies, their HTTP ETags and per-device policy records both in memory
 * and under a policy directory in app storage, and refreshes them from the address that
 * MmsvManager supplies. The constructor runs once through initialize and loads what earlier runs
 * saved, in this order: policies, ETags, device policies. fetchPolicy is the core refresh path. It
 * resolves a device record, makes a conditional HTTPS download into a .tmp file, verifies and
 * decrypts that file with readPolicyFile, stores the parsed policy and renames the file into
 * place; on any error it falls back to the cached or default policy. requestPolicy hands this work
 * to PolicyTask asynchronously, while prefetchInAppPolicy and getInAppPolicy run it for the app's
 * own package as a single pending future.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import com.telsarix.enginesdk.Decryptor;

import com.telsarix.enginesdk.atsc.ATSCPolicy;
import com.telsarix.enginesdk.atsc.PolicyCallback;

public class PolicyCache {
    static final String TAG = "b";

    /**
     * Serves as the connect and read timeout for both downloads and as the wait limit in
     * getInAppPolicy.
     */
    private static final int TIMEOUT_MS = 2000; // 2 sec

    private static final String POLICY_DIR_NAME = "policy";
    private static final String DEVICE_DIR_NAME = "device";
    private static final String ETAG_DIR_NAME = "etag";

    /**
     * Validity window of a device policy record, counted from its registrationDate in
     * validateDevicePolicy.
     */
    public static final int MAX_AGE_MINUTES = 60;               // 1 hour

    /**
     * initialize sets this once under double-checked locking, which is why it is volatile; reset
     * sets it back to null so the next initialize rebuilds the cache from disk.
     */
    private static volatile PolicyCache instance;

    private final String packageName;

    /**
     * Layout on disk: policyDir holds <target>.json and the transient <target>.json.tmp, device
     * holds <target>_<device key>.json, and etag holds <target>.etag.
     */
    private final String policyDir;
    private final String devicePolicyDir;
    private final String etagDir;
    private final String packagePolicyDir;

    private final byte[] cipherKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private final byte[] cipherIv = new byte[] { 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Holds the CountDownHolder of the latest PolicyTask for each raw target string; PolicyTask
     * reads and replaces entries under this map's lock so requests for one target run one after
     * another.
     */
    final Map<String, CountDownHolder> latchMap;

    /**
     * Future created by prefetchInAppPolicy; it stays non-null only until the next getInAppPolicy,
     * and both methods are guarded by this object's monitor.
     */
    private FutureTask<ATSCPolicy> pendingPolicyTask = null;

    /**
     * putPolicy stores keys exactly as passed, while getCachedPolicy looks up a normalised form of
     * its argument (see getCachedPolicy).
     */
    private final HashMap<String, ATSCPolicy> policyMap = new HashMap<>();
    /**
     * Maps <target>_<device key> to the JSON text of a still-valid device record; it is filled
     * from disk at startup and serves as the fallback when the device download yields nothing.
     */
    private final HashMap<String, String> deviceIdMap = new HashMap<>();
    private final HashMap<String, String> eTagMap = new HashMap<>();

    private final SDKVerify verifier = new SDKVerify();
    private final Decryptor decryptor = new Decryptor();

    private PolicyCache(@NonNull Context context) throws IOException {
        this.packageName = context.getPackageName();
        this.policyDir = EngineBase.getFilesRoot(context) + POLICY_DIR_NAME;
        this.devicePolicyDir = this.policyDir + File.separator + DEVICE_DIR_NAME;
        this.etagDir = this.policyDir + File.separator + ETAG_DIR_NAME;
        this.packagePolicyDir = this.policyDir + File.separator + this.packageName;

        this.latchMap = new HashMap<>();

        // The order matters: listPolicyFiles creates a missing directory with single-level mkdir,
        // so loadPolicies must create policyDir before the device and etag subdirectories can be
        // created beneath it.
        loadPolicies();
        loadETags();
        loadDevicePolicies();
    }

    private void putETag(@NonNull String target, @NonNull String eTag) {
        synchronized(this.eTagMap) {
            this.eTagMap.put(target, eTag);
            SDKLogger.log(TAG, "put to eTagMap target(" + target + "), eTag value(" + eTag + ")");
        }
    }

    private void putPolicy(@NonNull String target, @NonNull ATSCPolicy policy) {
        synchronized (this.policyMap) {
            this.policyMap.put(target, policy);
            SDKLogger.log(TAG, "put to policyMap target(" + target + "), categoryFlag(" + policy.getCategoryFlag() + ")");
        }
    }

    /**
     * Reads exactly the byte count reported by verifier.getContentLength, not the file length, in
     * a single read, then decrypts those bytes with the cipherIv and cipherKey fields. A
     * non-positive count or a short read throws, and the stream is closed in finally in every
     * case.
     */
    private byte[] readPolicyFile(@NonNull String path) throws InvalidParameterException, IOException {
        FileInputStream fis = null;

        // Any path containing "../" is rejected before the file is touched; listPolicyFiles,
        // downloadPolicy and fetchPolicy apply the same check to their paths.
        if(path.contains("../")) {
            throw new InvalidParameterException("Invalid policy path : " + path);
        }

        byte[] rawContent = null;
        try {
            int contentSize = this.verifier.getContentLength(path);
            if (contentSize <= 0) {
                throw new InvalidParameterException("content size is smaller than zero.");
            }

            rawContent = new byte[contentSize];
            fis = new FileInputStream(path);
            if (fis.read(rawContent, 0, contentSize) != contentSize) {
                throw new IOException("bytes read size is different from content size");
            }

            byte[] bytes = this.decryptor.decrypt(rawContent, contentSize, this.cipherIv, this.cipherKey);
            return bytes;
        } finally {
            FileUtils.closeQuietly(fis);
        }
    }

    /**
     * Downloads <server><target>_<device key>.json straight into the device directory and returns
     * the local path when FileUtils.download gives 0. Status -18 or any exception yields null, and
     * no If-None-Match header is sent. A null server address ends up here too, because
     * String.format turns it into a URL starting with "null" that new URL rejects.
     */
    private String downloadDevicePolicy(@NonNull String target, String deviceIdentification) {
        HttpsURLConnection connection = null;
        try {
            String serverAddress = getServerAddress();
            String url = String.format("%s%s_%s.json", serverAddress, target, deviceIdentification);
            URL urlObject = new URL(url);
            connection = (HttpsURLConnection)urlObject.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            String localFilePath = String.format("%s/%s_%s.json", this.devicePolicyDir, target, deviceIdentification);

            int retval = FileUtils.download(connection, localFilePath);
            if (retval == 0) {
                return localFilePath;
            }

            if (retval == -18) {
                return null;
            }

            throw new IOException("fail to download device policy to " + localFilePath);
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get atsc address, " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private int downloadPolicy(String target, String outputFilePath) throws IOException {
        HttpsURLConnection connection = null;
        FileOutputStream fos = null;
        try {
            String url = buildPolicyUrl(target);
            if (url == null) {
                throw new MalformedURLException("fail to get atsc policy url");
            }

            URL urlObject = new URL(url);
            connection = (HttpsURLConnection) urlObject.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            // If-None-Match is sent only when a policy for the target is already cached, so a 304
            // is only requested when there is a cached policy to return.
            ATSCPolicy policy = getCachedPolicy(target);
            if (policy != null) {
                String eTag = getETag(target);
                if (eTag != null) {
                    SDKLogger.log(TAG, "Current etag for target : " + target + ", eTag : " + eTag);
                    connection.setRequestProperty("If-None-Match", eTag);
                }
            }
            int responseCode = connection.getResponseCode();

            SDKLogger.log(TAG, "connection result for " + target + " : " + responseCode);

            // the cached policy is still current
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return 4;
            }

            // Any non-zero download status is returned unchanged; fetchPolicy treats every status
            // other than 0 and 4 as unsupported.
            int retval = FileUtils.download(connection, outputFilePath);
            if(retval != 0) {
                return retval;
            }

            String eTagInHeader = connection.getHeaderField("ETag");
            if (eTagInHeader == null) {
                return retval;
            }

            // The tag is recorded only after a successful download with an ETag header, first in
            // memory and then in a file that replaces any older one.
            putETag(target, eTagInHeader);

            // For example, target "app" gives <policyDir>/etag/app.etag; getBytes uses the
            // platform default charset, which matches how loadETags decodes the bytes with new
            // String.
            String localEtagFilePath = this.etagDir + File.separator + target + ".etag";

            if(localEtagFilePath.contains("../")) {
                throw new InvalidParameterException("Invalid local ETag path: " + localEtagFilePath);
            }

            File eTagFile = new File(localEtagFilePath);
            if (eTagFile.exists()) {
                eTagFile.delete();
            }
            eTagFile.createNewFile();
            fos = new FileOutputStream(eTagFile);
            fos.write(eTagInHeader.getBytes());

            return retval;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            FileUtils.closeQuietly(fos);
        }
    }

    /**
     * Throws if MmsvManager was never initialized. Returns null when no ATSC address is
     * configured; the callers then concatenate that null into a URL, new URL throws
     * MalformedURLException, and their catch paths handle it.
     */
    private String getServerAddress() {
        MmsvManager mmsv = MmsvManager.getInstance();

        if (mmsv == null) {
            throw new IllegalStateException(MmsvManager.class.getSimpleName() + " is not initialized");
        }

        if (mmsv.getAtscPolicyAddress() == null) {
            SDKLogger.log(TAG, "fail to get atsc address");
            return null;
        }

        return mmsv.getAtscPolicyAddress();
    }

    /**
     * Hashes the Android ID, minus its first two characters, with FileHasher.md5Bytes and uses the
     * result as the device key. For target "app" and key D it downloads app_D.json; if that yields
     * nothing, it returns the deviceIdMap entry "app_D", which may be null. Any exception,
     * including an ID shorter than two characters, gives null.
     */
    private String resolveDeviceIdentification(String target) {
        String serialId = null;
        String deviceId = null;

        try {
            serialId = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);

            if (serialId == null) {
                return null;
            }

            byte[] serialIdBytes = serialId.substring(2).getBytes();

            String serialIdMd5 = FileHasher.md5Bytes(serialIdBytes);

            String devicePolicyPath = downloadDevicePolicy(target, serialIdMd5);
            if (devicePolicyPath == null) {
                String keyName = target + "_" + serialIdMd5;
                deviceId = this.deviceIdMap.get(keyName);
                return deviceId;
            }

            // A downloaded file that fails verification is ignored here but left on disk;
            // loadDevicePolicies deletes such files on the next start.
            if (this.verifier.verify(new String[]{ devicePolicyPath }) == false) {
                return null;
            }

            byte [] bytes = readPolicyFile(devicePolicyPath);

            JSONObject json = new JSONObject(new String(bytes));

            deviceId = validateDevicePolicy(json);
        } catch (Exception e) {
            return null;
        }
        return deviceId;
    }

    /**
     * Returns the whole record as JSON text, not only the identification. That requires all four
     * keys to be present, identification, remotePackageName and registrationDate to be non-empty,
     * and registrationDate to fall within the last MAX_AGE_MINUTES. The date is parsed as
     * yyyy-MM-dd HH:mm:ss in the default locale and time zone.
     */
    private String validateDevicePolicy(JSONObject json) {
        try {
            String identification = ((String) json.get("identification")).trim();
            // The (int) cast unboxes an Integer, so a missing key or a value of another numeric
            // type throws and the method returns null.
            int type = (int) json.get("type");
            JSONArray packageNames = (JSONArray) json.get("remotePackageName");
            String regDate = ((String) json.get("registrationDate")).trim();

            if (identification.length() == 0 || packageNames.length() == 0 || regDate.length() == 0) {
                return null;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(regDate);
            if(date == null) {
                return null;
            }
            long dateTime = date.getTime();
            // Example: registered at 10:00 means valid until 11:00. At 10:30 timeLeft is 30
            // minutes and the record is accepted; at 11:01 timeLeft is negative and it is
            // rejected.
            long validityPeriod = dateTime + (MAX_AGE_MINUTES * 60 * 1000);
            long timeLeft = validityPeriod - System.currentTimeMillis();
            if (timeLeft < 0) {
                return null;
            }

            // More than 60 whole minutes left means the registration date lies at least a minute
            // in the future. Registered 11:01 with now at 11:00 gives 61 minutes and is rejected;
            // registered 11:00:30 gives 60 after integer division and is accepted.
            if (timeLeft / (60 * 1000) > MAX_AGE_MINUTES) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return json.toString();
    }

    private String getETag(@NonNull String target) {
        if(target == null) {
            throw new IllegalArgumentException("target string null");
        }
        synchronized (this.eTagMap) {
            // Uses the same normalisation as getCachedPolicy.
            final String targetKey = target.replaceFirst(":\\d+", "").replace("/","_");
            return this.eTagMap.get(targetKey);
        }
    }

    public static PolicyCache getInstance() {
        return instance;
    }

    /**
     * Returns null both when the directory had to be created and when it holds no file whose name
     * ends in suffix. A failed mkdir, for example because the parent is missing, throws. Matching
     * is by suffix only, so "app.json.tmp" is not listed for ".json".
     */
    private File[] listPolicyFiles(String policyDir, final String suffix) throws IOException {
        File policyDirectory = null;

        if(policyDir.contains("../")) {
            throw new InvalidParameterException("Invalid policy directory path");
        }

        policyDirectory = new File(policyDir);
        if (!policyDirectory.exists()) {
            if (!policyDirectory.mkdir()) {
                throw new IOException("cannot make dir " + this.policyDir);
            }
            return null;
        }

        File[] files = policyDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name != null) {
                    return name.endsWith(suffix);
                }
                return false;
            }
        });

        if (files == null || files.length == 0) {
            return null;
        }
        return files;
    }

    /**
     * Returns the new policy on download status 0, the cached policy on status 4, null on any
     * other status, and the cached or default policy when anything throws; PolicyTask turns the
     * null into rc -18.
     */
    final ATSCPolicy fetchPolicy(@NonNull String target) {
        String tempFilePath = null;
        try {
            // Resolved before the download so that the cached policy and a freshly parsed one
            // carry the same device info; it may be null.
            String deviceIdentification = resolveDeviceIdentification(target);
            tempFilePath = this.policyDir + File.separator + target + ".json.tmp";
            int result = downloadPolicy(target, tempFilePath);
            SDKLogger.log(TAG, "downloadPolicy result for " + target + " : " + result);
            if (result == 4) {
                SDKLogger.log(TAG, "etag cache hit, terminate downloading policy file");

                ATSCPolicy cachedPolicy = getCachedPolicy(target);
                cachedPolicy.setRcDeviceInfo(deviceIdentification);
                return cachedPolicy;

            } else if (result == 0) {
                if(this.verifier.verify(new String[]{ tempFilePath }) == false) {
                    throw new SDKVerify.IntegrityException("fail to verify " + tempFilePath);
                }

                byte[] bytes = readPolicyFile(tempFilePath);

                JSONObject jsonObject = new JSONObject(new String(bytes));
                ATSCPolicy policy = ATSCPolicy.fromJson(target, jsonObject);

                policy.setRcDeviceInfo(deviceIdentification);

                // The policy goes into memory before the rename, so if the rename fails,
                // getPolicyOrDefault in the catch path already returns this new policy.
                putPolicy(target, policy);
                // Strips ".tmp", so <policyDir>/app.json.tmp becomes <policyDir>/app.json; the old
                // file is deleted first so that the rename target is free.
                String policyFilePath = tempFilePath.substring(0, tempFilePath.length() - 4);

                if(policyFilePath.contains("../")) {
                    throw new InvalidParameterException("Invalid local policy path: " + policyFilePath);
                }

                File policyFile = new File(policyFilePath);
                policyFile.delete();
                File tempFile = new File(tempFilePath);
                if (tempFile.renameTo(policyFile) == false) {
                    throw new IOException("fail to rename to policy file " + tempFilePath);
                }

                SDKLogger.log(TAG, "succeed to download latest atsc policy");
                return policy;
            } else {
                SDKLogger.log(TAG, target + " not supported");
                return null;
            }
        } catch (Exception e) {
            // The partial temp file is removed, and getPolicyOrDefault supplies the previous
            // policy if there is one.
            if (tempFilePath != null) {
                new File(tempFilePath).delete();
            }
            SDKLogger.log(TAG, e.getMessage() + ", use previous policy or default policy");
            return getPolicyOrDefault(target);
        }
    }

    /**
     * Later calls keep the first instance even when given another Context; an IOException during
     * loading leaves instance null, so a later call tries again.
     */
    static void initialize(@NonNull Context context) throws IOException {
        if (instance == null) {
            synchronized (PolicyCache.class) {
                if (instance == null) {
                    instance = new PolicyCache(context);
                }
            }
        }
    }

    /**
     * Unlike loadPolicies, this deletes any file that fails verification, parsing or the age
     * check, so expired device records do not survive a restart.
     */
    private void loadDevicePolicies() throws IOException {
        File[] policyFiles = listPolicyFiles(this.devicePolicyDir, ".json");

        if (policyFiles == null) {
            SDKLogger.log(TAG, "no device policy file to parse");
            return;
        }

        for (File file : policyFiles) {
            String filePath = file.getAbsolutePath();
            String fileName = file.getName();
            // Drops ".json", so app_D.json becomes key "app_D", the same form
            // resolveDeviceIdentification looks up.
            String filter = fileName.substring(0, fileName.length() - 5);

            if (this.verifier.verify(new String[]{ filePath }) == false) {
                SDKLogger.log(TAG, "fail to verify file integrity: " + filePath);
                file.delete();
                continue;
            }
            try {
                byte[] bytes = readPolicyFile(filePath);

                JSONObject json = new JSONObject(new String(bytes));

                String deviceIdentification = validateDevicePolicy(json);
                if (deviceIdentification == null) {
                    file.delete();
                    continue;
                }

                this.deviceIdMap.put(filter, deviceIdentification);
            } catch (Exception e) {
                SDKLogger.log(TAG, "fail to parse atsc device json file : " + filePath);
                file.delete();
            }
        }
    }

    /**
     * An empty .etag file is deleted and skipped; read errors only delete that file.
     */
    private void loadETags() throws IOException {
        File[] etagFiles = listPolicyFiles(this.etagDir, ".etag");

        if (etagFiles == null) {
            SDKLogger.log(TAG, "no ETag file to parse");
            return;
        }

        for (File file : etagFiles) {
            String fileName = file.getName();
            // Drops ".etag", so app.etag gives target "app".
            String target = fileName.substring(0, fileName.length() - 5);
            FileInputStream is = null;
            int size = (int) file.length();

            if (size <= 0) {
                SDKLogger.log(TAG, "ETag file size less than 0 : " + fileName);
                file.delete();
                continue;
            }

            byte[] bytes = new byte[size];

            try {
                is = new FileInputStream(file);
                // The whole file must arrive in one read; a shorter read deletes the file like any
                // other read error.
                if (is.read(bytes, 0, size) != size) {
                    throw new IOException("bytes read size is different from content size");
                }

                putETag(target, new String(bytes));
            } catch (Exception e) {
                SDKLogger.log(TAG, "fail to read ETag file : " + fileName);
                file.delete();
            } finally {
                FileUtils.closeQuietly(is);
            }
        }
    }

    /**
     * Unverified files are skipped but kept, and parse failures are only logged, whereas the
     * device and ETag loaders delete bad files.
     */
    private synchronized void loadPolicies() throws IOException {
        File[] policyFiles = listPolicyFiles(this.policyDir, ".json");

        if (policyFiles == null) {
            SDKLogger.log(TAG, "no device policy file to parse");
            return;
        }

        for (File file : policyFiles) {
            ATSCPolicy policy = null;
            String filePath = file.getAbsolutePath();
            if (this.verifier.verify(new String[]{filePath}) == false) {
                continue;
            }

            try {
                byte[] bytes = readPolicyFile(filePath);

                JSONObject jsonObject = new JSONObject(new String(bytes));

                String fileName = file.getName();
                // Drops ".json", so app.json gives target "app".
                String target = fileName.substring(0, fileName.length() - 5);
                policy = ATSCPolicy.fromJson(target, jsonObject);
                putPolicy(target, policy);
            } catch (Exception e) {
                SDKLogger.log(TAG, "fail to parse atsc json file : " + filePath);
            }
        }
    }

    @Nullable
    private String buildPolicyUrl(@NonNull String target) {
        // Address A and target "app" give "Aapp.json"; no separator is inserted, so any separator
        // has to come from the configured address.
        return getServerAddress() + target + ".json";
    }

    @NonNull
    final ATSCPolicy getPolicyOrDefault(@NonNull String target) {
        ATSCPolicy policy = getCachedPolicy(target);
        if (policy == null) {
            return ATSCPolicy.createDefault(target);
        }
        else {
            return policy;
        }
    }

    /**
     * Clears all four in-memory maps and drops the singleton. Files on disk and any
     * pendingPolicyTask are left as they are, so a later initialize reloads everything from disk.
     */
    synchronized void reset() {
        synchronized (this.policyMap) {
            this.policyMap.clear();
        }
        this.latchMap.clear();

        synchronized (this.eTagMap) {
            this.eTagMap.clear();
        }

        this.deviceIdMap.clear();

        PolicyCache.instance = null;
    }

    public ATSCPolicy getCachedPolicy(@NonNull String target) {
        if(target == null) {
            throw new IllegalArgumentException("target string null");
        }
        synchronized (this.policyMap) {
            // Removes the first colon followed by digits, then turns slashes into underscores:
            // "host:8080/app" becomes "host/app" and then "host_app".
            final String targetKey = target.replaceFirst(":\\d+", "").replace("/","_");
            return this.policyMap.get(targetKey);
        }
    }

    /**
     * Gives PolicyTask both the raw and the normalised target, and RequestRunner runs it
     * asynchronously. The return value is whatever runAsync returns, and the callback receives the
     * policy later.
     */
    public synchronized int requestPolicy(@NonNull String target, @NonNull PolicyCallback callback, CommandHistory commandHistory, boolean isInApp) {
        final String targetKey = target.replaceFirst(":\\d+", "").replace("/", "_");
        if(callback == null) {
            throw new IllegalArgumentException("Invalid argument : callback is null");
        }


        RequestRunner.Callback task = new PolicyTask(this, isInApp, commandHistory, target, targetKey, callback);
        RequestRunner runner = new RequestRunner();
        int ret = runner.runAsync(null, task, null);
        return ret;

    }

    /**
     * The method holds this object's monitor for up to TIMEOUT_MS while it waits, so requestPolicy
     * and the other synchronized methods wait too. The finally clears the future, so each
     * prefetched result is handed out once, and a fetch that timed out keeps running unobserved.
     */
    public synchronized ATSCPolicy getInAppPolicy() {
        SDKLogger.log(TAG, "start get policy file for inapp");

        if(this.pendingPolicyTask == null) {
            return getPolicyOrDefault(this.packageName);
        }

        try {
            return this.pendingPolicyTask.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            SDKLogger.log(TAG, "fail to policy task. return existing policy or default policy: " + e.toString());
            return getPolicyOrDefault(this.packageName);
        } finally{
            this.pendingPolicyTask = null;
        }
    }

    /**
     * Does nothing while an earlier prefetch is still unclaimed.
     */
    public synchronized void prefetchInAppPolicy() {
        SDKLogger.log(TAG, "start download policy file for inapp");

        if(this.pendingPolicyTask != null) {
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The FutureTask cast holds because the executor's submit wraps the callable in a
        // FutureTask; shutdown lets this single task finish and then ends its thread.
        this.pendingPolicyTask = (FutureTask<ATSCPolicy>) executor.submit(new Callable<ATSCPolicy>() {
            @Override
            public ATSCPolicy call() {
                return fetchPolicy(PolicyCache.this.packageName);
            }
        });
        executor.shutdown();
    }
}
