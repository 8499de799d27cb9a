package app.recorder;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.osmdroid.util.NetworkLocationIgnorer;

/**
 * A location source which uses Android's built in gps
 */
public class GpsLocationSource implements LocationSource, LocationListener {

    private LocationCallback listener;
    private NetworkLocationIgnorer filter;
    private LocationManager locationManager;
    /**
     * Starts with GPS only. Call clearProviders then addProvider to replace it.
     */
    private final Set<String> providers = new HashSet<String>();
    private long minTime = 0;
    private float minDistance = 0;
    private Location lastLocation;

    /**
     * @param c the context to use
     */
    public GpsLocationSource(Context c) {
        this.filter = new NetworkLocationIgnorer();
        this.locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
        providers.add(LocationManager.GPS_PROVIDER);
    }

    /**
     * Remove any previously added providers
     */
    public void clearProviders() {
        providers.clear();
    }

    /**
     * @param name the name of a provider to listen to
     */
    public void addProvider(String name) {
        providers.add(name);
    }

    public Set<String> getProviders() {
        return providers;
    }

    /**
     * @return the minimum time between position updates in ms
     */
    public long getMinTime() {
        return minTime;
    }

    /**
     * @param minTime the minimum time between position updates to set in ms
     */
    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    /**
     * @return the minimum distance between position updates in meters
     */
    public float getMinDistance() {
        return minDistance;
    }

    /**
     * @param minDistance the mimimum distance between position updates to set in meters
     */
    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    @Override
    public boolean start(LocationCallback locationCallback) {
        listener = locationCallback;
        boolean success = false;
        // Only enabled providers are listed, so a configured but disabled one is skipped. start
        // returns false when none match.
        List<String> providerList = locationManager.getProviders(true);
        for (String name : providerList) {
            if (providers.contains(name)) {
                success = true;
                // Each match registers this same listener. minTime and minDistance are read here,
                // so changing them later needs a restart.
                locationManager.requestLocationUpdates(name, minTime, minDistance, this);
            }
        }

        return success;
    }

    @Override
    public void stop() {
        listener = null;
        if (locationManager != null) {
            // Removes this listener from every provider it was registered with.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public Location getLocation() {
        return lastLocation;
    }

    @Override
    public void release() {
        // stop runs while the manager is still set, so updates are removed before the manager and
        // filter are dropped.
        stop();
        lastLocation = null;
        locationManager = null;
        listener = null;
        filter = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Skip updates the filter rejects for this provider and time
        if (filter.shouldIgnore(location.getProvider(), System.currentTimeMillis()))
            return;

        // Stored even with no listener, so getLocation still returns it between stop and start.
        lastLocation = location;
        if (listener != null) {
            // The callback receives this source, so one listener can tell sources apart.
            listener.onLocationUpdate(lastLocation, this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
