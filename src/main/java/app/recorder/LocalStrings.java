package app.recorder;

import java.util.Properties;

public class LocalStrings {

	private final static Properties properties = new Properties();

	/**
	 * Lookup the local string
	 * 
	 * @param name
	 *            The name of the string to lookup
	 */
	public static String lookup(String name) {
		// Found strings are kept for the life of the process, and nothing here clears them.
		String property = properties.getProperty(name);
		if (property != null) {
			return property;
		}

		if (TorqueData.service == null) {
			// Without a service the name itself is returned and nothing is cached, so a later call
			// retries.
			return name;
		}

		try {
			property = TorqueData.service.getStringValue(name);
			// A null reply makes Properties.put throw, and the name is returned instead.
			properties.put(name, property);
			return property;
		} catch (Throwable e) {
			Log2.recordException(e);
		}
		return name;
	}
}
