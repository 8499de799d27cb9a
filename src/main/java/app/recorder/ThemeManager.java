/*
 * Turns theme files stored under .torque on external storage into a DialSettings and pushes it
 * onto the shared PaintPalette paints and onto TorqueData. loadTheme asks the service for the
 * current theme name. It loads that theme's properties and images through loadThemeFiles when
 * properties.txt exists, and otherwise falls back to built-in day or night defaults. It then calls
 * applyTheme, which sets typefaces, text scale and colours on the static paint lists. Both default
 * builders also rewrite the static ResourceIds drawables, so the default built last decides them.
 */
package app.recorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import org.soltetec.recorder.R;

public class ThemeManager {

	public static final String DIAL_BACKGROUND_FILE = "dial_background.png";
	public static final String DISPLAY_BACKGROUND_FILE = "display_background.png";
	public static final String BACKGROUND_FILE = "background.jpg";
	public static final String BACKGROUND_OLD_FILE = "backgroundold.jpg";
	public static final String NEEDLE_FILE = "needle.png";
	public static final String LOGO_FILE = "logo.png";
	public static final String PROPERTIES_FILE = "properties.txt";
	public static final String FONT_FILE = "font.ttf";
	
	public final static File THEME_ZIP=new File(Environment.getExternalStorageDirectory()
			+ File.separator + ".torque" + File.separator + "theme.zip");
	/**
	 * THEME_DIR serves every theme name except "night" when the nightThemes preference is on; see
	 * themeDirFor.
	 */
	public final static File THEME_DIR=new File(Environment.getExternalStorageDirectory()
			+ File.separator + ".torque" + File.separator + "themeDir");
	public final static File THEME_DIR_NIGHT=new File(Environment.getExternalStorageDirectory()
			+ File.separator + ".torque" + File.separator + "themeDirNight");

	/**
	 * Its typeface is the fallback in applyTheme when no theme font is loaded.
	 */
	public final static Paint TEXT_PAINT = new Paint();

	/**
	 * When useTheme is off, this returns the day defaults without touching the paints or the data
	 * provider, although the defaultDayTheme call still sets the day drawables.
	 */
	public final static DialSettings loadTheme(Context ctx) {
		DialSettings theme = defaultDayTheme();

		boolean useTheme = SettingsActivity.getBooleanPref(ctx, "useTheme", true);
		if (useTheme) {
			DialSettings loadedTheme = null;

			String currentTheme = "day";
			// If the service call throws, the name stays "day".
			try {
				currentTheme = TorqueData.service.currentThemeName();
			} catch (Throwable err) {
				Log2.recordException(err);
			}

			PaintPalette.initPaints();

			if (hasTheme(currentTheme)) {
				try {
					// Any failure while reading the files yields the night defaults, whatever the
					// current theme name is.
					loadedTheme = loadThemeFiles(currentTheme);
				} catch (Throwable err) {
					loadedTheme = defaultNightTheme();
					Log2.recordException(err);
				}
			}
			// Null when no theme is installed or loadThemeFiles finds no properties.txt; the
			// defaults of the current theme, night or day, are then rebuilt and applied.
			if (loadedTheme == null) {
				theme = applyTheme("night".equals(currentTheme) ? defaultNightTheme() : defaultDayTheme(), currentTheme);
			} else {
				theme = applyTheme(loadedTheme, currentTheme);
			}

			// The settings become TorqueData's data provider only on this path.
			TorqueData.setDataProvider(theme);
		}
		return theme;

	}

	/**
	 * The two default builders set the same needle file and dial geometry. They differ only in the
	 * two ResourceIds drawables they write into static fields, and every call repeats that write.
	 */
	public static final DialSettings defaultDayTheme() {
		DialSettings theme = new DialSettings();

		theme.needleBackgroundFile = DialSettings.DEFAULT_NEEDLE_FILE;

		theme.dialNeedleOffset = 0.325f;
		theme.dialNeedleSizeRatio = 0.5f;
		theme.dialTickLength = 3.8f;

		ResourceIds.Drawable.defaultsquare = R.drawable.carbackgound6;
		ResourceIds.Drawable.defaultdial = R.drawable.carbackgound5;
		return theme;
	}

	public static final DialSettings defaultNightTheme() {
		DialSettings theme = new DialSettings();

		theme.needleBackgroundFile = DialSettings.DEFAULT_NEEDLE_FILE;

		theme.dialNeedleOffset = 0.325f;
		theme.dialNeedleSizeRatio = 0.5f;
		theme.dialTickLength = 3.8f;

		ResourceIds.Drawable.defaultsquare = R.drawable.car23nightbg;
		ResourceIds.Drawable.defaultdial = R.drawable.car23nighted;
		return theme;
	}

