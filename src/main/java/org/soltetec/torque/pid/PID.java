package org.soltetec.torque.pid;

import app.recorder.DeviceUtils;
import app.recorder.Log2;
import app.recorder.Md5;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents a single sensor from the OBD module<br><br>
 */

@SuppressWarnings("serial")
public class PID implements Serializable {

	private static final int DEFAULT_FLAGS = 0x9000;

	private String name, group, shortName;

	private float offset, gain;

	private String unit;

	/**
	 * Transient fields are not serialized, so they come back null after deserialization. Every use
	 * creates them as needed or tolerates null.
	 */
	private transient ConcurrentHashMap<String, Object> extras;

	private Float lastValue;

	private transient ArrayList<String> responseLines;

	private transient ArrayList<String> requestLines;

	private int mode;

	private Class valueClass;

	private long timestamp;

	private transient boolean flagged = false;

	private int index = 0;

	private int pid = -1;

	private float scale = 1f;

	private boolean persistent = true;

	private String formula = "";

	private long readTime = 0;

	// Time until which the last value is held
	private long holdUntil = 0;

	/**
	 * Float.MIN_VALUE is the smallest positive float, not the most negative one.
	 */
	private float minValue = Float.MAX_VALUE;

	private float maxValue = Float.MIN_VALUE;

	public String label = null;

	private boolean hashDirty = true;

	private int cachedHash = 0;

	private int failCount = 0;

	private boolean visible = true;

	private boolean formulaHashStale = true;

	/**
	 * This starting value is never returned, because formulaHashStale starts true and forces a
	 * compute on first use.
	 */
	private long formulaHash = Integer.MAX_VALUE;

	private String description = null;

	private String comment = null;

	/**
	 * A unique key for this sensor
	 */
	private String key = "";

	/**
	 * The line this PID was created from.
	 */
	private String source = "";

	/**
	 * Creates a new PID object from the given string: a hex pid, optionally followed by a comma and further text.
	 *
	 * @param fileLine
	 */
	public PID(String fileLine) {
		// The pid is the hex text before the first comma, so "0d,Speed" gives 13. A leading minus
		// is accepted, and non-hex text throws NumberFormatException.
		if (fileLine.contains(",")) {
			pid = Integer.parseInt(fileLine.substring(0, fileLine.indexOf(",")), 16);
		} else {
			pid = Integer.parseInt(fileLine, 16);
		}
		// The full line is kept so matchesPrefix and isSpecial can look at it later.
		source = fileLine;
	}

	@Override
	public final boolean equals(Object anotherPID) {
		if (anotherPID == null) {
			return false;
		}
		// Equality rests on the name alone, and two PIDs with no name count as equal.
		if (getName() == null && ((PID) anotherPID).getName() == null) {
			return true;
		}
		if (getName() == null) {
			return false;
		}
		return getName().equals(((PID) anotherPID).getName());
	}

	@Override
	public final int hashCode() {
		if (hashDirty) {
			// The hash of the name, which equality rests on, is cached. Only setters that set
			// hashDirty make it recompute on the next call.
			cachedHash = String.valueOf(name).hashCode();
			hashDirty = false;
		}
		return cachedHash;
	}

	public void addRequestLine(String request) {
		if (requestLines == null) {
			requestLines = new ArrayList();
		}
		requestLines.add(request);
	}

	/**
	 * Adds a line to the response cache
	 *
	 * @param response
	 */
	public void addResponseLine(String response) {
		if (responseLines == null) {
			responseLines = new ArrayList();
		}
		responseLines.add(response);
	}

	public ArrayList<String> getResponseLines() {
		return responseLines;
	}

	/**
	 * After this call both getters return null until a new line is added.
	 */
	public void clearLines() {
		requestLines = null;
		responseLines = null;
	}

