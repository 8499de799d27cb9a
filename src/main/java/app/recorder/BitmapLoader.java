/*
 * Each load method keys the cache by source and by size truncated to whole pixels, decodes and
 * scales only on a miss, and returns a mutable copy so the shared map entry is never drawn on. The
 * overloads without a filter argument pass true, so scaling is smoothed by default.
 */
package app.recorder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a drawable or an image file scaled to the size a display needs. Decoded images are kept
 * per source and size until a theme change clears them; each caller gets its own copy, because
 * displays draw their scales into it.
 */
public class BitmapLoader {

	public static final Bitmap.Config DEFAULT_MODE = Bitmap.Config.ARGB_8888;

	public static final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

	public static Bitmap load(Resources res, int resId, Bitmap.Config mode, float w, float h) {
		return load(res, resId, mode, w, h, true);
	}

	/** The drawable scaled to w x h, or null when it cannot be loaded */
	public static Bitmap load(Resources res, int resId, Bitmap.Config mode, float w, float h, boolean filter) {
		// The size is truncated before it goes into the key. For resource 7, both 120.7 x 80 and
		// 120.2 x 80 give "7:120x80" and share one decoded bitmap.
		String key = resId + ":" + (int) w + "x" + (int) h;
		try {
			Bitmap b = bitmaps.get(key);
			if (b == null) {
				b = scale(BitmapFactory.decodeResource(res, resId, options(mode)), w, h, filter);
				bitmaps.put(key, b);
			}
			// copy with isMutable true gives the caller its own bitmap in the requested config,
			// while the cached one stays as decoded.
			return b.copy(mode, true);
		} catch (Throwable t) {
			// A source that cannot be decoded, or a size under one pixel, makes scale return null;
			// the map then refuses that null, so these cases also end here and return null.
			Log2.recordException(t);
			return null;
		}
	}

	public static Bitmap load(Resources res, File file, Bitmap.Config mode, float w, float h) {
		return load(res, file, mode, w, h, true);
	}

	/** The image file scaled to w x h, or null when it cannot be read */
	public static Bitmap load(Resources res, File file, Bitmap.Config mode, float w, float h, boolean filter) {
		String key = file + ":" + (int) w + "x" + (int) h;
		try {
			Bitmap b = bitmaps.get(key);
			if (b == null) {
				b = scale(BitmapFactory.decodeFile(file.getPath(), options(mode)), w, h, filter);
				bitmaps.put(key, b);
			}
			return b.copy(mode, true);
		} catch (Throwable t) {
			Log2.recordException(t);
			return null;
		}
	}

	private static BitmapFactory.Options options(Bitmap.Config mode) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = mode;
		// inScaled false decodes at the source's own pixel size with no density adjustment, so the
		// only resize is the one in scale.
		o.inScaled = false;
		return o;
	}

	private static Bitmap scale(Bitmap b, float w, float h, boolean filter) {
		// Sizes are truncated to whole pixels below, so anything under 1 would give a zero
		// dimension; such sizes return null instead.
		if (b == null || w < 1 || h < 1) {
			return null;
		}
		return Bitmap.createScaledBitmap(b, (int) w, (int) h, filter);
	}
}
