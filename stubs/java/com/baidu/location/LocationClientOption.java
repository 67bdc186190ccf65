// Stand-in for the Baidu location SDK's LocationClientOption: keeps mode, coordinate type and scan span;
// the other settings are accepted and ignored, as the stand-in client has no device to tune.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private LocationMode locationMode;
    private String coorType;
    private int scanSpan;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }

    public void setCoorType(String coorType) { this.coorType = coorType; }

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setIsNeedAddress(boolean need) { }

    public void setOpenGps(boolean open) { }

    public void setLocationNotify(boolean notify) { }

    public void setIsNeedLocationDescribe(boolean need) { }

    public void setIsNeedLocationPoiList(boolean need) { }

    public void setIgnoreKillProcess(boolean ignore) { }

    public void setNeedDeviceDirect(boolean need) { }

    public LocationMode getLocationMode() { return locationMode; }

    public String getCoorType() { return coorType; }

    public int getScanSpan() { return scanSpan; }
}