	/**
	 * Example: with nightThemes on, "night" maps to themeDirNight and "day" to themeDir. With it
	 * off, both map to themeDir, so day and night share the same files.
	 */
	public static final File themeDirFor(String theme) {
		boolean nightTheme = PrefCache.getBoolean("nightThemes", false);
		if (nightTheme && theme.equals("night")) {
			return THEME_DIR_NIGHT;
		} else {
			return THEME_DIR;
		}
	}

	/**
	 * Deletes every entry in the theme directory, checking for null because listFiles returns null
	 * when the directory is missing, and only logs errors. The named deletes that follow still run
	 * if the listing failed, and deleting a file that is already gone just returns false. Finally
	 * the day defaults, tagged with themeName, are applied to the paints.
	 */
	public static final void clearTheme(String themeName) {
		try {
			File propsFile = new File(themeDirFor(themeName), PROPERTIES_FILE);
			File dir = propsFile.getParentFile();
			File[] list = dir.listFiles();
			if (list != null) {
				for (File file : list) {
					file.delete();
				}
			}
		} catch (Throwable err) {
			Log2.recordException(err);
		}

		PaintPalette.initPaints();
		new File(themeDirFor(themeName), FONT_FILE).delete();
		new File(themeDirFor(themeName), PROPERTIES_FILE).delete();
		new File(themeDirFor(themeName), DIAL_BACKGROUND_FILE).delete();
		new File(themeDirFor(themeName), DISPLAY_BACKGROUND_FILE).delete();
		new File(themeDirFor(themeName), BACKGROUND_FILE).delete();
		new File(themeDirFor(themeName), BACKGROUND_OLD_FILE).delete();
		new File(themeDirFor(themeName), LOGO_FILE).delete();

		DialSettings x = defaultDayTheme();
		x.setTheme(themeName);

		applyTheme(x, themeName);
	}

	/**
	 * A theme counts as installed only when its properties.txt exists; image files on their own
	 * are not enough.
	 */
	public static final boolean hasTheme(String currentTheme) {
		File pFile = new File(themeDirFor(currentTheme), PROPERTIES_FILE);
		boolean exists = pFile.exists();

		return exists;
	}

	/**
	 * Returns null when properties.txt is missing. Otherwise the settings come from the properties
	 * file, and each image is attached only if it exists: logo.png goes to setNeedleFile and
	 * needle.png to setNeedleBackgroundFile. Nothing here is caught, so exceptions reach the
	 * caller.
	 */
	public static final DialSettings loadThemeFiles(String currentTheme) throws IOException {

		// Load properties
		File pFile = new File(themeDirFor(currentTheme), PROPERTIES_FILE);
		boolean exists = pFile.exists();
		if (exists) {
			PaintPalette.initPaints();

			DialSettings theme = new DialSettings();
			theme.loadSettings(new File(themeDirFor(currentTheme), PROPERTIES_FILE));

			// Does background file exist?
			if (new File(themeDirFor(currentTheme), DIAL_BACKGROUND_FILE).exists()) {
				theme.setDialBackgroundFile(new File(themeDirFor(currentTheme), DIAL_BACKGROUND_FILE));
			}
			if (new File(themeDirFor(currentTheme), DISPLAY_BACKGROUND_FILE).exists()) {
				theme.setDisplayBackgroundFile(new File(themeDirFor(currentTheme), DISPLAY_BACKGROUND_FILE));
			}
			if (new File(themeDirFor(currentTheme), BACKGROUND_FILE).exists()) {
				theme.setOverlayFile(new File(themeDirFor(currentTheme), BACKGROUND_FILE));
			}
			if (new File(themeDirFor(currentTheme), LOGO_FILE).exists()) {
				theme.setNeedleFile(new File(themeDirFor(currentTheme), LOGO_FILE));
			}
			if (new File(themeDirFor(currentTheme), NEEDLE_FILE).exists()) {
				theme.setNeedleBackgroundFile(new File(themeDirFor(currentTheme), NEEDLE_FILE));
			}
			theme.setTheme(currentTheme);
			return theme;
		}
		return null;
	}

