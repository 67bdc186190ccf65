// Stand-in for the Baidu location SDK's LocationClient: there is no location device. Each requestLocation()
// on a started client posts ONE fix to the main looper, taken from the system property "baidu.location"
// ("lat,lng", e.g. -Dbaidu.location=31.23,121.47) with loc type 61; without it (or if malformed), loc type 62.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String LOCATION_PROPERTY = "baidu.location";

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is ignored in this stub; the Baidu SDK applies it, for example its scan span and
     * coordinate type.
     */
    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Only sets the flag here; the Baidu SDK's start begins locating and delivers fixes without
     * requestLocation.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        final BDLocation location = readLocation();
        new Handler(Looper.getMainLooper()).post(() -> {
            // A copy, since a listener may unregister itself while being called.
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    private static BDLocation readLocation() {
        BDLocation location = new BDLocation();
        location.setLocType(62);
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value == null) {
            return location;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return location;
        }
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setLocType(61);
        } catch (NumberFormatException e) {
            location.setLatitude(0);
            location.setLongitude(0);
        }
        return location;
    }
}