	public ArrayList<String> getRequestLines() {
		return requestLines;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	@Override
	public final String toString() {
		return name;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	/**
	 * Synchronized so two callers cannot each create a separate map. Reads in getExtra are not
	 * synchronized.
	 */
	public synchronized void putExtra(String key, Object object) {
		try {
			if (extras == null) {
				extras = new ConcurrentHashMap(); // Let's create it as needed
			}
			extras.put(key, object);
		} catch (Throwable t) {
			Log2.recordException(t);
		}
	}

	public Object getExtra(String key) {
		if (extras == null) {
			return null;
		}
		return extras.get(key);
	}

	public void clearExtras() {
		extras = null;
	}

	/**
	 * A non-persistent PID gets the same key every time, from an MD5 of pid, mode and name in
	 * decimal (pid 13, mode 1, "Speed" hashes "13/1/Speed"). A persistent one gets a random UUID,
	 * which getKey stores so it stays fixed for this object.
	 */
	private final String generateKey() {
		if (!persistent) {
			return new Md5().hexDigest(pid + "/" + mode + "/" + name);
		} else {
			return UUID.randomUUID().toString();
		}
	}

	public final long getFormulaHash() {
		// An empty or null formula always hashes to 0, and nothing is cached.
		if (formula == null || formula.length() == 0) {
			return 0;
		}
		if (formulaHashStale) {
			formulaHash = formula.hashCode() + Integer.MAX_VALUE;
			formulaHashStale = false;
		}

		return formulaHash;
	}

	/**
	 * Returns true if this command's source starts with the given string (case insensitive)
	 *
	 * @param prefix Start of string, lower case
	 * @return True if values starts with given prefix
	 */
	public final boolean matchesPrefix(String prefix) {
		// Sources longer than 6 characters are matched as text. Shorter ones fall back to the hex
		// form of pid, which never matches when pid is 0. The prefix must already be lower case.
		if (source != null && source.length() > 6) {
			return source.toLowerCase(Locale.ENGLISH).startsWith(prefix);
		} else {
			if (pid == 0) {
				return false;
			}
			return DeviceUtils.toHex(pid).toLowerCase(Locale.ENGLISH).startsWith(prefix);
		}
	}

	public final int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The key is generated lazily on first request and kept afterwards.
	 */
	public final String getKey() {
		if (key == null || key.length() == 0) {
			key = generateKey();
		}
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * A PID is special when its number is negative or its source line starts with "-".
	 */
	public boolean isSpecial() {
		boolean special = pid < 0;
		if (!special && getSource() != null) {
			if (getSource().startsWith("-")) {
				special = true;
			}
		}
		return special;
	}

	public final int getPid() {
		return pid;
	}

	/**
	 * Positive pids sort by value. Zero and negative ones map to -pid + 87, so -5 sorts as 92 and
	 * 0 as 87, among the positive pids.
	 */
	public final int getSortKey() {
		if (pid > 0) {
			return pid;
		} else {
			return -pid + 87;
		}
	}

	public void setPid(final int _pid) {
		this.pid = _pid;
		hashDirty = true;
	}

	public final String getName() {
		return name;
	}

	public void setName(final String _name) {
		this.name = _name;
		hashDirty = true;
	}

	public Class getValueClass() {
		return this.valueClass;
	}

	public void setValueClass(final Class valueClass) {
		this.valueClass = valueClass;
		hashDirty = true;
	}

	public final String getGroup() {
		return this.group;
	}

	public void setGroup(String group) {
		this.group = group;
		hashDirty = true;
	}

	public final float getOffset() {
		return this.offset;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public final float getGain() {
		return this.gain;
	}

	public void setGain(float gain) {
		this.gain = gain;
	}

	public final String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public final float getScale() {
		// A zero scale is replaced by 1 and written back, so callers always get a non-zero value.
		if (this.scale == 0) {
			this.scale = 1;
		}
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
		hashDirty = true;
	}

	public final String getShortName() {
		return shortName;
	}

	public final String getDisplayName() {
		return shortName;
	}

	public void setShortName(final String _shortName) {
		this.shortName = _shortName;
		hashDirty = true;
	}

	/**
	 * Returns the data mode that this PID is for
	 *
	 * @return
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Sets the data mode that this PID is for
	 *
	 * @return
	 */
	public void setMode(final int mode) {
		this.mode = mode;
		hashDirty = true;
	}

	public final boolean isPersistent() {
		return this.persistent;
	}

	/**
	 * Sets whether or not this PID is persistent
	 *
	 * @param persistent
	 */
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
		hashDirty = true;
	}

	/**
	 * Returns the formula to be used for this PID
	 *
	 * @return
	 */
	public String getFormula() {
		return formula;
	}


	/**
	 * Returns true if this PID should be visible
	 *
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}


	/**
	 * Set whether this PID should be visible
	 *
	 * @return
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	/**
	 * Sets the formula to be used for this PID
	 *
	 * @param formula
	 */
	public void setFormula(final String formula) {
		this.formula = formula;
		hashDirty = true;
		formulaHashStale = true;
	}


	/**
	 * Reads the last value that was cached
	 * @param markRead
	 * @return
	 */
	public Float readValue(boolean markRead) {
		// Passing true stamps readTime, so isFresh stays true for the next 3 seconds.
		if (markRead) {
			readTime = System.currentTimeMillis();
		}

		return lastValue;
	}

	/**
	 * Holds the last value that was cached for 3 secs
	 * @param hold
	 * @return
	 */
	public Float holdValue(boolean hold) {
		if (hold) {
			// readTime is pushed 3 s ahead, so isFresh stays true for up to 6 s, while isHeld
			// lasts 3 s.
			readTime = System.currentTimeMillis() + 3000;
			holdUntil = System.currentTimeMillis() + 3000;
		}

		return lastValue;
	}

	/**
	 * Returns true if this value was read within the last 3 secs
	 * @return
	 */
	public boolean isFresh() {
		return readTime + 3000 > System.currentTimeMillis();
	}

	/**
	 * Returns true while the last value is being held
	 * @return
	 */
	public boolean isHeld() {
		return holdUntil > System.currentTimeMillis();
	}

	public boolean isRecent() {
		// True for 5 seconds after setLastValue.
		return timestamp + 5000 > System.currentTimeMillis();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setLastValue(Float value) {
		this.lastValue = value;
		this.timestamp = System.currentTimeMillis();
	}


	public void noOp() {

	}

	/**
	 * Call this to reset the fail count
	 */
	public void reset() {
		failCount = 0;
		lastValue = null;
		// A zero timestamp makes isRecent false until the next setLastValue.
		timestamp = 0;
	}

	public boolean isUsable() {
		// Below 3 failures the PID is usable. After that it is usable only while a cached value
		// exists. readValue(false) leaves readTime untouched.
		if (failCount < 3) {
			return true;
		} else {
			return (readValue(false) != null);
		}

	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
