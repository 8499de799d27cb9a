package app.recorder;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Browses a recorded session log.
 */
public class DashboardLogReader {

	/**
	 * Slot A feeds GPS position and slot B feeds speed. Any other slot value feeds widget
	 * readings. Each slot keeps its own last time and byte offset.
	 */
	public static final int SLOT_A = 1;
	public static final int SLOT_B = 2;

	private File file;
	private long fileLength;
	private FileInputStream fileStream;
	private DataInputStream dataStream;

	private int sampleLineLength;
	private long startTime;

	private long lastTime;
	private long lastOffset;

	private long slotATime;
	private long slotAOffset;

	private long slotBTime;
	private long slotBOffset;

	/**
	 * Slot A reads stepMillis ahead of the requested time, and slot B reads twice that far ahead.
	 */
	public int stepMillis = 1000;

	private SampleValue sample = new SampleValue();

	private Vector<String> values = new Vector<String>();

	public DashboardLogReader(String file, DashboardLayout db) {
		super();
		this.file = new File(file);
		fileLength = this.file.length();
		scanHeader(this.file, db);
	}

	/**
	 * percent is a time in ms since the first row, not a percentage. The seek assumes bytes grow
	 * linearly with time: a 1,000,000 byte file with maxms 100,000 and percent 25,000 starts at
	 * byte 250,000.
	 */
	public void logPosition(RecordingPlayerActivity threejsActivity, DashboardLayout db, int percent, int maxms, int slot) {
		long time = lastTime;
		long skip = lastOffset;
		if (slot == SLOT_A) {
			percent = percent + stepMillis * 1;
			time = slotATime;
			skip = slotAOffset;
		} else if (slot == SLOT_B) {
			percent = percent + stepMillis * 2;
			time = slotBTime;
			skip = slotBOffset;
		}

		long offset = 0;
		long skipped = 0;
		long skippedlines = 0;


		try {
			long lengthOfFile = fileLength;
			offset = (int) ((double) lengthOfFile / maxms * percent);

			// Files under 200 bytes are treated as having no samples.
			if (file.length() < 200) {
				return;
			}

			fileStream = new FileInputStream(file);
			dataStream = new DataInputStream(fileStream);


			// When the target is 1 to 299 ms past the slot's last position, reading resumes from
			// the stored offset instead of the estimate.
			if (percent - time > 0 && percent - time < 300) {
				if (skip != 0) {
					offset = skip;
				}
				dataStream.skip(offset);
			} else {
				dataStream.skip(offset);
			}


			// Skip to the next line
			boolean feof = false;
			int c;
			// Also stops at end of file, after one extra read returning -1.
			while (((c = dataStream.read()) != '\n') && !feof) {
				if (c == -1)
					feof = true;
			}

			String line;

			line = dataStream.readLine();
			if (line == null) {
				return;
			}

			// Remember the length of a sample line
			if (sampleLineLength == 0) {
				sampleLineLength = line.length();
			}

			// Each row begins with its absolute timestamp in ms before the first comma.
			// Subtracting startTime gives ms since the first row.
			String t = line.substring(0, line.indexOf(','));
			long long_t = Long.parseLong(t) - startTime;

			// A row within 110 ms of the target counts as a hit.
			if (Math.abs(long_t - percent) < 110) {
				// We are in the right place
				parseRow(threejsActivity, db, line, slot);
				offset = offset + line.length() - 122;
			} else if (long_t - percent < 0) {
				// Under Read, need to skip from here
				while (percent - long_t > 0) {
					line = dataStream.readLine();

					if (line == null) {
						return;
					}

					skipped = skipped + line.length();

					t = line.substring(0, line.indexOf(','));
					long_t = Long.parseLong(t) - startTime;
				}
				parseRow(threejsActivity, db, line, slot);

				offset = offset + skipped - 122;
			} else {

				// Need to skip  back now.
				try {
					fileStream.close();
				} catch (Throwable e) {
				}
				fileStream = new FileInputStream(file);
				dataStream = new DataInputStream(fileStream);

				// Backs off to the estimate divided by 1.4, e.g. 250,000 becomes 178,571, then
				// reads forward to the first row at or past the target.
				dataStream.skip((long) (offset / 1.4));

				skipped = 0;
				while ((c = dataStream.read()) != '\n') {
					skipped++;
				}

				// Zero forces at least one row to be read.
				long_t = 0;

				// Need to skip  back now.
				while (percent - long_t > 0) {
					line = dataStream.readLine();

					if (line == null) {
						return;
					}

					skippedlines++;
					skipped = skipped + line.length();

					t = line.substring(0, line.indexOf(','));
					long_t = Long.parseLong(t) - startTime;
				}
				parseRow(threejsActivity, db, line, slot);

				offset = (long) (offset / 1.4) + skipped - 122;
			}

			// Set up ready to run faster next time this is called.
			if (slot == SLOT_A) {
				slotATime = long_t;
				slotAOffset = offset;
			} else if (slot == SLOT_B) {
				slotBTime = long_t;
				slotBOffset = offset;
			} else {
				lastTime = long_t;
				lastOffset = offset;
			}
		} catch (Throwable e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		} finally {
			try {
				fileStream.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Columns are time, GPS latitude, GPS longitude, bearing (read as the heading), five more GPS
	 * and G columns that are skipped, then one value per widget in widget order.
	 */
	public void parseRow(RecordingPlayerActivity threejsActivity, DashboardLayout db, String line, int n) {
		Widget[] g = db.getWidgets();

		StringTokenizer tk = new StringTokenizer(line, ",", false);
		tk.nextToken();
		float gpsLat = Float.parseFloat(tk.nextToken());
		float gpsLong = Float.parseFloat(tk.nextToken());
		String gpsSpeed = tk.nextToken();
		tk.nextToken();
		// Sats, HDOP and the three G columns
		for (int skip = 0; skip < 5; skip++) {
			tk.nextToken();
		}

		// gps
		if (n == SLOT_A) {
			// Coordinates are scaled by 1,000,000 and truncated, e.g. 51.5 gives 51500000.
			sample.lat = (int) (gpsLat * 1000000d);
			sample.lon = (int) (gpsLong * 1000000d);
		} else //speed
		if (n == SLOT_B) {
			sample.heading = Float.parseFloat(gpsSpeed);
			// Location is pushed only on slot B, using whatever coordinates slot A last stored.
			threejsActivity.updateLocation(sample);
		} else {
			values.clear();
			int i = 0;
			while (tk.hasMoreElements()) {
				String element = tk.nextToken();
				Float fv;
				try {
					// A bad value is logged, and i still advances, so later columns stay matched
					// to their widgets. Columns beyond the widget count throw here and are logged
					// one by one.
					fv = Float.parseFloat(element);
					g[i].setValue(fv, System.currentTimeMillis());
				} catch (Throwable e) {

					Log.e("TorqueRecorder", e.getMessage() + "  " + element, e);
				}

				i++;
			}

		}
		threejsActivity.refreshOverlay();
	}

	/**
	 * Read the first line to get the names of the values in the log
	 */
	public final void scanHeader(File file, DashboardLayout db) {
		try {

			FileInputStream fileReader = new FileInputStream(file);
			InputStreamReader isisr = new InputStreamReader(fileReader, "utf-8");
			BufferedReader buffreader = new BufferedReader(isisr);
			String line = null;
			Vector<String> names = new Vector<>();
			Vector<String> units = new Vector<>();
			Vector<String> values = new Vector<>();
			int rownum = 0;

			while ((line = buffreader.readLine()) != null) {

				// Read the first line
				if (line != null && line.startsWith("\"Time\"")) {
					StringTokenizer tk = new StringTokenizer(line, ",", false);
					tk.nextToken();  // Time
					tk.nextToken();  // GPS Lat
					tk.nextToken();  // GPS Long
					tk.nextToken();  // GPS Speed
					tk.nextToken();
					// Sats, HDOP and the three G columns
					for (int skip = 0; skip < 5; skip++) {
						tk.nextToken();
					}

					int i = 0;
					while (tk.hasMoreElements()) {
						String name = tk.nextToken().replace("\"", "");
						String unit = null;

						// See if we have many units, like Fuel Flowing (G/S) [1 / 3600 GAL/hr]
						if (name.contains("(") && name.contains(")")) {
							unit = name.substring(name.lastIndexOf("(") + 1, name.lastIndexOf(")"));
							name = name.substring(0, name.indexOf("("));
						}
						Widget[] g = db.getWidgets();

						names.add(name);
						units.add(unit);

						// Columns beyond the widget count are collected but shown on no widget.
						if (i < g.length) {
							g[i].setLabel(name);
							g[i].setUnit(unit);
						}

						i++;
					}

					// The header line does not count as a row
					continue;
				} else {
					try {
						StringTokenizer tk = new StringTokenizer(line, ",", false);
						String timeValue = tk.nextToken();
						tk.nextToken();  // GPS Lat
						tk.nextToken();  // GPS Long
						tk.nextToken();  // GPS Speed
						tk.nextToken();
						if (rownum == 0) {
							startTime = Long.parseLong(timeValue);
						}

						values.clear();
						while (tk.hasMoreElements()) {
							values.add(tk.nextToken());
						}
					} catch (Throwable t) {
						Log.e(getClass().getName(), t.getMessage(), t);
					}
				}

				rownum++;
				if (rownum > 1) {
					break;
				}
			}

			buffreader.close();
		} catch (IOException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}

}
