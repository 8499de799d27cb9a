package app.recorder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings read over IPC are cached per key until clearCache, so a later change is not seen until
 * then.
 */
public class PrefCache {

	public static float displayScale = 1.0f;

	public static int displayMode = DeviceUtils.getSdkInt();

	/**
	 * Clear the settings cache. Call this to force all settings to be re-read.
	 */
	public final static void clearCache() {
		cache.clear();
	}

	/**
	 * A cached boolean retrieval. Call this to avoid the repeated delay of
	 * retrieving settings by IPC
	 */
	public final static boolean getBoolean(String key, boolean deflt) {
		// One map holds every type, so reading a key as a different type than the one first cached
		// throws ClassCastException outside the try.
		Boolean b = (Boolean) cache.get(key);
		if (b != null) {
			return b;
		} else {
			try {
				b = TorqueData.service.isOptionEnabled(key, deflt);
				cache.put(key, b);
			} catch (Throwable t) {
				Log2.recordException(t);
				// On failure the default is returned but not cached, so the next call asks the
				// service again.
				return deflt;
			}
		}

		return b;
	}

	/** The cache of data */
	private static final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

}
