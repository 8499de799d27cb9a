package app.recorder;

import android.location.Location;

/**
 * A way of getting location updates
 */
public interface LocationSource {

    /**
     * @param locationCallback the listener for Location Updates
     * @return true if at least one location source is available
     */
    public boolean start(LocationCallback locationCallback);

    /**
     * stop without releasing
     */
    public void stop();

    /**
     * @return the last location update or null if start has never been called
     */
    public Location getLocation();

    /**
     * Stop posting updates
     */
    public void release();
}
