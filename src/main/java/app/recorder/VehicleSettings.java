/*
 * Holds a single maxRpm value behind a getter and setter, with no shared state.
 */
package app.recorder;

public class VehicleSettings {
	/**
	 * Default is 7000. The setter accepts any value unchecked.
	 */
	private int maxRpm = 4000 + (3 * 1000);

	public int getMaxRpm() {
		return maxRpm;
	}

	public void setMaxRpm(final int maxRpm) {
		this.maxRpm = maxRpm;
	}
}
