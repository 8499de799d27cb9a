/*
 * Adapts the activity's media player to MediaController's control interface, fetching the player
 * through PlayActivity.getPlayer on every call. Position, duration, playing state and seeking
 * catch any Throwable and record it with Log2, returning 0 or false where a value is needed. Start
 * and pause are unguarded and also update the activity's playing state. Buffering is reported as
 * complete.
 */
package app.recorder;

import android.widget.MediaController;

import org.soltetec.recorder.PlayActivity;

public class PlayerControlAdapter implements MediaController.MediaPlayerControl {

    final PlayActivity activity;

    public PlayerControlAdapter(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getAudioSessionId() {
        return PlayActivity.getPlayer(activity).getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public int getCurrentPosition() {
        try {
            return PlayActivity.getPlayer(activity).getCurrentPosition();
        } catch (Throwable t) {
            Log2.recordException(t);
            return 0;
        }
    }

    @Override
    public int getDuration() {
        try {
            return PlayActivity.getPlayer(activity).getDuration();
        } catch (Throwable t) {
            Log2.recordException(t);
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return PlayActivity.getPlayer(activity).isPlaying();
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        return false;
    }

    @Override
    public void pause() {
        // The paused mark is set before the player call, so it stays set even if pause throws.
        activity.markPaused();
        PlayActivity.getPlayer(activity).pause();
    }

    @Override
    public void seekTo(int pos) {
        try {
            PlayActivity.getPlayer(activity).seekTo(pos);
            // The seeking flag is raised only after seekTo returns without throwing.
            activity.seeking = true;
        } catch (Throwable t) {
            Log2.recordException(t);
        }
    }

    @Override
    public void start() {
        // Starting runs first, so markPlaying is skipped if start throws.
        PlayActivity.getPlayer(activity).start();
        activity.markPlaying();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

}
