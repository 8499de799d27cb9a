/*
 * Keeps the dashboard's widgets, builds them from a properties text (the bundled default asset or
 * a saved file), rescales their saved positions to the current pixel size, draws them onto a
 * Canvas and writes them back in the same key format. The Vector widgets is the working list, and
 * every change ends by rebuilding widgetArray, the snapshot that draw and getWidgets read without
 * locking. Both loaders clear the list and pass the parsed Properties to applyProperties, which
 * always appends both camera displays. The constructor calls init last, so an override sees width
 * and height already set.
 */
package app.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import org.soltetec.recorder.PluginActivity;

/**
 * Base code for the dasboard - this holds the actual gauges and controls that will be displayed. Dependent 
 * on the implementation.
 */
public class DashboardLayout {
	/**
	 * Default per-widget displayscale used when an entry has no displayscale key.
	 */
	public static final float HALF_SCALE = 0.5f;
	private Context context;
	/**
	 * Current dashboard size in pixels; positions read from a file are scaled from the size stored
	 * there to these values.
	 */
	public int width = 0;
	public int height = 0;
	
	/**
	 * Working list; it is changed under the lock on this or on the Vector itself, depending on the
	 * method.
	 */
	private Vector<Widget> widgets = new Vector<Widget>();
	/**
	 * Snapshot of widgets, replaced by a new array after each change and never edited in place; it
	 * is null until the first add or load, and draw then paints nothing.
	 */
	private Widget[] widgetArray = null;
	public static final String WIDTH_KEY = "width";
	public static final String HEIGHT_KEY = "height";
	public static final String DPI_KEY = "dpi";
	private Timer timer;

	public DashboardLayout( Context context, int width, int height )
	{
		Log2.logMessage( "DASHBOARD SIZE:" + width + ", " + height);
		// A zero side is rejected before any state is set.
		if (width==0||height==0) throw new RuntimeException("Incorrect size for dash:" + width + "," + height);
		this.context = context;
		this.width = width;
		this.height = height;
		init();
	}
	
	public void removeWidget( Widget w )
	{
		widgets.remove(w);
		// The snapshot is rebuilt even when w was not in the list.
		widgetArray = (Widget[])widgets.toArray(new Widget[0]);
	}
	
	public void reload( Context con )
	{
		// Holds the lock on this while loadDefaults takes the widgets lock, so the clear and
		// reload happen as one step for callers that also lock this.
		synchronized(this) {
			widgets.clear();
			loadDefaults( con );
		}
	}
	
	/** 
	 * Load default settings.
	 */
	public void loadDefaults( Context con )
	{
		// On any failure, such as a missing asset or bad text, the error is logged and the list
		// stays cleared, but widgetArray keeps its previous array because only applyProperties
		// rebuilds it.
		synchronized (widgets)
		{
			try {
				widgets.clear();
				
				Properties p = new Properties();
				p.load( new StringReader( DeviceUtils.readAsset("trackrecorder.dat", TorqueData.appContext) ) );
				
				applyProperties( con, p );
			} catch (Throwable e) {
				Log2.recordException(e);
			}
		}
	}
	
	public final void replaceWidget( Widget oldwidget, Widget newwidget ) {
		// The new widget takes the old one's position; if oldwidget is absent, indexOf returns -1
		// and set throws.
		newwidget.setX(oldwidget.getX());
		newwidget.setY(oldwidget.getY());

		widgets.set( widgets.indexOf( oldwidget ), newwidget );
		widgetArray = (Widget[])widgets.toArray(new Widget[0]); 
		
	}
	
	public final void addWidget( Widget w ) {
		synchronized (this)
		{
			widgets.add( w );
			widgetArray = (Widget[])widgets.toArray(new Widget[0]); 
		}
	}

	/**
	 * Returns the shared snapshot, not a copy; because changes swap in a new array, an array a
	 * caller holds never changes under it.
	 */
	public final Widget[] getWidgets() {
		return widgetArray;
	}
	
