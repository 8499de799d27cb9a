package app.recorder;

/**
 * recordException and logMessage do nothing, and logError only calls recordException, so
 * everything passed here is dropped.
 */
public class Log2 {
	/** Is this a verbose device */
	public static final boolean VERBOSE = false;

	/** Is debugging on in this app */
	public static final boolean DEBUG = false;

	/** Log errors */
	public static final void logError(Throwable t) {
		recordException(t);
	}

	/** Record an exception; currently discarded */
	public static final void recordException(Throwable t) {
	}

	/** Log a message; currently discarded */
	public static void logMessage(String s) {
	}
}
