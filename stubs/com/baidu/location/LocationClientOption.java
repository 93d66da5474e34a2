/*
 * Stand-in for the Baidu location SDK's options (see LocationClient): the scan span and GPS take effect;
 * the rest concern Baidu's own services and are kept for the caller only.
 */
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean openGps;

    public enum LocationMode {
        /**
         * Only Battery_Saving; Baidu also has Hight_Accuracy and Device_Sensors.
         */
        Battery_Saving
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * Ignored; addresses stay null whatever is set.
     */
    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setWifiCacheTimeOut(int wifiCacheTimeOut) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }
}
