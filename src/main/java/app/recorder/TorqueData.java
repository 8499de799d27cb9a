package app.recorder;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.soltetec.torque.pid.PID;
import org.soltetec.torque.remote.ITorqueService;

/**
 * All state is static and shared by every caller. Lookups go through the ITorqueService in service,
 * with caches in front of it.
 */
public class TorqueData {
	public static final double GAUGE_WIDTH = 512;
	public static final double GAUGE_HEIGHT = 181;

	/** Log instance */
	private static Log2 log;

	/** The pids we know about */
	private static PID[] pids;

	/** Cache of floats for PID values */
	private static final Map<String, float[]> floatCache = new ConcurrentHashMap<String, float[]>();

	/** Timed cache of floats for PID values */
	private static final Map<String, float[]> timedFloatCache = new ConcurrentHashMap<String, float[]>();

	/** Timestamps for timed float cache */
	private static final Map<String, Long> floatTimestamps = new ConcurrentHashMap<String, Long>();

	/** Cache of longs for PID values */
	private static final Map<String, long[]> longCache = new ConcurrentHashMap<String, long[]>();

	/** Cache of strings for PID values */
	private static final Map<String, String[]> stringsCache = new ConcurrentHashMap<String, String[]>();

	/** The data provider */
	private static DialSettings dataProvider = ThemeManager.defaultDayTheme();

	/** The vehicle names */
	private static String[] vehicleNames;

	/** The file logger */
	private static FileLogger fileLogger;

	/** A lock around obd activity */
	public static final Object[] lock = new Object[0];

	/** Set the data provider */
	public static final void setDataProvider(DialSettings provider) {
		dataProvider = provider;
	}

	/** Get the data provider */
	public static final DialSettings getDataProvider() {
		return dataProvider;
	}

	/** Get the log class */
	public static final synchronized Log2 getLog() {
		if (log == null) {
			log = new Log2();
		}
		return log;
	}

	/** Clear the float and long caches */
	public static final void clearCaches() {
		// Leaves the strings cache and vehicle names in place. Neither clear method touches the
		// timed float cache; its entries expire by timestamp.
		floatCache.clear();
		longCache.clear();
	}

	/** Clear all caches */
	public static final void clearAllCaches() {
		floatCache.clear();
		longCache.clear();
		stringsCache.clear();
		vehicleNames = null;
	}

	/**
	 * Ask the service for the strings of the given PIDs; a single PID lookup is
	 * cached
	 */
	public static final String[] getPidValues(String[] ids) {
		String[] ret = null;
		// Only single-id requests are cached, keyed by that id; multi-id requests always reach the
		// service. A failure, including a null service or reply, yields null.
		if (ids.length == 1) {
			ret = stringsCache.get(ids[0]);
			if (ret != null) {
				return ret;
			}
		}
		try {
			ret = service.getPidInformation(ids);
			if (ids.length == 1) {
				stringsCache.put(ids[0], ret);
			}
		} catch (Throwable e) {
			Log2.recordException(e);
		}
		return ret;
	}

	/** Get vehicle names */
	public static final String[] getVehicleNames() {
		// Cached until clearAllCaches. A failure, including a null service, returns null and
		// caches nothing, so the next call tries again.
		if (vehicleNames != null) {
			return vehicleNames;
		}
		try {
			vehicleNames = service.getProfile();
			return vehicleNames;
		} catch (Throwable t) {
			Log2.recordException(t);
		}
		return null;
	}

	/** Get the pid value 50ms timeout */
	public static final Object getPidValue(Integer pid) {
		return getPidValueWithTimeout(pid, 50);
	}

	/** Get the pid value with cache timeout */
	public static final Object getPidValueWithTimeout(Integer pid, long timeout) {
		try {
			return getFloatValue(DeviceUtils.toHex(pid.intValue()) + ",0", timeout);
		} catch (Throwable t) {
			Log2.recordException(t);
		}
		// Failures read as 0f, the same as a real zero reading.
		return 0f;
	}

	/** Get a float value from the application using the given PID */
	public static final float getFloatValue(String pid, long timeout) {

		// Lookup order is the permanent cache, then the timed cache, then the service. Only a
		// timeout of 0 fills the permanent cache, which then serves that value until clearCaches.
		float[] reply = floatCache.get(pid);

		if (reply != null) {
			// If caching then return immediately
			return reply[0];
		}

		// Use the timed cache
		if (timeout > 0) {
			reply = timedFloatCache.get(pid);
			if (reply != null) {
				// See if it is still valid to use
				Long timestamp = floatTimestamps.get(pid);
				// Example: with timeout 50 and a fetch at elapsedRealtime 1000, the value is
				// served until 1049 and fetched again at 1050.
				if (timestamp != null && (SystemClock.elapsedRealtime() - timestamp) < timeout) {
					return reply[0];
				} else {
					floatTimestamps.remove(pid);
					timedFloatCache.remove(pid);
				}
			}
		}

		// Not in cache, so make a request for it with the given timeout
		try {
			// getFloatValue and getLongValue serialize their service calls on this lock.
			synchronized (lock) {
				reply = service.getFloatValues(new String[] { pid });
			}
			if (timeout == 0) {
				floatCache.put(pid, reply);
			}
			// Filled for every timeout, but only read when timeout is above 0.
			timedFloatCache.put(pid, reply);
			floatTimestamps.put(pid, SystemClock.elapsedRealtime());
			// A null reply makes the cache put throw, which lands in the catch below and yields
			// 0f.
			return reply[0];

		} catch (Throwable e) {
			Log2.recordException(e);
		}

		return 0f;
	}

