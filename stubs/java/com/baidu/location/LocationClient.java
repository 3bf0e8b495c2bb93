// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the locating client.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * While started, hands the device's last known location (GPS, then network) to the listeners on
 * the main thread: at once, then every scanSpan ms. When no location is known nothing is delivered.
 * City and description come from the Geocoder, else from the Location's extras "city" and
 * "describe".
 */
public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(tick);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Unlike the Baidu SDK, which runs its own positioning, this stub only reads Android's last
     * known location and never asks for a fresh fix, so a device with no cached location gets no
     * fix at all.
     */
    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            if (option.openGps) {
                last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (last == null) {
                last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // no location permission: nothing to report
        }
        if (last == null) {
            return null;
        }
        String city = null;
        String describe = null;
        Address address = geocode(last);
        if (address != null) {
            city = address.getLocality();
            describe = address.getFeatureName() == null ? null : "在" + address.getFeatureName() + "附近";
        } else if (last.getExtras() != null) {
            Bundle extras = last.getExtras();
            city = extras.getString("city");
            describe = extras.getString("describe");
        }
        return new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy(), city, describe);
    }

    @SuppressWarnings("deprecation")
    private Address geocode(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
