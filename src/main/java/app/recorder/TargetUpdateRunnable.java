/*
 * Runnable that recentres the activity's map controller on the GeoPoint fixed at construction
 * whenever it runs.
 */
package app.recorder;

import org.osmdroid.util.GeoPoint;

class TargetUpdateRunnable implements Runnable {
    final GeoPoint target;
    final RecordingPlayerActivity owner;
    TargetUpdateRunnable(RecordingPlayerActivity owner, GeoPoint target) {
        this.owner=owner;
        this.target= target;
    }
    @Override
    public void run() {
        owner.mapController.setCenter(target);
    }
}
