/*
 * Abstract base holding the state all displays share: position, value extremes, user limits,
 * warning thresholds and styling. Subclasses supply drawing, geometry, value handling and
 * animation. Most setters here only store a field; setMax and setMin also reset the fallback
 * limits, and setMin records the default minimum, whereas setMinLimit moves only the current
 * minimum. drawWarning reads the live value from TorqueData by pidKey, not the last value fed
 * through setValue. The static pidDefinitions table and the text constants are shared by every
 * display.
 */
package app.recorder;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.soltetec.recorder.PluginActivity;
import org.soltetec.torque.pid.PID;

/**
 * A display on the dashboard. DashboardLayout places, scales and draws it; SensorUpdateTask feeds
 * it values with setValue and ChannelPollTask calls animate every frame. Positions are in screen
 * pixels, and posX/posY stay -9999 until the display is placed, so it centres itself on its first
 * draw.
 */
public abstract class Widget {

	/** Built-in sensor definitions: {mode, pid, name, value class, group, offset, gain, unit, scale} */
	public static Object[][] pidDefinitions = new Object[0][];

	/** Shown while Torque has not reported a value yet, and once it has but the sensor is silent */
	public static String noDataText = "...";
	public static String dashText = "-";

	public int posX = -9999;
	public int posY = -9999;

	/** Needle or face angle and the angle it eases towards */
	public float rotation;
	public float targetRotation;
	public int frameCounter;

	/** Set when the position or a text changes, so the next draw lays out again */
	public boolean dirty;

	/** No bitmaps are loaded while this is set */
	public boolean disabled;

	/** The scale DashboardLayout draws the display at */
	public float drawScale = DashboardLayout.HALF_SCALE;

	/** Time of the last sample, 0 while none has arrived */
	public long lastUpdate;

	/** The sensor as a number (12 is rpm) and as Torque's key, such as "0c,0" */
	public int pid;
	public String pidKey;

	/** The sensor definition given with setPidDef; its label replaces the value text */
	public PID overrideSensor;

	/**
	 * Taken from TorqueData once, when the display object is created, so each display keeps the
	 * provider that was current then.
	 */
	public DialSettings dialSettings = TorqueData.getDataProvider();

	/** Decimal places of the value, -1 for the display's default */
	public Integer decimals = -1;

	/** Limits the user fixed: 0 and Float.MAX_VALUE mean none, so the display auto-scales */
	public float fixedMax = 0;
	public float fixedMin = Float.MAX_VALUE;

	/** The scale's limits in scaled units (value / scale) and the ones they fall back to */
	public float scaleMax;
	public float scaleMin;
	public float fallbackMax;
	public float fallbackMin;

	/** Scaled extremes for the min/max markers; Float.MIN_VALUE and Float.MAX_VALUE mean unset */
	public float maxTarget = Float.MIN_VALUE;
	public float minTarget = Float.MAX_VALUE;

	/** The highest and lowest values seen, for the "Max:" text, and the best time */
	public float maxSeen;
	public float minSeen;
	public float bestTime = Float.MAX_VALUE;

	/** Flash the display above the high or below the low warning; the extremes mean never */
	private float highWarning = Float.MAX_VALUE;
	private float lowWarning = Float.MIN_VALUE;

	private String source;
	private String group;
	private int index = -1;
	private int color;
	private int accentColor;
	private float baseScale = 1f;
	private String prefix;
	private String format;
	private float lowValue;
	private float highValue;
	private float defaultMin;

	public abstract void draw(Canvas canvas);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getX();

	public abstract int getY();

	public abstract void setX(int x);

	public abstract void setY(int y);

	/** The divisor that turns a value into scaled units (1000 for rpm) */
	public abstract float getScale();

	public abstract void setScale(float scale);

	public abstract boolean isShowBorder();

	public abstract void setShowBorder(boolean showBorder);

	/** The size code: "7" small, "11" medium, "8" large */
	public abstract String getType();

	public abstract void setType(String type);

	public abstract String getUnit();

	public abstract void setUnit(String unit);

	/** The title */
	public abstract String getLabel();

	public abstract void setLabel(String label);

	/** Feeds a value and the time Torque sampled it, 0 when it has none */
	public abstract void setValue(float value, long time);

	/** Moves the needles one frame */
	public abstract void animate();

	/** Loads the bitmaps that are not loaded yet */
	public void prepare() {
	}

	/** Drops the bitmaps, so the next prepare loads them again */
	public void recycle() {
	}

	/** Asks for the dashboard to be drawn again */
	public void invalidate() {
		// postInvalidate can be called from any thread; with no activity or no dashboard view
		// nothing is posted.
		PluginActivity activity = PluginActivity.getInstance();
		if (activity != null && PluginActivity.getDashboardView(activity) != null) {
			PluginActivity.getDashboardView(activity).postInvalidate();
		}
	}

	/** Forgets the recorded extremes */
	public void reset() {
		// Puts the markers back to the same values the fields start with, while maxSeen and
		// minSeen go to 0 rather than to those extremes.
		maxTarget = Float.MIN_VALUE;
		minTarget = Float.MAX_VALUE;
		maxSeen = 0;
		minSeen = 0;
		bestTime = Float.MAX_VALUE;
	}

	public void setMaxValue(float value, boolean rebuild) {
		// Only records the fixed limit; scaleMax and scaleMin are left as they are here.
		fixedMax = value;
	}

	public void setMinValue(float value, boolean rebuild) {
		fixedMin = value;
	}

	public float getMaxValue() {
		return fixedMax;
	}

	public float getMinValue() {
		return fixedMin;
	}

