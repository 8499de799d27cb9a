/*
 * Builds a mini-kind thumbnail from video.mp4 in the current recording folder and saves it as
 * thumbnail.png in the same folder. Any throwable from either step is logged and not passed on.
 */
package app.recorder;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;

import org.soltetec.recorder.PluginActivity;

public class ThumbnailTask implements Runnable {
	final PluginActivity activity;

	public ThumbnailTask(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	public void run() {
		try {
			// Both files are resolved against the same recording folder, so the thumbnail always
			// sits beside its video.
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(new File(PluginActivity.getRecordingDir(activity), "video.mp4").getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
			RecordingsAdapter.saveThumbnail(thumb, new File(PluginActivity.getRecordingDir(activity), "thumbnail.png"));
		} catch (Throwable e) {
			Log2.recordException(e);
		}
	}
}
