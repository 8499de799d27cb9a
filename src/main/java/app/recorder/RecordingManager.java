/*
 * Creates and deletes session directories under a torqueRecorder folder in the save location, and
 * starts a timer task that logs a session's pidlog.csv and video.srt. getInstance hands out one
 * shared instance and rebinds it to the latest activity on every call. Stop state is shared with
 * the log task through volatile flags. requestStop and cancel set these flags, while startLogging
 * resets them, cancels any earlier timer and schedules a new task at once.
 */
package app.recorder;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.soltetec.recorder.PluginActivity;

/**
 * Manages the session directories and the logging of recorded data.
 */

public class RecordingManager {

	/**
	 * Notification IDs are fixed offsets from one base, and the recording ID is the base itself.
	 */
	public static final int NOTIFICATION_ID_BASE = 16715777 + 4;
	public static final int NOTIFICATION_ID_RECORDING = 16715777;
	public static final int NOTIFICATION_ID_ALERT = 16715777 + 5;
	public static final int NOTIFICATION_ID_WARNING = 16715777 + 6;
	private static RecordingManager instance;
	volatile boolean stopped = false;
	volatile boolean running = false;
	volatile boolean stopRequested = false;
	PluginActivity activity;

	NumberFormat decimalFormat;
	NumberFormat preciseFormat;

	NumberFormat shortFormat;

	SimpleDateFormat timeFormat;

	private Timer timer;

	/** The log task writing now; one that a restart replaced stops at its next row */
	volatile LogRecordTask task;

	public RecordingManager(PluginActivity activity) {
		this.activity = activity;
		// English locale keeps the decimal point a dot whatever the device locale. The result is
		// padded to five integer digits with exactly two decimals; for example, 3.14159 gives
		// 00003.14.
		decimalFormat = NumberFormat.getInstance(Locale.ENGLISH);

		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMinimumIntegerDigits(5);
		decimalFormat.setGroupingUsed(false);

		preciseFormat = NumberFormat.getInstance(Locale.ENGLISH);

		// Always eight decimals with five-digit padding; for example, 51.5 gives 00051.50000000.
		preciseFormat.setMaximumFractionDigits(8);
		preciseFormat.setMinimumFractionDigits(8);
		preciseFormat.setMinimumIntegerDigits(5);
		preciseFormat.setGroupingUsed(false);


		shortFormat = NumberFormat.getInstance(Locale.ENGLISH);

		// At most one decimal and no padding; for example, 2.0 gives 2 and 2.46 gives 2.5.
		shortFormat.setMaximumFractionDigits(1);
		shortFormat.setMinimumFractionDigits(0);
		shortFormat.setMinimumIntegerDigits(0);
		shortFormat.setGroupingUsed(false);

		timeFormat = new SimpleDateFormat("HH:mm:ss,S", Locale.ENGLISH);
		// Fixed to GMT so formatted times do not shift with the device time zone.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public void setActivity(PluginActivity a) {
		activity = a;
	}

	/**
	 * Creates the session directory. If loop recording is enabled, it will delete older session directories to make room.
	 */
	public static File createSessionDir(Context context) {
		File baseDir = new File(DeviceUtils.getSaveLocation(context) + File.separator + "torqueRecorder");


		String sessionDir = Long.toString(System.currentTimeMillis());

		// Loop sessions are named Loop- plus milliseconds. Existing loop directories are counted
		// and the smallest timestamp among them is found.
		if (SettingsActivity.getBooleanPref(context, "loopRecording", false)) {
			sessionDir = "Loop-" + Long.toString(System.currentTimeMillis());

			File[] files = baseDir.listFiles();
			if (files != null) {
				long oldest = System.currentTimeMillis();
				int count = 0;

				for (File f : files) {
					if (f.getName().startsWith("Loop-")) {
						try {
							// The timestamp is the text after the first dash; a name that fails to
							// parse is recorded and not counted.
							long s = Long.parseLong(f.getName().substring(f.getName().indexOf("-") + 1, f.getName().length()));
							if (s < oldest) {
								oldest = s;
							}

							count++;
						} catch (Throwable e) {
							Log2.recordException(e);
						}
					}
				}

				// Only one directory, the oldest, is removed per call. For example, four existing
				// loop directories become three plus the new one.
				if (count >= 4) { // We've got more than 3 old files
					if (oldest != 0) {
						deleteSessionFiles(new File(baseDir, "Loop-" + Long.toString(oldest)));
					}
				}
			}
		}

		File thisSessionDir = new File(baseDir, sessionDir);
		thisSessionDir.mkdirs();

		try {
			// An empty .nomedia marker keeps the folder out of the Android media scan. A write
			// failure is recorded, and the directory is still returned.
			File f = new File(thisSessionDir, ".nomedia");
			FileOutputStream fos = new FileOutputStream(f);
			fos.write("\n\n".getBytes());
			fos.flush();
			fos.close();
		} catch (Throwable t) {
			Log2.recordException(t);
		}

		return thisSessionDir;
	}

