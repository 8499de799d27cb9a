package app.recorder;

import org.soltetec.recorder.R;

/**
 * Resource ids are written as numbers, so each must match the id generated for its drawable.
 * defaultdial and defaultsquare are not final and can be reassigned at run time, while the others
 * are inlined into callers.
 */
public class ResourceIds {

	/** IDs of various graphics */
	public static final class Drawable2 {

		/** Background */
		public static final int background = 0x7f020054;
		
		/** Compass */
		public static final int compass = 0x7f020058;
		
		/** Compass needle */
		public static final int compassneedle = 0x7f02005d;
		
		/** Default needle */
		public static final int defaultneedle = 0x7f02005f;
		
		/** Default dial */ 
		public static int defaultdial = 0x7f02005a;
		
		/** Default square */
		public static int defaultsquare = 0x7f02005c;
		
		/** Inclinometer version 1 */
		public static final int inclinometer1 = 0x7f020081;
		
		/** Inclinometer version 2 */
		public static final int inclinometer2 = 0x7f020082;
		
		/** Inclinometer version 3 */
		public static final int inclinometer3 = 0x7f020083;
		
		/** On indicator */
		public static final int on = 0x7f020095;

		/** Needle, compass hand and hub */
		public static final int vector_needle = R.drawable.vector_needle;
		public static final int compasshand = R.drawable.compasshand;
		public static final int compasshub = R.drawable.compasshub;
	}



}
