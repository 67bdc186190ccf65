// Stand-in for the Baidu location SDK's BDLocation: a plain holder of one fix (or failure) and its loc type.
package com.baidu.location;

public class BDLocation {
    private int locType;
    private double latitude;
    private double longitude;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Null unless set: the stand-in has no geocoder. */
    public String getAddrStr() {
        // Always null here; Baidu's SDK returns the street address when it is requested.
        return null;
    }
}
