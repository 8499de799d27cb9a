/*
 * StartupTask runs this on its own thread, and it handles the three camera textures in turn. If a
 * texture's surface is already available, that camera is opened at the texture's current size.
 * Otherwise the activity's listener for that texture is installed in place of an immediate open.
 * Nothing is caught here, so a failure on one camera stops the cameras after it.
 */
package app.recorder;

import org.soltetec.recorder.PluginActivity;

class SurfaceCheckTask implements Runnable {
	final StartupTask owner;

	SurfaceCheckTask(StartupTask task) {
		owner = task;
	}

	public void run() {

		if (PluginActivity.getCameraTexture1(owner.activity).isAvailable()) {
			owner.activity.openMainCamera(PluginActivity.getCameraTexture1(owner.activity).getWidth(), PluginActivity.getCameraTexture1(owner.activity).getHeight());
		} else {
			PluginActivity.getCameraTexture1(owner.activity).setSurfaceTextureListener(PluginActivity.getCamera1TextureListener(owner.activity));
		}

		// The second and third textures follow the same rule, each checked on its own regardless
		// of what happened to the first.
		if (PluginActivity.getCameraTexture2(owner.activity).isAvailable()) {
			owner.activity.openSecondCamera(PluginActivity.getCameraTexture2(owner.activity).getWidth(), PluginActivity.getCameraTexture2(owner.activity).getHeight());
		} else {
			PluginActivity.getCameraTexture2(owner.activity).setSurfaceTextureListener(PluginActivity.getCamera2TextureListener(owner.activity));
		}

		if (PluginActivity.getCameraTexture3(owner.activity).isAvailable()) {
			owner.activity.openThirdCamera(PluginActivity.getCameraTexture3(owner.activity).getWidth(), PluginActivity.getCameraTexture3(owner.activity).getHeight());
		} else {
			PluginActivity.getCameraTexture3(owner.activity).setSurfaceTextureListener(PluginActivity.getCamera3TextureListener(owner.activity));
		}

	}
}
