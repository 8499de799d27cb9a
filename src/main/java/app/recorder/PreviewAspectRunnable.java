/*
 * Sets the second camera texture's aspect ratio to the given size. It then rebuilds that texture's
 * transform from the view's width and height as read right after the ratio call.
 */
package app.recorder;

import android.util.Size;

import org.soltetec.recorder.PluginActivity;

public class PreviewAspectRunnable implements Runnable {

    final PluginActivity activity;
    final Size sizeLocal;

    public PreviewAspectRunnable(PluginActivity activity, Size sizeLocal) {
        this.activity = activity;
        this.sizeLocal = sizeLocal;
    }

    @Override
    public void run() {
        PluginActivity.getCameraTexture2(activity).setAspectRatio(sizeLocal.getWidth(), sizeLocal.getHeight());
        PluginActivity.configureSecondTransformFor(activity, PluginActivity.getCameraTexture2(activity).getWidth(), PluginActivity.getCameraTexture2(activity).getHeight());
    }
}
