/*
 * Stand-in for the Baidu location SDK's fix (see LocationClient): longitude and latitude; the address
 * getters answer null, as no geocoding service is here.
 */
package com.baidu.location;

public class BDLocation {
    private final double longitude;
    private final double latitude;

    BDLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Null even after setIsNeedAddress(true), where Baidu fills it from reverse geocoding.
     */
    public String getAddrStr() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }
}
