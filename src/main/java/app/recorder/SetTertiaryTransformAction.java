/*
 * Runnable that applies a stored matrix to the activity's third camera texture view, packaged so
 * it can be posted to run later.
 */
package app.recorder;

import android.graphics.Matrix;

import org.soltetec.recorder.PluginActivity;

public class SetTertiaryTransformAction implements Runnable {

    final PluginActivity activity ;
    final Matrix matrix ;

    public SetTertiaryTransformAction(PluginActivity activity, Matrix matrix) {
        this.activity = activity ;
        this.matrix = matrix ;
    }

    @Override
    public void run() {
        PluginActivity.getCameraTexture3(activity).setTransform(matrix );
    }
}