	/**
	 * Deletes all the files in a directory and the directory as well.
	 */
	public static final void deleteSessionFiles(File sessionDir) {

		File mp4File = new File(sessionDir, "video.mp4");
		File srtFile = new File(sessionDir, "video.srt");
		File pngfile = new File(sessionDir, "thumbnail.png");
		File mediaFolderFile = new File(sessionDir, ".nomedia");
		File pidLogFile = new File(sessionDir, "pidlog.csv");
		File vboFile = new File(sessionDir, "dashboard.dat");

		// A video that cannot be deleted now is marked for deletion on exit. The other deletions
		// are tried once, and the directory delete succeeds only if it ends up empty.
		if (mp4File.delete() == false) {
			mp4File.deleteOnExit();
		}

		srtFile.delete();
		pngfile.delete();
		mediaFolderFile.delete();
		pidLogFile.delete();
		vboFile.delete();
		sessionDir.delete();
	}

	public static File getBaseDir(Context context) {
		File dir = new File(DeviceUtils.getSaveLocation(context) + File.separator + "torqueRecorder");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Unlike getBaseDir, this only builds the path and creates nothing.
	 */
	public static File getBaseDirUnder(Context context, File location) {
		File dir = new File(location + File.separator + "torqueRecorder");
		return dir;
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static final synchronized RecordingManager getInstance(PluginActivity activity) {
		if (instance == null) {
			instance = new RecordingManager(activity);
		}

		instance.setActivity(activity);

		return instance;
	}

	public void requestStop() {
		stopRequested = true;
	}

	public boolean isRecording() {
		return running;
	}

	/**
	 * Start logging data to the pidlog.csv file
	 */
	public synchronized void startLogging(File sessionDir) {
		running = false;
		stopRequested = false;

		// An earlier timer is cancelled with stopped raised for its task. The flag is lowered
		// again only once the new log file exists.
		if (timer != null) {
			stopped = true;
			timer.cancel();
		}


		File pidLogFile = new File(sessionDir, "pidlog.csv");
		File srtFile = new File(sessionDir, "video.srt");

		char[] charBuf = new char[8192];

		try {
			if (!pidLogFile.exists()) {
				pidLogFile.createNewFile();
			}

			stopped = false;
			timer = new Timer();

			Calendar cal1970 = Calendar.getInstance();
			cal1970.setTimeZone(TimeZone.getTimeZone("GMT"));
			cal1970.set(1970, 0, 0, 0, 0, 0);
			cal1970.set(Calendar.MILLISECOND, 0);

			// The start time is computed from a GMT calendar with milliseconds zeroed, so it does
			// not depend on the device time zone.
			long startTime = cal1970.getTimeInMillis();

			task = new LogRecordTask(this, pidLogFile, srtFile, startTime, charBuf);
			// A delay of 0 runs the task once, straight away, on the timer's own thread.
			timer.schedule(task, 0);

		} catch (Throwable ioe) {
		}

	}

	/**
	 * Writes a string builder to a writer in chunks of the buffer's size.
	 */
	public static void writeChunked(StringBuilder data, Writer fwx, char[] writeBuffer) throws IOException {
		int chunksize = writeBuffer.length;
		int startPos = 0;
		while (startPos < data.length()) {
			// The last chunk is cut to what remains. For example, 20000 characters with an 8192
			// buffer are written as 8192, 8192 and 3616, and an empty builder writes nothing.
			chunksize = Math.min(chunksize, data.length() - startPos);
			data.getChars(startPos, startPos + chunksize, writeBuffer, 0);
			fwx.write(writeBuffer, 0, chunksize);
			startPos += chunksize;
		}
	}

	public void cancel() {
		// Only sets the flag; the timer itself is cancelled by the next startLogging.
		stopped = true;
	}
}
