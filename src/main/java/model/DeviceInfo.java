package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts sent (encrypted) to the message-analysis server: network operator, OS release,
 * model, carrier or vendor code, and an optional unique (advertising) value.
 */
public class DeviceInfo {
    private final String operator;
    private final String osRelease;
    private final String model;
    private final String carrier;
    private final String unique;

    public DeviceInfo(String operator, String osRelease, String model, String carrier, String unique) {
        this.operator = operator;
        this.osRelease = osRelease;
        this.model = model;
        this.carrier = carrier;
        this.unique = unique;
    }

    /** "Y" when a unique value is shared, which the user allows only by agreeing; else null (no adagree header). */
    public String getAdAgree() {
        return unique == null || unique.isEmpty() ? null : "Y";
    }

    /** Null fields are left out. */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("OP", operator);
            json.put("OS", osRelease);
            json.put("MN", model);
            json.put("CA", carrier);
            json.put("UV", unique);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