	public final void draw( Canvas c, int orientation ) {
		// Only 90 turns the canvas; any other value draws unrotated.
		if (orientation==90) {
			// The layout keeps its own width and height; only the canvas turns.
			c.rotate(-orientation,height,0);
			c.translate(0, -height);
		}
		if ( widgetArray != null ) {
			for ( Widget w : widgetArray ) {
					
					// Each widget's scale and translate are undone by restore, so they never stack
					// across widgets.
					c.save();
					c.scale(w.drawScale,w.drawScale);
					
					// The translate comes after the scale, so it is multiplied by drawScale: for
					// posX 100 the device offset is 90 at scale 0.3, 50 at 0.5, -100 at 2.0 and
					// -50 at 1.5, while exactly 1.0 and any other value above 1 get no offset.
					if (w.drawScale<=0.3f) {
						c.translate( w.posX*3f, w.posY*3 );
					} else if (w.drawScale<1.0f) {
						c.translate( w.posX, w.posY );
					} else if (w.drawScale==2.0f) {
						c.translate( -(w.posX/w.drawScale), -(w.posY/w.drawScale) );
					} else if (w.drawScale==1.5f) {
						c.translate( -(w.posX/3), -(w.posY/3) );
					}
					// A widget that throws while drawing is logged and skipped, and restore still
					// runs, so the next widget starts from the saved canvas state.
					try {
						w.draw(c);
						w.drawWarning(c);
					} catch (Throwable e) {
						Log2.recordException(e);
					}
				c.restore();
			}
		}
	}

	public void release() {
	}
	
	/**
	 * Empty hook, run at the end of the constructor.
	 */
	public void init() {
	}
	
	public void loadFromFile( Context con, File f )
	{
		// A read or parse failure is logged and leaves the list empty, so the fallback below does
		// not run.
		synchronized (widgets)
		{
			try {
				widgets.clear();
				
				Properties p = new Properties();
				FileInputStream fis = new FileInputStream(f);
				InputStreamReader inr = new InputStreamReader(fis, "utf-8");
				// Properties.load undoes the escapes Properties.save writes in saveToFile.
				p.load(inr);
				// Closing the reader also closes the FileInputStream under it.
				inr.close();
				
				applyProperties( con, p );
			} catch (Throwable e) {
				Log2.recordException(e);
			}
			
			// If more than one widget was loaded and every one sits at (0,0), the bundled defaults
			// replace them; a single widget at (0,0) is kept.
			if (widgets.size()>1)
			{
				boolean moved = false;
				for ( Widget w : widgets )
				{
					if ((w.getX()!=0)||(w.getY()!=0)) { moved = true; break; }
				}
				
				if (!moved)
				{
					loadDefaults(con);
				}
			}
		}
	}
	
