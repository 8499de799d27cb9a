package app.recorder;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener which hides the overlay when the touch is released
 */
class TouchReleaseListener implements View.OnTouchListener {
    final OverlayView owner;

    TouchReleaseListener(OverlayView owner) {
        this.owner=owner;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides only on ACTION_UP. Down and move events do nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.hide();
        }
        // Consumes every event, so touches never reach views beneath.
        return true;
    }
}
