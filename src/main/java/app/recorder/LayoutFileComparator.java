/*
 * Sorting with it puts the most recently modified file first. Equal times fall back to names
 * compared ignoring case, so "B.json" comes before "c.json".
 */
package app.recorder;

import java.io.File;
import java.util.Comparator;

/**
 * Orders exported layout files newest first; files saved at the same moment by name.
 */
public class LayoutFileComparator implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {
		int byTime = Long.compare(rhs.lastModified(), lhs.lastModified());
		return byTime != 0 ? byTime : lhs.getName().compareToIgnoreCase(rhs.getName());
	}
}