	/**
	 * Reads entries keyed x0, y0, pid0, class0 and so on. Each entry has its own try, so a bad
	 * entry is logged and skipped while the index still advances. Missing width and height keys
	 * default to the current size, which means no rescaling.
	 */
	private final void applyProperties( Context con, Properties p ) 
	{
		synchronized (widgets)
		{
			try {
				int w = Integer.parseInt( p.getProperty(WIDTH_KEY, Integer.toString(width) ) );
				int h = Integer.parseInt( p.getProperty(HEIGHT_KEY, Integer.toString(height) ) );
				// The dpi is only checked to be a valid number
				Float.parseFloat( p.getProperty(DPI_KEY, Float.toString(PrefCache.displayScale) ) );
				
				boolean added_cam1 = false;
				boolean added_cam2 = false;
				
				int c = 0;
				// Reading stops after 100 entries or at the first missing x key, so with x0, x1
				// and x3 present only entries 0 and 1 load.
				while ( c < 100 && p.getProperty("x"+c ) != null ) {
					try {
						float x = Float.parseFloat( p.getProperty("x"+c ) );
						float y = Float.parseFloat( p.getProperty("y"+c ) );
						
						// Positions are scaled by current over saved size: x 100 saved at width
						// 1280 becomes 150 at width 1920.
						if (w!=width || h!=height) {
							x *= (float) width / w;
							y *= (float) height / h;
						}
						String pidstr = p.getProperty("pid"+c);
						int pid = 0;
						try {
							// The pid is the hex text before any comma, so "1a,3" gives 26. Empty
							// text gives 0, and a parse failure or a missing pid key is logged and
							// also leaves 0.
							if (pidstr.contains(",")) {
								pid = Integer.parseInt( pidstr.substring( 0, pidstr.indexOf(",") ), 16 );
							} else {
								if (pidstr.length()>0) pid = Integer.parseInt( pidstr, 16 );
							}
						} catch (Throwable e) {
							Log2.recordException(e);
						}
						
						// Missing type and scale fall back to "7" and 1; a missing max or min
						// makes parseFloat throw, so the entry is skipped.
						String type = p.getProperty("type"+c, "7" );
						float scale = Float.parseFloat( p.getProperty("scale"+c, "1" ) );
						
						float displayScale = Float.parseFloat( p.getProperty("displayscale"+c, Float.toString( HALF_SCALE ) ) );
						String clz = p.getProperty("class"+c );
						String unit = p.getProperty("unit"+c );
						String label = p.getProperty("label"+c );
						float max = Float.parseFloat( p.getProperty("max"+c ) );
						float min = Float.parseFloat( p.getProperty("min"+c ) );
						
						// Parsed from the pid text the same way as pid, and used only to choose
						// the default decimal count when there is no decimals key.
						int mindp = 0;
						if (pidstr!=null && pidstr.length()>0) {
							try {
								if (pidstr.contains(",")) {
									mindp = Integer.parseInt( pidstr.substring( 0, pidstr.indexOf(",") ), 16 );
								} else {
									mindp = Integer.parseInt( pidstr, 16 );
								}
							} catch (Throwable e) {
								Log2.recordException(e);
							}
						}
						
						int decimals = Integer.parseInt( p.getProperty("decimals"+c, Integer.toString( Widget.getDefaultDecimals(mindp) ) ) );
						// An entry with no pid key is skipped here, since equalsIgnoreCase on null
						// throws. For the key "0c,0" with the service present, scale becomes 1000
						// and max ends as 7.
						if (pidstr.equalsIgnoreCase("0c,0")) {
							try {
								if (TorqueData.service!=null) {
									String[] a = TorqueData.getVehicleNames();
									max = (int)Double.parseDouble(a[5]);
									scale = 1000.0f;
									max=7.0f;
								}
							} catch (Throwable e) {
								Log2.recordException(e);
							}
						} else {
							// Otherwise a zero max is taken from the fourth comma field of the
							// service's value text, truncated to an int and divided by scale:
							// "7500.9" with scale 1000 gives 7.5.
							try {
								if (max==0&&TorqueData.service!=null) {
									String[] a = TorqueData.getPidValues( new String[]{pidstr} );
									a = a[0].split(",");
									max = (int)Double.parseDouble(a[3]) / scale;
								}
							} catch (Throwable e) {
								Log2.recordException(e);
							}
						}
						Log2.logMessage("DIAL:" + pidstr + " " + scale );
						// A zero scale is stored as 1.
						if (scale==0.0f) scale=1.0f;
						
						// Maps the words "Degrees" and "Deg." back to the degree sign, undoing the
						// spelling that saveToFile writes.
						if (unit!=null) unit = unit.replace('°', '°').replace("Degrees", "°").replace("Deg.", "°");
						
						// Class names ending in Digital are loaded as the Readout widget class.
						if (clz.endsWith("Digital")) clz = "org.soltetec.torque.widgets.Readout";
						
						Widget widget = null;
						
						// The first camera entry gets the first camera display and every later one
						// gets the second. The flags let the code after the loop append whichever
						// display no entry placed, so a load always ends with both.
						if (clz.endsWith("CameraDisplay")) {
							if (!added_cam1) {
								widget = PluginActivity.getInstance().getFirstCameraDisplay();
								added_cam1 = true;
							} else {
								widget = PluginActivity.getInstance().getSecondCameraDisplay();
								added_cam2 = true;
							}
						} else {
							// Any other class is built through its no-argument constructor; an
							// unknown class throws and the entry is skipped.
							widget = (Widget)Class.forName(clz).newInstance();
						}
						
						// Empty pid text becomes a null key, which saveToFile writes back as empty
						// text.
						widget.setPidKey( pidstr.length() > 0 ? pidstr : null );
						// Reverses saveToFile's change of "²" to "2" in labels.
						if (label!=null) label = label.replace("CO2", "CO²");
						
						widget.setPid( pid );
						widget.setUnit( unit );
						widget.setDecimalPlaces(decimals);
						// Without warning keys, the limits default to Float.MAX_VALUE and
						// Float.MIN_VALUE.
						widget.setHighWarning(Float.parseFloat(p.getProperty("highwarning"+c, Float.toString(Float.MAX_VALUE))));
						widget.setLowWarning(Float.parseFloat(p.getProperty("lowwarning"+c, Float.toString(Float.MIN_VALUE))));
						if (p.getProperty("source"+c) != null) widget.setSource(p.getProperty("source"+c));
						widget.setLabel( label );
						widget.setMin( min );
						widget.setMax( max );
						widget.setScale( scale );
						widget.setDisplayScale( displayScale );
						
						// Scaled positions are truncated: 150.7 becomes 150.
						widget.setY(  (int)y  );
						widget.setX(  (int)x  );
						widget.setType(type);
	
						widgets.add( widget );
					} catch (Throwable e) {
						Log2.recordException(e);
					}
					
					c++;
				}	
				if (!added_cam1) {
					widgets.add(PluginActivity.getInstance().getFirstCameraDisplay());
				}
				if (!added_cam2) {
					widgets.add(PluginActivity.getInstance().getSecondCameraDisplay());
				}
			} catch (Throwable e) {
				Log2.recordException(e);
			}
			// Rebuilt even after an outer failure, so draw sees whatever widgets were added before
			// it.
			widgetArray = (Widget[])widgets.toArray(new Widget[0]); 
		}
	}
	
	
	public void saveToFile( Context con, File f ) {
		// Entries are numbered by k, which advances only once all of a widget's keys are set. A
		// widget that throws is therefore skipped without leaving a gap, which would stop
		// applyProperties early.
		synchronized (widgets) {
			try {
				Properties p = new Properties();
				p.setProperty(WIDTH_KEY, Integer.toString(width));
				p.setProperty(HEIGHT_KEY, Integer.toString(height));
				p.setProperty(DPI_KEY, Float.toString(PrefCache.displayScale));
				
				int k = 0;
				Widget[] w = getWidgets();
				for ( Widget o : w ) {
					try {
						Widget ww = o;
						
						p.setProperty("x"+k, Float.toString(ww.getX()) );
						p.setProperty("y"+k, Float.toString(ww.getY()) );
						// Displays without a sensor, unit or title are saved with empty text.
						p.setProperty("pid"+k, ww.getPidKey() == null ? "" : ww.getPidKey());
						p.setProperty("type"+k, ww.getType());
						p.setProperty("scale"+k, Float.toString(ww.getScale()) );

						p.setProperty("displayscale"+k, Float.toString(ww.getDisplayScale()) );
						p.setProperty("class"+k, ww.getClass().getName() );
						String unit = ww.getUnit();
						// Degree and superscript-two signs are written as plain text, and
						// applyProperties turns them back on load.
						if (unit!=null) unit = unit.replace("°", "Degrees").replace("²", "2");
						p.setProperty("unit"+k, unit == null ? "" : unit);
						String label = ww.getLabel();
						if (label!=null) label = label.replace("²", "2");
						p.setProperty("label"+k, label == null ? "" : label );
						p.setProperty("max"+k, Float.toString(ww.getMax()) );
						p.setProperty("min"+k, Float.toString(ww.getMin()) );
						p.setProperty("decimals"+k, Integer.toString(ww.getDecimalPlaces()) );
						p.setProperty("highwarning"+k, Float.toString(ww.getHighWarning()) );
						p.setProperty("lowwarning"+k, Float.toString(ww.getLowWarning()) );
						p.setProperty("source"+k, ww.getConfigValue() );
							k++;
					} catch (Throwable e) {
						Log2.recordException(e);
					}
				} 
				
				// Returning here leaves any existing file untouched.
				if (k==0) {
					// Oops no widgets for some reason
					return;
				}
				
				// The text goes to a temporary file beside f and is renamed over f only when it
				// exceeds 30 bytes, so a failed or nearly empty write keeps the old file.
				File tmpFile = new File( f.getParentFile(), "tempfile.tmp" );
				tmpFile.getParentFile().mkdirs();
				// Removes a temporary file left by an earlier save.
				tmpFile.delete();
				FileOutputStream fos = new FileOutputStream( tmpFile );
				p.save(fos, "");
				fos.flush();
				fos.close();
				if (tmpFile.length()>30) {
					f.delete();
					tmpFile.renameTo( f );
				}
			} catch (Throwable e) {
				Log2.recordException(e);				
			}
		}
		
	}
	
	
	/**
	 * The folder from which RecorderFileProvider serves files.
	 */
	public static File getDataFolder(Context con) {
		return RecordingManager.getBaseDir(con);
	}
	/**
	 * Builds the saved-layout path under external storage; the file name matches the bundled
	 * default asset.
	 */
	public static File getDataFile(Context con) {
		return new File(RecordingManager.getBaseDirUnder(con,
				Environment.getExternalStorageDirectory())
				+ File.separator + "trackrecorder.dat");
	}
	
}
