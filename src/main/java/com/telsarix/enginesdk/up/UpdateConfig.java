/*
 * Holds the settings for one engine update run, assembled through the nested Builder, which checks
 * the client id and server URL and supplies defaults. The constructor copies the builder's values
 * and derives abi from EngineManagerWrapper, a base path under the app's files directory and
 * whether WRITE_EXTERNAL_STORAGE is granted. The builder does not set the live-test fields (ILT,
 * IHLT, its target and the early-adopter result); UpdateTask sets them through the protected
 * setters after construction. The requestor helpers parse originalRequestor as JSON on each call
 * to derive names.
 */
package com.telsarix.enginesdk.up;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.telsarix.enginesdk.EngineUpdater;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;

import java.io.File;

import org.json.JSONObject;

public class UpdateConfig {

    int countryCode;
    /**
     * Defaults to 1 through the builder; UpdateTask only reacts to lost connectivity when this is
     * 1.
     */
    int networkOption;
    /**
     * Read from the running device when the instance is created; the builder cannot change it.
     */
    int sdkVersion = android.os.Build.VERSION.SDK_INT;
    String abi;
    String basePath;
    boolean writableSdCard;
    String clientId;
    int serialEncryption;
    Context context;
    boolean stableOnly = true;
    boolean earlyAdopterOption = false;
    boolean earlyAdopter = false;
    boolean iltOn = false;
    boolean ihltOn = false;
    int ihltTarget = EngineUpdater.ErrorLevel.LEVEL_NONE;
    /**
     * Stays 1 unless the builder chose otherwise; setUpdateServerUrl forces it to 0.
     */
    int serverSelect = 1;
    String updateServerUrl = null;
    String originalRequestor = null;

    /**
     * Leaves every field at its declared default, so context, abi and basePath stay null.
     */
    UpdateConfig() {
    }

