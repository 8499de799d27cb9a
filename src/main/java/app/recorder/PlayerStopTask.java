/*
 * Runnable that shows the recording picker; startup posts it through runOnUiThread.
 */
package app.recorder;

class PlayerStopTask implements Runnable {
    final RecordingPlayerActivity owner;

    PlayerStopTask( RecordingPlayerActivity owner) {
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.showRecordingPicker();
    }
}
