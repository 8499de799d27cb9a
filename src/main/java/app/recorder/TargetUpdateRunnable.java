package app.recorder;

/**
 * Hands a fixed target to the activity's map controller when run.
 */
class TargetUpdateRunnable implements Runnable {
    final GeoTarget target;
    final RecordingPlayerActivity owner;
    TargetUpdateRunnable(RecordingPlayerActivity owner, GeoTarget target) {
        this.owner=owner;
        this.target= target;
    }
    @Override
    public void run() {
        owner.mapController.setTarget(target);
    }
}
