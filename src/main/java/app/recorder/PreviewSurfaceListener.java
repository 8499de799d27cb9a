/*
 * Drives the third camera from its preview texture: when the surface becomes available the camera
 * is opened at that size, and each size change refits its transform. Returning true on destruction
 * tells the texture view to release the surface itself.
 */
package app.recorder;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.soltetec.recorder.PluginActivity;

public class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

	final PluginActivity activity;

	public PreviewSurfaceListener(PluginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
		activity.openThirdCamera(w, h);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		PluginActivity.configureThirdTransformFor(activity, width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

}
