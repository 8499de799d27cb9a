/*
 * Runnable that hides the activity's third camera texture view, reached through the owning
 * callback; INVISIBLE keeps its layout space.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

class HideViewRunnable  implements Runnable {
    final ThirdCameraStateCallback owner;

    HideViewRunnable(ThirdCameraStateCallback owner) {
        this.owner = owner ;
    }

    public void run() {
        PluginActivity.getCameraTexture3( owner.activity).setVisibility(View.INVISIBLE);
    }
}