	/** Get a long value from the application using the given PID */
	public static final long getLongValue(String pid, long timeout) {
		// There is no timed cache for longs: any timeout other than 0 asks the service on every
		// call.
		long[] reply = longCache.get(pid);

		// If caching and the result was found in cache, then return right away
		if (reply != null) {
			return reply[0];
		}

		// Not in cache, so query it then put the result in cache.
		try {
			synchronized (lock) {
				reply = service.getLongValues(new String[] { pid });
			}
			if (timeout == 0) {
				longCache.put(pid, reply);
			}
			return reply[0];

		} catch (Throwable e) {
			Log2.recordException(e);
		}

		return 0l;
	}

	/**
	 * Gets the value of the pid from the service, as a boolean for the boolean
	 * PIDs and as a float otherwise
	 */
	public static final Object getPidAsValue(Integer pid) {
		/*
		 * These PIDs are boolean but we get a float back so repackage it
		 */
		boolean isBoolPid = (pid.intValue() == 0xff5205 || pid.intValue() == 0xff5204);

		try {
			// The two listed ids come back as Boolean, true only above 0; every other id comes
			// back as Float.
			float f = getFloatValue(DeviceUtils.toHex(pid.intValue()) + ",0", 50);
			if (isBoolPid) {
				return f > 0;
			} else {
				return f;
			}
		} catch (Throwable t) {
			Log2.recordException(t);
		}
		return 0f;
	}

	/**
	 * Create a settings object with a maximum rpm of 7000, replaced by the
	 * service's value when available
	 */
	public static final VehicleSettings createSettings() {
		VehicleSettings settings = new VehicleSettings();
		settings.setMaxRpm(7000);
		try {
			// Index 5 of the vehicle name list becomes the maximum rpm, truncated toward zero:
			// "2500.9" gives 2500. A null list, a shorter list or an unparsable entry silently
			// keeps 7000.
			double maxRpm = Double.parseDouble(getVehicleNames()[5]);
			settings.setMaxRpm((int) maxRpm);
		} catch (Throwable t) {
		}
		return settings;
	}

	/**
	 * Get the file logger, creating it if needed
	 */
	public static final synchronized FileLogger getFileLogger() {
		if (fileLogger == null) {
			fileLogger = new FileLogger();
		}

		return fileLogger;
	}

	static long lastPidUpdate = 0; // Timestamp of when values were last
									// rebuilt.

	/** Get the available PIDs, rebuilt at most every 5 seconds */
	public static final PID[] getPids() {
		// Rebuilt at most once per 5000 ms of wall clock, and the same array is returned in
		// between. The starting value of 0 forces a rebuild on the first call.
		if (System.currentTimeMillis() > lastPidUpdate + 5000) {
			ArrayList<PID> lst = new ArrayList<PID>(40);
			if (service != null) {
				try {
					String[] names = service.getPidIds();
					// Ask for the PIDs
					String[] reply = service.getPidInformation(names);
					// Each reply is comma separated: name, group, unit, gain, offset, by position.
					// A malformed entry is skipped alone.
					for (int i = 0; i < names.length; i++) {
						try {
							String[] elms = reply[i].split(",");
							PID p = new PID(names[i]);
							p.setName(elms[0]);
							p.setGroup(elms[1]);
							p.setOffset(Float.parseFloat(elms[4]));
							p.setGain(Float.parseFloat(elms[3]));
							p.setUnit(elms[2]);
							p.setPersistent(false);
							lst.add(p);
						} catch (Throwable t) {
							Log2.recordException(t);
						}
					}
				} catch (Throwable e) {
					Log2.recordException(e);
				}
			} else {
				// Just get default PID
				for (Object[] o : Widget.pidDefinitions) {
					if ((((Integer) o[0]).intValue() == 1 || ((Integer) o[0]).intValue() == 0x2000
							|| ((Integer) o[0]).intValue() == 0x1000 || ((Integer) o[0]).intValue() == 0x9999 || ((Integer) o[0])
							.intValue() == 0x8888) && !o[3].equals(String.class)) {
						PID p = new PID(DeviceUtils.toHex(((Integer) o[1]).intValue()) + ",0");
						p.setMode(((Integer) o[0]).intValue());
						p.setName(o[2].toString());
						p.setValueClass((Class<?>) o[3]);
						p.setGroup(o[4].toString());
						// Offset and gain are truncated to int here, while the service path keeps
						// them as floats.
						p.setOffset(((Number) o[5]).intValue());
						p.setGain(((Number) o[6]).intValue());
						p.setUnit((String) o[7]);
						p.setScale(((Number) o[8]).floatValue());
						p.setPersistent(false);
						lst.add(p);
					}

				}
			}
			// Replaced even after a failure, so an empty or partial list stays for the next 5
			// seconds.
			pids = lst.toArray(new PID[lst.size()]);
			lastPidUpdate = System.currentTimeMillis();
		}
		return pids;
	}

	/** Get the vehicle name */
	public static final String getVehicleName() {
		try {
			// Index 0 holds the name; a null or empty list gives "Unknown vehicle".
			return getVehicleNames()[0];
		} catch (Throwable t) {
			Log2.recordException(t);
		}
		return "Unknown vehicle";
	}

	/**
	 * Read on every call. While it is null, getPids uses the built-in definitions and most lookups
	 * fall back to their defaults.
	 */
	public static ITorqueService service;

	/** App context */
	public static Context appContext = null;
}
