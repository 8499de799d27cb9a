/*
 * Ties the main camera preview to its texture view: the camera opens once the surface exists, and
 * the preview transform is recomputed when the surface size changes.
 */
package app.recorder;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.soltetec.recorder.PluginActivity;

public class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
    final PluginActivity activity ;

    public SurfaceTextureHandler(PluginActivity activity) {

        this.activity = activity ;
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        activity.openMainCamera(width, height);

    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log2.logMessage("TRANSFORM:"+width+", "+height);
        PluginActivity.configureMainTransformFor(activity, width, height);
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the view it may release the surface now, with no further use by
        // this handler.
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
