// Stand-in for the Baidu location SDK's LocationClientOption: the settings are accepted and ignored, as the
// stand-in client has no device to tune.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) { }

    public void setCoorType(String coorType) { }

    public void setScanSpan(int scanSpan) { }

    public void setIsNeedAddress(boolean need) { }

    public void setOpenGps(boolean open) { }

    public void setLocationNotify(boolean notify) { }

    public void setIsNeedLocationDescribe(boolean need) { }

    public void setIsNeedLocationPoiList(boolean need) { }

    public void setIgnoreKillProcess(boolean ignore) { }

    public void setNeedDeviceDirect(boolean need) { }
}
