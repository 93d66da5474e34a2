/*
 * Stand-in for the Baidu location SDK, which no registry here serves: the device's location, handed on to
 * Android's LocationManager. start() asks it for updates every scan span from the enabled providers and gives
 * each fix to the registered listeners; stop() ends the updates.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener locationListener = location -> {
        // Coordinates stay Android's WGS84; Baidu converts them to the type set with setCoorType,
        // such as bd09ll.
        BDLocation bdLocation = new BDLocation(location.getLongitude(), location.getLatitude());
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    @SuppressLint("MissingPermission")
    public void start() {
        for (String provider : locationManager.getProviders(true)) {
            if (option.openGps || !LocationManager.GPS_PROVIDER.equals(provider)) {
                // A span of 0 asks for continuous updates here, whereas Baidu locates only once
                // for spans below 1000 ms.
                locationManager.requestLocationUpdates(provider, option.scanSpan, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
    }
}
