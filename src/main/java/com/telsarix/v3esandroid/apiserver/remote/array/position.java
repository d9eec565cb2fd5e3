package com.telsarix.v3esandroid.apiserver.remote.array;

/**
 * The device position a location command reports, as decimal degree strings.
 */
public class position {
    private String latitude = null;
    private String longitude = null;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
