/*
 * Decides whether the TDS feature is on for this app and what share of devices get it, from a
 * verified tds.ini. init builds the single instance: it refreshes tds.ini and the certificate from
 * assets when the asset timestamp is newer, verifies both files, and reads the ini section named
 * after the package into activated and ratio. updateAvailability turns ratio into the available
 * flag, and refresh repeats the load and that decision. release clears the state and drops the
 * instance so init can build it again.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

class TdsManager {
    private static final String TAG = "TDSManager";

    private static final String ACTIVATION_KEY = "activation";
    private static final String RATIO_KEY = "ratio";
    private static final int ACTIVATED_VALUE = 1;
    private static final boolean ENABLED_DEFAULT = true;
    /**
     * ratio is in thousandths: 0 means never available, 1000 means always, and values between
     * select roughly that many devices out of 1000.
     */
    private static final int MAX_RATIO = 1000;

    private static final String TDS_INI_NAME = "tds.ini";
    private static final String TDS_CERT_NAME = "tdscer";
    private static final String ASSET_CERT_PATH = "telsarix/engine/tdscer";
    private static final String ASSET_INI_PATH = "telsarix/engine/tds.ini";

    /**
     * Set in init before the constructor runs, because loadIniConfig looks up the ini section by
     * this name.
     */
    private static String packageName = null;

    private int ratio = 0;
    private String iniPath;
    private String certPath;
    private boolean activated = false;
    private boolean available = false;

    private IniParser iniParser = new IniParser();
    private SDKVerify verifier = new SDKVerify();

    /**
     * volatile so the double-checked locking in init publishes a fully built instance.
     */
    private static volatile TdsManager instance = null;

    /**
     * Order matters: paths first, then the asset copy, then the load, which reads the copied
     * files. On any failure state is reset and the error rethrown, so init leaves instance null.
     */
    private TdsManager(Context context) throws SDKVerify.IntegrityException, IOException {
        try {
            iniPath = EngineBase.getFilesRoot(context) + TDS_INI_NAME;
            certPath = EngineBase.getFilesRoot(context) + TDS_CERT_NAME;

            copyAssetsIfNewer(context);

            loadIniConfig();
        } catch (Throwable t) {
            SDKLogger.infoLog(TAG, "tds.ini error, " + t.toString());
            reset();
            throw t;
        }
    }

    private void reset() {
        verifier = null;
        iniParser = null;
        ratio = 0;
        activated = false;
        iniPath = null;
        available = false;
    }

    /**
     * Null until init succeeds, and again after release.
     */
    static TdsManager getInstance() {
        return instance;
    }

    /**
     * A second call is a no-op once an instance exists. After a failed construction, a later call
     * tries again.
     */
    static void init(EngineBase base) throws SDKVerify.IntegrityException, IOException {
        if (base == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (instance == null) {
            synchronized (TdsManager.class) {
                if (instance == null) {
                    Context context = base.getContext();
                    packageName = context.getPackageName();
                    instance = new TdsManager(context);
                }
            }
        }
    }

    private synchronized void loadIniConfig() throws SDKVerify.IntegrityException, IOException {
        // The ini and the certificate are verified together; either failing aborts the load.
        if (verifier.verifyFiles(new String[] { iniPath, certPath }) == false) {
            throw new SDKVerify.IntegrityException("tds.ini integrity check has failed.");
        }

        int nLen = verifier.getContentLength(iniPath);
        if (nLen <= 0) {
            throw new SDKVerify.IntegrityException("cannot find signature tds.ini or empty contents.");
        }

        HashMap<String, Properties> map = iniParser.parse(iniPath, nLen);
        if (map == null) {
            throw new InvalidPropertiesFormatException("Invalid tds.ini data format.");
        }

        // An app with no section of its own is enabled at ratio 1000, that is, always available.
        if (map.containsKey(packageName) == false) {
            activated = ENABLED_DEFAULT;
            ratio = MAX_RATIO;
        } else {
            Properties prop = map.get(packageName);
            // A missing activation key makes getProperty return null, and the NullPointerException
            // from trim propagates out of the load.
            activated = (Integer.parseInt(prop.getProperty(ACTIVATION_KEY).trim()) == ACTIVATED_VALUE);
            if (activated) {
                ratio = Integer.parseInt(prop.getProperty(RATIO_KEY));
                if (ratio < 0 || ratio > MAX_RATIO) {
                    // ratio is zeroed before throwing, so a later updateAvailability marks the
                    // feature unavailable.
                    ratio = 0;
                    throw new InvalidPropertiesFormatException("Invalid tds.ini - Invalid ratio value.");
                }
            } else {
                ratio = 0;
            }
        }
    }

    /**
     * lastModified returns 0 for a missing file, so a missing copy is replaced whenever the asset
     * time is positive. Example: file 0, asset 5000 means the asset is copied.
     */
    private void copyAssetsIfNewer(Context context) throws IOException {
        File iniFile = new File(iniPath);
        long builtMtime = iniFile.lastModified();
        long assetMtime = EngineMeta.getMtime(ASSET_INI_PATH);
        if (assetMtime > builtMtime) {
            iniFile.delete();
            int ret = FileUtils.copyAsset(context, ASSET_INI_PATH, iniPath, assetMtime);
            if (ret != 0)
                throw new IOException("Cannot copy tds.ini from assets.");
        }

        File certFile = new File(certPath);
        builtMtime = certFile.lastModified();
        assetMtime = EngineMeta.getMtime(ASSET_CERT_PATH);
        if (assetMtime > builtMtime) {
            certFile.delete();
            int ret = FileUtils.copyAsset(context, ASSET_CERT_PATH, certPath, assetMtime);
            if (ret != 0)
                throw new IOException("Cannot copy tdscer from assets.");
        }
    }

    /**
     * ratio 1000 and 0 decide immediately; any other value draws a device-and-time bucket, so the
     * outcome can change between calls.
     */
    void updateAvailability() {
        try {
            if (ratio == MAX_RATIO) {
                available = true;
                return;
            }

            if (ratio == 0) {
                available = false;
                return;
            }

            long currentTime = System.currentTimeMillis();
            String androidId = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
            if (androidId == null) {
                available = false;
                return;
            }

            // The Android ID minus its first two characters is parsed as hex, keeping the low 64
            // bits, and added to the current millis. Example: time 1000000123 and ID value 31 give
            // 1000000154 % 1000 = 154, which is available at ratio 200. Math.abs after % keeps the
            // bucket in 0..999 even if the sum overflowed. A non-hex ID throws, and the exception
            // is rethrown below.
            long tdsRandID = Math.abs((currentTime + (new BigInteger(androidId.substring(2), 16)).longValue()) % MAX_RATIO);
            if (tdsRandID < ratio) {
                SDKLogger.infoLog(TAG, "TDS Adopter percentage: " + ratio + ", adopter id: " + tdsRandID);
                available = true;
            } else {
                available = false;
            }
        } catch (Throwable t) {
            SDKLogger.infoLog(TAG, "Failed to TDS Availability function, Throwable: " + t.toString());
            throw t;
        }
    }

    /**
     * Locks the same monitor as init so a release cannot interleave with construction. A retained
     * reference afterwards gets -1 from refresh, because the verifier is null.
     */
    void release() {
        synchronized (TdsManager.class) {
            reset();
            instance = null;
        }
    }

    boolean isAvailable() {
        return available;
    }

    /**
     * Returns 0 when both steps succeed and -1 on any throwable, leaving whatever fields were set
     * before the failure.
     */
    int refresh() {
        try {
            loadIniConfig();
            updateAvailability();
            return 0;
        } catch (Throwable t) {
            return -1;
        }
    }
}
