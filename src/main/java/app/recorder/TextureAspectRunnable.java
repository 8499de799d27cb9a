/*
 * Sets the third camera texture's aspect ratio to the given size. It then configures the third
 * transform from that view's width and height as read immediately after the ratio call.
 */
package app.recorder;

import android.util.Size;

import org.soltetec.recorder.PluginActivity;

public class TextureAspectRunnable implements Runnable {

    final PluginActivity activity;
    final Size sizePrecise;

    public TextureAspectRunnable(PluginActivity activity, Size sizePrecise){

        this.activity = activity;
        this.sizePrecise = sizePrecise;
    }

    @Override
    public void run() {
        PluginActivity.getCameraTexture3(activity).setAspectRatio(sizePrecise.getWidth(), sizePrecise.getHeight());
        PluginActivity.configureThirdTransformFor(activity, PluginActivity.getCameraTexture3(activity).getWidth(), PluginActivity.getCameraTexture3(activity).getHeight());
    }
}
