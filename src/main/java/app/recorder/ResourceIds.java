package app.recorder;

import org.soltetec.recorder.R;

/**
 * defaultdial and defaultsquare are not final and can be reassigned at run time, while the others
 * are inlined into callers.
 */
public class ResourceIds {

	/** IDs of various graphics */
	public static final class Drawable {

		/** Background */
		public static final int background = R.drawable.background;
		
		/** Compass */
		public static final int compass = R.drawable.compass;
		
		/** Compass needle */
		public static final int compassneedle = R.drawable.compassneedle;
		
		/** Default needle */
		public static final int defaultneedle = R.drawable.defaultneedle;
		
		/** Default dial */ 
		public static int defaultdial = R.drawable.defaultdial;
		
		/** Default square */
		public static int defaultsquare = R.drawable.defaultsquare;
		
		/** Inclinometer version 1 */
		public static final int inclinometer1 = R.drawable.inclinometer1;
		
		/** Inclinometer version 2 */
		public static final int inclinometer2 = R.drawable.inclinometer2;
		
		/** Inclinometer version 3 */
		public static final int inclinometer3 = R.drawable.inclinometer3;
		
		/** On indicator */
		public static final int on = R.drawable.on;

		/** Needle, compass hand and hub */
		public static final int vector_needle = R.drawable.vector_needle;
		public static final int compasshand = R.drawable.compasshand;
		public static final int compasshub = R.drawable.compasshub;
	}



}
