/*
 * Holds one public IP lookup result as four strings and converts it into a JSON object with
 * matching keys. The no-argument constructor sets every field to an empty string. The package
 * constructor stores whatever it is given, null included.
 */
package com.telsarix.enginesdk.device_info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ip 정보를 저장하는 객체이다.
 */
public class IpLocation {
    private static final String KEY_IP = "ip";
    private static final String KEY_CITY = "city";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_SUBDIVISION = "subdivision";

    String ip;
    String city;
    String country;
    String subdivision;

    public IpLocation() {
        this.ip = "";
        this.city = "";
        this.country = "";
        this.subdivision = "";
    }

    IpLocation(String ip, String city, String country, String subdivision) {
        this.ip = ip;
        this.city = city;
        this.country = country;
        this.subdivision = subdivision;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put with a null value removes the key, so null fields are left out of the
        // output rather than written as empty.
        try {
            jsonObject.put(KEY_IP, ip);
            jsonObject.put(KEY_CITY, city);
            jsonObject.put(KEY_COUNTRY, country);
            jsonObject.put(KEY_SUBDIVISION, subdivision);
        } catch (JSONException ignored) {
            // ignore because value types are String
        }

        return jsonObject;
    }
}