    UpdateConfig(UpdateConfig.Builder b) {
        context = b.context;
        countryCode = b.countryCode;
        networkOption = b.networkOption;
        abi = EngineManagerWrapper.getVersion();
        // Always ends with a separator: files dir + "/telsarix/".
        basePath = b.context.getFilesDir() + File.separator + "telsarix" + File.separator;
        // Checked once, for this app's own package, at build time; a later grant or revoke does
        // not change the stored value.
        writableSdCard =
                context.getPackageManager()
                        .checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName())
                        == PackageManager.PERMISSION_GRANTED;
        clientId = b.clientId;
        serialEncryption = b.serialEncryption;
        stableOnly = b.stableOnly;
        // The builder's earlyAdopter flag is the caller's opt-in and lands here. The earlyAdopter
        // field starts false and is decided later by UpdateTask.
        earlyAdopterOption = b.earlyAdopter;
        serverSelect = b.serverSelect;
        updateServerUrl = b.updateServerUrl;
        originalRequestor = b.originalRequestor;
    }

    protected String getAbi()
    {
        return abi;
    }

    protected String getBasePath()
    {
        return basePath;
    }

    public String getClientId()
    {
        return clientId;
    }

    public int getSerialEncryption()
    {
        return serialEncryption;
    }

    public int getCountryCode()
    {
        return countryCode;
    }

    public int getNetworkOption()
    {
        return networkOption;
    }

    public Context getContext()
    {
        return context;
    }

    public boolean isStable()
    {
        return stableOnly;
    }

    public boolean isEarlyAdopterOption()
    {
        return earlyAdopterOption;
    }

    /**
     * Protected so that same-package code can record the outcome of the early-adopter check; the
     * value stays false until then.
     */
    protected void setEarlyAdopter(boolean earlyAdopter)
    {
        this.earlyAdopter = earlyAdopter;
    }

    public boolean isEarlyAdopterSet()
    {
        return earlyAdopter;
    }

    public boolean isIltOn()
    {
        return iltOn;
    }

    protected void setIltOn(boolean iltOn)
    {
        this.iltOn = iltOn;
    }

    public boolean isIhltOn()
    {
        return ihltOn;
    }

    protected void setIhltOn(boolean ihltOn)
    {
        this.ihltOn = ihltOn;
    }

    public int getIhltTarget()
    {
        return ihltTarget;
    }

    protected void setIhltTarget(int target)
    {
        this.ihltTarget = target;
    }

    public int getServerSelect() {
        return serverSelect;
    }

    public String getUpdateServerUrl() {
        return updateServerUrl;
    }
    protected int getSdkVersion() {
        return sdkVersion;
    }

    public String getOriginalRequestor() {
        return originalRequestor;
    }

    /**
     * Parses originalRequestor afresh on each call and returns the named string. The result is
     * null when no requestor was given, when the text is not valid JSON or when the key is absent,
     * because JSONObject throws in those cases and the catch logs and falls through.
     */
    public String getRequestorField(String name) {
        if (originalRequestor == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(originalRequestor);
            return json.getString(name);
        } catch (Throwable e) {
            SDKLogger.log(AuthElement.class.getSimpleName(), "Fail to parse (" + name + ") originalRequestor: " + originalRequestor);
        }
        return null;
    }

    /**
     * Returns the requestor name unchanged unless its type is "web". A web name loses one trailing
     * slash, then the first colon followed by digits, and every slash becomes an underscore.
     * Example: "host:8080/app/" becomes "host:8080/app", then "host/app", then "host_app".
     */
    public String getUpdateName() {
        String value = getRequestorField("name");
        if (value == null) {
            return null;
        }
        if (FileUtils.isEqual(getRequestorField("type"), "web")) {
            if (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
            value = value.replaceFirst(":\\d+", "").replace("/", "_");
        }
        return value;
    }

    /**
     * Normalises web names exactly as getUpdateName does, then keeps their first maxLen
     * characters; other names keep their last maxLen characters instead. Example with maxLen 5:
     * web "host:8080/app/" gives "host_", while "a.b.tool" gives ".tool". A name no longer than
     * maxLen is returned whole.
     */
    public String getShortName(int maxLen) {
        String value = getRequestorField("name");
        if (value == null) {
            return null;
        }

        if (FileUtils.isEqual(getRequestorField("type"), "web")) {
            if (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
            value = value.replaceFirst(":\\d+", "").replace("/", "_");
            if (value.length() > maxLen) {
                value = value.substring(0, maxLen);
            }
        } else {
            if (value.length() > maxLen) {
                value = value.substring(value.length() - maxLen);
            }
        }
        return value;
    }

    @Override
    public String toString()
    {
        return super.toString() + ", country code: " + countryCode + ", network opt: " + networkOption
                + ", abi: " + abi + ", writable sd: " + writableSdCard + ", client id: " + clientId
                + ", serial enc: " + serialEncryption + ", ILT on/off: " + iltOn
                + ", IHLT on/off: " + ihltOn + ", IHLT target: " + ihltTarget
                + ", stable opt: " + stableOnly
                + ", early adopter opt: " + earlyAdopterOption + ", early adopter: " + earlyAdopter
                + ", select server: " + serverSelect
                + ", update server url: " + updateServerUrl
                + ", original requestor" + originalRequestor;
    }

    /**
     * Defaults match the config: network option 1, server 1, an empty client id, stable only on
     * and early adopter off. The country code stays 0 unless it is set.
     */
    public static final class Builder
    {
        private static int MAX_ID_LENGTH = 40;
        private Context context;
        private int countryCode;
        private int networkOption = 1;
        private int serialEncryption = 0;
        private String clientId = "";
        private boolean stableOnly = true;
        private boolean earlyAdopter = false;
        private int serverSelect = 1;
        private String updateServerUrl = null;
        private String originalRequestor = null;

        public Builder(@NonNull Context context)
        {
            this.context = context;
        }

        public UpdateConfig build()
        {
            return new UpdateConfig(this);
        }

        /**
         * Rejects null despite the annotation, and any id longer than MAX_ID_LENGTH (40). An id of
         * exactly 40 characters is accepted.
         */
        public UpdateConfig.Builder setClientId(@NonNull String clientId)
                throws IllegalArgumentException
        {
            if (clientId == null) {
                throw new IllegalArgumentException("clientID can not be null");
            }
            if (clientId.length() > MAX_ID_LENGTH) {
                throw new IllegalArgumentException("clientID is too long");
            }
            this.clientId = clientId;
            return this;
        }

        public UpdateConfig.Builder setCountryCode(int countryCode)
        {
            this.countryCode = countryCode;
            return this;
        }

        public UpdateConfig.Builder setEarlyAdopter(boolean adopter)
        {
            earlyAdopter = adopter;
            return this;
        }

        /**
         * The range annotation is only a lint check; any int is stored.
         */
        public UpdateConfig.Builder setNetworkOption(@IntRange(from=0, to=1) int networkOption)
        {
            this.networkOption = networkOption;
            return this;
        }

        public UpdateConfig.Builder setStable(boolean stable)
        {
            stableOnly = stable;
            return this;
        }

        /**
         * Stores the value without checking it. Calling this after setUpdateServerUrl overrides
         * the 0 that call set, while the URL is kept.
         */
        public UpdateConfig.Builder setServerSelect(@IntRange(from=0, to=1) int select)
                throws IllegalArgumentException
        {
            serverSelect = select;
            return this;
        }

        public UpdateConfig.Builder setUpdateServerUrl(@NonNull String url)
                throws IllegalArgumentException
        {
            if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://"))) {
                throw new IllegalArgumentException("url should start with protocol, http or https or ftp");
            }
            updateServerUrl = url;
            serverSelect = 0;
            return this;
        }

        /**
         * Stored as given. The JSON is only parsed when a requestor helper is called, so malformed
         * text is not rejected here.
         */
        public UpdateConfig.Builder setOriginalRequestor(String originalRequestor)
        {
            this.originalRequestor = originalRequestor;
            return this;
        }
    }
}