	public void setMax(float max) {
		// Sets both the current scale maximum and the value it falls back to, so after setMax(8)
		// getMax() returns 8 until scaleMax is changed again.
		scaleMax = max;
		fallbackMax = max;
	}

	public void setMin(float min) {
		// Also records defaultMin for getDefaultMin. setMinLimit instead moves only scaleMin, so
		// the fallback and the default survive a temporary limit.
		scaleMin = min;
		fallbackMin = min;
		defaultMin = min;
	}

	public float getMax() {
		return scaleMax;
	}

	public float getMin() {
		return scaleMin;
	}

	/** The minimum the display had before the user fixed one */
	public float getDefaultMin() {
		return defaultMin;
	}

	public void setMinLimit(float min) {
		scaleMin = min;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPidKey() {
		return pidKey;
	}

	public void setPidKey(String pidKey) {
		this.pidKey = pidKey;
	}

	public void setPidDef(PID pid) {
		overrideSensor = pid;
	}

	/** Torque's unit for the sensor, which FormulaEvaluator turns into the unit shown */
	public String readRawUnit() {
		try {
			// With no service connected the call fails and the catch returns null, as it does for
			// any error from the service.
			return TorqueData.service.getUnits(new String[] { pidKey })[0];
		} catch (Throwable t) {
			return null;
		}
	}

	/** True while Torque is not connected, so a missing value is still on its way */
	public boolean isLoading() {
		return TorqueData.service == null;
	}

	/** Whether a display hides parts of itself; none does, so value and needle always show */
	public boolean isHideEnabled() {
		return false;
	}

	public boolean hideValue() {
		return false;
	}

	public boolean hideNeedle() {
		return false;
	}

	/** Whether the number shows, so its decimal places can be set */
	public boolean showsNumber() {
		return false;
	}

	public int getDecimalPlaces() {
		return decimals;
	}

	public void setDecimalPlaces(int decimals) {
		this.decimals = decimals;
	}

	/** The decimal places a sensor gets until the user sets them: the display's own default */
	public static int getDefaultDecimals(int pid) {
		// Returns -1 for every pid.
		return -1;
	}

	public float getDisplayScale() {
		return drawScale;
	}

	public void setDisplayScale(float scale) {
		drawScale = scale;
	}

	/** A display that follows the finger shows its border until it is dropped */
	public void setDragging(boolean dragging) {
		// Border visibility follows the drag state, so dropping hides the border even if it was
		// shown before the drag.
		setShowBorder(dragging);
	}

	/**
	 * Blinks a red veil over the display, half a second on and half off, while Torque's value is
	 * above the high warning or below the low one.
	 */
	public void drawWarning(Canvas canvas) {
		// With no key, or with both thresholds still at their starting values, nothing is read or
		// drawn. Float.MIN_VALUE is the smallest positive float, not the most negative, so a low
		// warning of exactly that value counts as none.
		if (pidKey == null || (highWarning == Float.MAX_VALUE && lowWarning == Float.MIN_VALUE)) {
			return;
		}
		// The live value comes from TorqueData by key; the 50 is passed through as given.
		float value = TorqueData.getFloatValue(pidKey, 50);
		// The high check needs no starting-value test because no finite value exceeds
		// Float.MAX_VALUE. With high 100 and low 10, a value of 105 or 5 is beyond and 50 is not.
		boolean beyond = value > highWarning || (lowWarning != Float.MIN_VALUE && value < lowWarning);
		// The blink follows the wall clock: a time ending in 1 250 ms gives 250 and draws the
		// veil, and 1 750 gives 750 and draws nothing. It changes only when the dashboard is
		// redrawn.
		if (beyond && System.currentTimeMillis() % 1000 < 500) {
			// The veil covers the display's bounds from getX/getY and getWidth/getHeight, with 8
			// px rounded corners.
			canvas.drawRoundRect(new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight()), 8, 8, PaintPalette.redFillAlphaPaint);
		}
	}

	public float getHighWarning() {
		return highWarning;
	}

	public void setHighWarning(float value) {
		highWarning = value;
	}

	public float getLowWarning() {
		return lowWarning;
	}

	public void setLowWarning(float value) {
		lowWarning = value;
	}

	/** The unit Torque gives and the unit shown, between which FormulaEvaluator converts */
	public String getScaleMin() {
		// Neither method returns a number, and this one is null when the raw unit cannot be read.
		return readRawUnit();
	}

	public String getScaleMax() {
		return getUnit();
	}

	public void setSource(String source) {
		this.source = source;
	}

	/** The text set with setSource, such as the on/off wording */
	public String getConfigValue() {
		// Never null: an unset source reads as the empty string.
		return source == null ? "" : source;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** The row of a pid in pidDefinitions, -1 when it has none */
	public static int indexFor(int pid) {
		for (int i = 0; i < pidDefinitions.length; i++) {
			// Column 1 of each row must hold the pid as an Integer, or the cast throws. The first
			// match wins, so with duplicate pids the earliest row is returned, and the default
			// empty table gives -1 for every lookup.
			if (((Integer) pidDefinitions[i][1]).intValue() == pid) {
				return i;
			}
		}
		return -1;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getAccentColor() {
		return accentColor;
	}

	public void setAccentColor(int color) {
		accentColor = color;
	}

	public float getBaseScale() {
		return baseScale;
	}

	public void setBaseScale(float scale) {
		baseScale = scale;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/** The sensor's own range */
	public void setLowValue(float value) {
		lowValue = value;
	}

	public void setHighValue(float value) {
		highValue = value;
	}

	/** Sets up what every display shares before the first is made */
	public static void initDefaults() {
		// noDataText is run through LocalStrings, while dashText goes back to its plain default.
		noDataText = LocalStrings.lookup("...");
		dashText = "-";
	}
}
