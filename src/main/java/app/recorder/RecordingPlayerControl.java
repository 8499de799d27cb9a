/*
 * Every playback call is forwarded to the owner's mediaPlayer, read at call time, so the control
 * follows whatever player the activity holds at that moment. seekTo is the one call with a further
 * effect on the owner.
 */
package app.recorder;

import android.widget.MediaController;

/**
 * Media controller bridge onto the activity's player. Pause is allowed, while both seek directions
 * are reported as unavailable.
 */
class RecordingPlayerControl implements MediaController.MediaPlayerControl {
    final RecordingPlayerActivity owner;
    RecordingPlayerControl(RecordingPlayerActivity owner) {
        this.owner= owner;
    }
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // MediaController reads these flags to decide which seek controls to offer.
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return owner.mediaPlayer.getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        // Always reports the media as fully buffered.
        return 100;
    }

    @Override
    public int getCurrentPosition() {
        // Positions and duration are in milliseconds, as MediaPlayer reports them.
        return owner.mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return owner.mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return owner.mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        owner.mediaPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        owner.mediaPlayer.seekTo(pos);
        // firstFix is raised after every seek, whatever its origin.
        owner.firstFix = true;
    }

    @Override
    public void start() {
        owner.mediaPlayer.start();
    }
}
