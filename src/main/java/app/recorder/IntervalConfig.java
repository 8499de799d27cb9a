package app.recorder;

public class IntervalConfig {
	/**
	 * Default is 7000. The setter accepts any value unchecked.
	 */
	private int interval = 4000 + (3 * 1000);

	public int getInterval() {
		return interval;
	}

	public void setInterval(final int interval) {
		this.interval = interval;
	}
}
