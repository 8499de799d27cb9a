package app.recorder;

import android.location.Location;

/**
 * This interface is called by a LocationSource to notify the listener of updates to the clients current location
 */
public interface LocationCallback {

    /**
     * Called when a new position update is available
     * @param location the location
     * @param source the source
     */
    public void onLocationUpdate(Location location, LocationSource source);
}
