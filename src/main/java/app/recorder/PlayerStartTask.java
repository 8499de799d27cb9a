/*
 * Runnable that calls attachDisplay on the player activity when it runs.
 */
package app.recorder;

class PlayerStartTask implements Runnable {
    final RecordingPlayerActivity owner;


    PlayerStartTask(RecordingPlayerActivity owner) {
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.attachDisplay();
    }
}
