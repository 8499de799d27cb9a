/*
 * Relays the TextureView's surface lifecycle to the activity held at construction, passing on the
 * width and height the callbacks receive. Opening and transforming go through the activity, while
 * destruction and frame updates make no call on it.
 */
package app.recorder;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.soltetec.recorder.PluginActivity;

public class SecondPreviewSurfaceListener implements TextureView.SurfaceTextureListener {

    final PluginActivity activity;

    public SecondPreviewSurfaceListener(PluginActivity activity) {
        this.activity = activity;
    }

    /**
     * Width and height are the view's size in pixels when the surface becomes ready.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The second camera opens only once the surface exists, sized to the view.
        activity.openSecondCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only the transform is redone here; the camera is not reopened.
        PluginActivity.configureSecondTransformFor(activity, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the surface, and nothing renders to it
        // afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Do nothing
    }
}
