/*
 * Sets the first camera texture's aspect ratio to the given size. It then configures the main
 * transform from that view's width and height as read right after the ratio call.
 */
package app.recorder;

import android.util.Size;

import org.soltetec.recorder.PluginActivity;

public class SurfaceAspectRunnable implements Runnable {

    final PluginActivity activity;
    final Size size;

    public SurfaceAspectRunnable(PluginActivity activity, Size size) {
        this.activity = activity;
        this.size = size;
    }

    @Override
    public void run() {
        PluginActivity.getCameraTexture1(activity).setAspectRatio(size.getWidth(), size.getHeight());
        PluginActivity.configureMainTransformFor(activity, PluginActivity.getCameraTexture1(activity).getWidth(), PluginActivity.getCameraTexture1(activity).getHeight());
    }
}
