/*
 * Orders log files with "trackLog.csv" first, then newest first by a timestamp parsed from each
 * name after its first nine characters.
 */
package app.recorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class LogFileNameComparator implements Comparator {
	/**
	 * Month abbreviations are parsed in the default locale.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd_HH-mm-ss");

	@SuppressWarnings("unchecked")
	@Override
	public int compare(final Object lhs, final Object rhs) {

		final File f1 = (File) lhs;
		final File f2 = (File) rhs;

		// "trackLog.csv" sorts first, whichever side it is on.
		if (f1.getName().equals("trackLog.csv")) {
			return f2.getName().equals("trackLog.csv") ? 0 : -1;
		}
		if (f2.getName().equals("trackLog.csv")) {
			return 1;
		}

		try {
			final Date date1 = dateFormat.parse(f1.getName().substring(9));
			final Date date2 = dateFormat.parse(f2.getName().substring(9));

			// The arguments are swapped so later dates sort earlier.
			return date2.compareTo(date1);
		} catch (final Throwable e) {
			Log2.recordException(e);
			return f2.getName().compareToIgnoreCase(f1.getName());
		}

	}
}
