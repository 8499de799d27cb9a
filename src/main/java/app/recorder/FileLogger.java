package app.recorder;

import java.io.IOException;

/**
 * writeLine passes each line to the service's getPidsByFilter with an empty first argument.
 */
public class FileLogger {

	/**
	 * Write a line to the log, throws IOException if there's a problem, or the
	 * app is not running
	 */
	public void writeLine(String line) throws IOException {
		try {
			TorqueData.service.getPidsByFilter("", line);
		} catch (Throwable t) {
			Log2.recordException(t);
			// Any failure, including a null service, surfaces as an IOException wrapping the
			// cause.
			throw new IOException(t);
		}
	}

	/**
	 * File logger is ready
	 */
	public boolean isAvailable() {
		// This is always true, even without a service; unavailability shows only as an IOException
		// from writeLine.
		return true;
	}
}
