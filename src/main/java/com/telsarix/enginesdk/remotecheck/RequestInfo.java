/*
 * Carries the settings of one check request: context, check and detect bit flags, an interval,
 * allowed properties, a JSON requestor string, a mode and switches. Callers build it through
 * RequestInfoBuilder, which supplies defaults and validates some inputs. The package-private
 * all-fields constructor sets every field directly. Name helpers parse the requestor JSON on each
 * call and derive display names from its "name" and "type" keys. Detect flags, mode, priority and
 * fallback code can still change after building.
 */
package com.telsarix.enginesdk.remotecheck;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SignatureRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class RequestInfo {
    final Context context;
    final int checkFlags;
    int detectFlags;
    final boolean enabled;
    int fallbackCode;
    final int intervalSeconds;
    int mode;
    int priority;
    final HashMap<String, String> properties;
    String requestor;
    boolean strict;

    /**
     * The builder has no fallback code or priority, so these keep 0 and -1; the other defaults set
     * here are overwritten right after.
     */
    private RequestInfo(RequestInfoBuilder builder) {
        this.fallbackCode = 0;
        this.requestor = null;
        this.mode = 1;
        this.priority = -1;
        this.strict = false;
        this.context = builder.context;
        this.checkFlags = builder.checkFlags;
        this.intervalSeconds = builder.intervalSeconds;
        this.detectFlags = builder.detectFlags;
        // The builder's map is assigned, not copied, so calling setProperty on the same builder
        // after build also changes this request's properties.
        this.properties = builder.properties;
        this.requestor = builder.requestor;
        this.mode = builder.mode;
        this.enabled = builder.enabled;
        this.strict = builder.strict;
    }

    RequestInfo(Context context, int checkFlags, int intervalSeconds, int detectFlags, HashMap<String, String> properties, int fallbackCode, String requestor, int mode, boolean enabled, int priority, boolean strict) {
        this.context = context;
        this.checkFlags = checkFlags;
        this.intervalSeconds = intervalSeconds;
        this.detectFlags = detectFlags;
        this.properties = properties;
        this.fallbackCode = fallbackCode;
        this.requestor = requestor;
        this.mode = mode;
        this.enabled = enabled;
        this.priority = priority;
        this.strict = strict;
    }

    /**
     * Parses the requestor JSON again on every call. A null requestor gives null; invalid JSON or
     * a missing key is logged and also gives null.
     */
    private String getRequestorValue(String key) {
        String returnValue = null;
        if (this.requestor == null) {
            return null;
        }
        try {
            return new JSONObject(this.requestor).getString(key);
        } catch (Throwable th) {
            SDKLogger.log(RequestInfo.class.getSimpleName(), "Fail to parse (" + key + ") originalRequestor: " + this.requestor);
            return returnValue;
        }
    }

    /**
     * ORs the bits in: detect flags 7 with addFlags(8) become 15.
     */
    public void addFlags(int flags) {
        this.detectFlags = flags | this.detectFlags;
    }

    public int getMode() {
        return this.mode;
    }

    public HashMap<String, String> getProperties() {
        return this.properties;
    }

    public int getDetectFlags() {
        return this.detectFlags;
    }

    public Context getContext() {
        return this.context;
    }

    public int getIntervalSeconds() {
        return this.intervalSeconds;
    }

    public int getCheckFlags() {
        return this.checkFlags;
    }

    public String getRequestor() {
        return this.requestor;
    }

    /**
     * For a "web" requestor, one trailing slash is dropped, the first colon followed by digits is
     * removed and slashes become underscores, so "host:8080/app/" becomes "host_app". Other types
     * return the name unchanged.
     */
    public String getCheckName() {
        String checkName = getRequestorValue("name");
        if (checkName == null) {
            return null;
        }
        if (FileUtils.safeEquals(getRequestorValue("type"), "web")) {
            if (checkName.endsWith("/")) {
                checkName = checkName.substring(0, checkName.length() - 1);
            }
            checkName = checkName.replaceFirst(":\\d+", "").replace("/", "_");
        }
        return checkName;
    }

    /**
     * Applies the same web normalization as getCheckName, then cuts the name to maxLength: web
     * names keep their start, other names keep their end. With maxLength 4, a non-web "abcdef"
     * becomes "cdef". A negative maxLength makes substring throw for any non-null name.
     */
    public String getShortName(int maxLength) {
        String checkName = getRequestorValue("name");
        if (checkName != null) {
            if (FileUtils.safeEquals(getRequestorValue("type"), "web")) {
                if (checkName.endsWith("/")) {
                    checkName = checkName.substring(0, checkName.length() - 1);
                }
                checkName = checkName.replaceFirst(":\\d+", "").replace("/", "_");
                if (checkName.length() > maxLength) {
                    checkName = checkName.substring(0, maxLength);
                }
            } else if (checkName.length() > maxLength) {
                checkName = checkName.substring(checkName.length() - maxLength);
            }
        }
        return checkName;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean isStrict() {
        return Boolean.valueOf(this.strict);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Clears the given bits: detect flags 7 with removeFlags(2) become 5.
     */
    public void removeFlags(int flags) {
        this.detectFlags = (~flags) & this.detectFlags;
    }

    /**
     * The code is stored only when the request is non-null and active; otherwise it is reset to 0.
     */
    public void setFallbackCode(SignatureRequest request, int fallbackCode) {
        if (request == null || !request.isActive()) {
            this.fallbackCode = 0;
        } else {
            this.fallbackCode = fallbackCode;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public static class RequestInfoBuilder {
        private Context context;
        private int checkFlags = 0;
        private int intervalSeconds = 0;
        /**
         * The default has bits 1, 2 and 4 set, value 7, and addDetectFlags can only add bits to
         * it.
         */
        private int detectFlags = 0 | 4 | 2 | 1;
        private HashMap<String, String> properties = new HashMap<>();
        private String requestor = null;
        private int mode = 1;
        private boolean enabled = true;
        private boolean strict = false;

        /**
         * A null context is not rejected here; build throws IllegalStateException instead.
         */
        public RequestInfoBuilder(@NonNull Context context) {
            this.context = context;
        }

        public RequestInfoBuilder addCheckFlags(@IntRange(from = 0) int flags) {
            this.checkFlags = flags | this.checkFlags;
            return this;
        }

        public RequestInfoBuilder addDetectFlags(@IntRange(from = 1) int flags) {
            this.detectFlags = flags | this.detectFlags;
            return this;
        }

        /**
         * Clamps into 5..600, so 2 becomes 5 and 900 becomes 600. If this is never called, the
         * interval stays 0.
         */
        public RequestInfoBuilder setIntervalSeconds(@IntRange(from = 5, to = 600) int seconds) {
            if (seconds < 5) {
                this.intervalSeconds = 5;
                return this;
            } else if (seconds > 600) {
                this.intervalSeconds = 600;
                return this;
            } else {
                this.intervalSeconds = seconds;
                return this;
            }
        }

        public RequestInfoBuilder setProperty(String key, String value) {
            // Only these three keys are accepted. Any other key throws IllegalArgumentException,
            // and a null key throws NullPointerException.
            if (key.equals("detect-selfdebugger") || key.equals("default-scope") || key.equals("detect-remoteapp")) {
                this.properties.put(key, value);
                return this;
            }
            throw new IllegalArgumentException("Invalid check property key");
        }

        public RequestInfoBuilder setRequestor(String requestor) {
            this.requestor = requestor;
            return this;
        }

        /**
         * The range is only an annotation; no runtime check limits the mode.
         */
        public RequestInfoBuilder setMode(@IntRange(from = 1, to = 2) int mode) {
            this.mode = mode;
            return this;
        }

        public RequestInfoBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public RequestInfoBuilder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public RequestInfo build() {
            if (this.context != null) {
                return new RequestInfo(this);
            }
            throw new IllegalStateException("context null");
        }
    }
}