	/**
	 * Chooses a typeface in steps, each replacing the last: TEXT_PAINT's typeface, then
	 * theme.getFont() in blackFillPaint's style, then font.ttf from the theme directory when it
	 * exists. A failure at any step is logged and keeps the previous choice.
	 */
	public static final DialSettings applyTheme(DialSettings theme, String currentTheme) {
		// The BitmapLoader cache is emptied first, so bitmaps held from the previous theme are
		// dropped.
		BitmapLoader.bitmaps.clear();
		Typeface tf = null;
		try {

			Paint p = PaintPalette.blackFillPaint;
			int style = Typeface.NORMAL;
			Typeface typeface = TEXT_PAINT.getTypeface();
			if (p.getTypeface() != null) {
				style = p.getTypeface().getStyle();
			}

			try {
				typeface = Typeface.create(theme.getFont(), style);

			} catch (Throwable err) {
				Log2.recordException(err);
			}

			try {
				Log2.logMessage("Test1");
				// The parent of the display background path is the theme directory itself, so this
				// checks for font.ttf in themeDirFor(currentTheme). Typeface.createFromFile(File)
				// is found by reflection and invoked as a static method with a null receiver.
				if (new File(new File(themeDirFor(currentTheme), DISPLAY_BACKGROUND_FILE).getParent(), FONT_FILE).exists()) {
					Log2.logMessage("Test2");
					try {
						Method createFromFile = Typeface.class.getMethod("createFromFile", File.class);
						File d = new File(new File(themeDirFor(currentTheme), DISPLAY_BACKGROUND_FILE).getParent(),
								FONT_FILE);
						typeface = (Typeface) createFromFile.invoke(null, d);
						Log2.logMessage("Test3");
					} catch (Throwable err) {
						Log2.recordException(err);
					}
				}
			} catch (Throwable err) {
				Log2.recordException(err);
			}

			Log2.logMessage("Test4" + typeface);
			tf = typeface;
		} catch (Throwable err) {
			Log2.recordException(err);
		}

		Typeface valueTypeface = null;
		try {

			// valueFont.ttf affects only the yellow highlight paints. If the file exists but fails
			// to load, TEXT_PAINT's typeface is used instead; if it is absent, those paints keep
			// the general typeface.
			if (new File(new File(themeDirFor(currentTheme), DISPLAY_BACKGROUND_FILE).getParent(), "valueFont.ttf")
					.exists()) {

				valueTypeface = TEXT_PAINT.getTypeface();
				try {
					Method createFromFile = Typeface.class.getMethod("createFromFile", File.class);
					File d = new File(new File(themeDirFor(currentTheme), DISPLAY_BACKGROUND_FILE).getParent(),
							"valueFont.ttf");
					valueTypeface = (Typeface) createFromFile.invoke(null, d);
				} catch (Throwable err) {
					Log2.recordException(err);
				}
			}
		} catch (Throwable err) {
			Log2.recordException(err);
		}

		for (Paint paint : PaintPalette.allPaints) {

			if (tf != null) {
				paint.setTypeface(tf);
			}

			// The scale multiplies each paint's current size, so applying a theme twice without
			// reinitialising the paints compounds it. Example: scale 1.2 turns size 20 into 24,
			// and a second pass turns it into 28.8.
			paint.setTextSize(paint.getTextSize() * theme.getFontScale());
		}
		// The colour loops run after the typeface loop and assign colours by paint group: titles,
		// values, indicators, ticks. A paint that sits in more than one list keeps the colour of
		// the last loop that reaches it.
		for (Paint paint : PaintPalette.textPaints) {
			paint.setColor(theme.getDisplayTitleColour());
		}
		for (Paint paint : PaintPalette.yellowHighlightPaints) {
			Log2.logMessage("Typefave:" + valueTypeface + "  " + tf);
			if (valueTypeface != null) {
				paint.setTypeface(valueTypeface);
			}
			paint.setColor(theme.getDisplayValueColour());
		}
		for (Paint paint : PaintPalette.roundStrokePaints) {
			paint.setColor(theme.getDisplayIndicatorColour());
		}
		for (Paint paint : PaintPalette.whiteFillPaints) {
			paint.setColor(theme.getDisplayTickColour());
		}

		// This colour is read after the colour loops, so it reflects any recolouring above. Alpha
		// 90 out of 255 makes the translucent copy about 35% opaque.
		int c = PaintPalette.whiteTextPaint24.getColor();
		PaintPalette.translucentTextPaint.setColor(Color.argb(90, Color.red(c), Color.green(c), Color.blue(c)));

		int hsv = theme.updateFlasherColour;
		PaintPalette.buildAlphaTable(hsv);
		return theme;
	}

}
