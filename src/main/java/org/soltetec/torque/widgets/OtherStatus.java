/*
 * Draws a square status panel that reads two PID values from TorqueData and turns each into one
 * text line from a fixed eight-entry table, choosing the entry by bit position. setType has to run
 * before drawing, because it sets width, height, the centre point and the background bitmap; until
 * then only the constructor's 100x60 defaults exist and centerX is zero. draw lays out a title and
 * then, for each status, a heading and a one- or two-line answer, stepping the shared textY field,
 * which drawTwoLineText also advances. setValue formats a converted value into valueText, but draw
 * never reads it.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.FileLogger;
import app.recorder.LocalStrings;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;

/**
 * Widget showing the fuel system status and the secondary air status.
 */
public class OtherStatus extends Widget {

	private NumberFormat	formatter;
	/**
	 * Size code returned by getType; setType maps "7", "11" and "8" to pixel sizes, and "8" is the
	 * starting code.
	 */
	private String			size	= "8";
	private boolean			borderVisible;
	private int				smallSizeIndex;
	private int				mediumSizeIndex;
	private int				largeSizeIndex;
	private int				sizeIndex;
	private RectF			bounds;
	private Bitmap			background;
	private int				width;
	private int				height;
	private int				centerX;
	private int				centerY;
	private String			unit;
	private final Rect		unitBounds;
	private final Rect		unitBoundsLarge;
	private final Rect		unitBoundsSmall;
	private String			label;
	private final Rect		labelBounds;
	private final Rect		labelBoundsLarge;
	private final Rect		labelBoundsSmall;
	private String			valueText;
	private final Rect		valueBounds;
	private final Rect		valueBoundsLarge;
	private final Rect		valueBoundsSmall;
	private float			lastValue;
	private float 			currentValue;
	private final float		scale;
	private long			lastUpdate;
	private boolean			unusedFlag;
	private int spacing;
	
	public String[] fuelStatusTexts;
	public String[] secondaryAirTexts;
	
	private float textY;
	
	/**
	 * Linear conversion used in setValue as value * scaleFactor + offset. It persists between
	 * calls, so a unit outside the four handled families reuses the last pair (initially 1 and 0).
	 */
	float scaleFactor;
	float offset;
	
	public OtherStatus() {
		smallSizeIndex = 2;
		mediumSizeIndex = 1;
		largeSizeIndex = 0;
		sizeIndex = largeSizeIndex;
		bounds = new RectF();
		width = (int) (100 * PrefCache.displayScale);
		height = (int) (60 * PrefCache.displayScale);
		formatter = NumberFormat.getInstance();
		unit = "";
		unitBounds = new Rect();
		unitBoundsLarge = new Rect();
		unitBoundsSmall = new Rect();
		label = "";
		labelBounds = new Rect();
		labelBoundsLarge = new Rect();
		labelBoundsSmall = new Rect();
		valueText = "-";
		valueBounds = new Rect();
		valueBoundsLarge = new Rect();
		valueBoundsSmall = new Rect();
		scale = PrefCache.displayScale;
		lastUpdate = 0;
		// Exactly one fraction digit, so 12 formats as "12.0" with the locale's decimal separator.
		formatter.setMaximumFractionDigits(1);
		formatter.setMinimumFractionDigits(1);
		
		// Indexed by bit position, least significant first: bit 0 selects entry 0. Entries
		// containing a line break are split by drawTwoLineText into two centred lines.
		fuelStatusTexts = new String[]{
		LocalStrings.lookup("Open loop due to insufficient\ntemperature"),
		LocalStrings.lookup("Closed loop, using O2 sensor\nfor fuel mix"),
		LocalStrings.lookup("Open loop due to engine load\nor deceleration"),
		LocalStrings.lookup("Open loop due to system failure"),
		LocalStrings.lookup("Closed loop, using 1 O2\nsensor (feedback fault)"),
		LocalStrings.lookup("Unassigned value (5)"),
		LocalStrings.lookup("Unassigned value (6)"),
		LocalStrings.lookup("Unassigned value (7)")
		};
		
		// Indexed by bit position in the same way as fuelStatusTexts.
		secondaryAirTexts = new String[]{
				LocalStrings.lookup("Upstream of catalytic converter"),
				LocalStrings.lookup("Downstream of catalitic converter"),
				LocalStrings.lookup("From outside atmosphere or off"),
				LocalStrings.lookup("Unassigned value (3)"),
				LocalStrings.lookup("Unassigned value (4)"),
				LocalStrings.lookup("Unassigned value (5)"),
				LocalStrings.lookup("Unassigned value (6)"),
				LocalStrings.lookup("Unassigned value (7)")
		};
		
		scaleFactor = 1.0f;
		offset = 0;
	}

	@Override
	public final void recycle() {
		background = null;
	}

	@Override
	public void draw(Canvas canvas) {
		// -9999 marks a widget that has not been placed yet; it is centred on the canvas, e.g. an
		// 800x480 canvas and a 300 px widget give posX 250 and posY 90.
		if (posX == -9999) {
			posY = canvas.getHeight() / 2 - height / 2;
			posX = canvas.getWidth() / 2 - width / 2;
		}
		canvas.save();
		// Rotation pivots on the widget centre in canvas coordinates, so it must happen before the
		// translate below.
		if (rotation != 0.0F)
			canvas.rotate(rotation, posX + centerX, posY + centerY);
		bounds.left = posX;
		bounds.right = posX + width;
		bounds.top = posY;
		bounds.bottom = posY + height;
		if (background != null && !background.isRecycled())
			canvas.drawBitmap(background, posX, posY, null);
		// From here on, coordinates are relative to the widget's top-left corner, which is why
		// centerX alone centres text horizontally.
		canvas.translate(posX, posY);
		
		String title = LocalStrings.lookup("Component Status");
		PaintPalette.whiteTextPaint17.getTextBounds(title, 0, title.length(), unitBounds);
		canvas.drawText(title, centerX - unitBounds.width() / 2, scale * 46F, PaintPalette.whiteTextPaint17);
		
		textY = scale * 58f;
		
		// -999 means "no reading" and stays if the PID returns null.
		Integer fuelStatus = -999;
		Integer secondaryAir = -999;
		
		FileLogger fileLogger = TorqueData.getFileLogger();
		if (fileLogger != null && fileLogger.isAvailable()) {
			if (TorqueData.getPidValue(0x00FF_122B) != null) {
				fuelStatus = ((Number) TorqueData.getPidAsValue(0x00FF_122B)).intValue();
			}
			if (TorqueData.getPidValue(0x00FF_122C) != null) {
				secondaryAir = ((Number) TorqueData.getPidAsValue(0x00FF_122C)).intValue();
			}
			
			String fuelStatusString = "-";
			String secondaryAirString = "-";
			
			if (fuelStatus == null || fuelStatus == -999) {
				fuelStatusString = LocalStrings.lookup("No data / Not supported");
			} else {
				// All eight bits are scanned and each set bit overwrites the text, so the highest
				// set bit wins: 2 (00000010) picks entry 1, and 6 (00000110) picks entry 2. A
				// value of 0 leaves the text as "-".
				for (int i = 0; i < 8; i++) {
					if (extractBits(fuelStatus, i, 1) == 1) {
						fuelStatusString = fuelStatusTexts[i];
					}
				}
			}
			
			if (secondaryAir == null || secondaryAir == -999) {
				secondaryAirString = LocalStrings.lookup("No data / Not supported");
			} else {
				for (int i = 0; i < 8; i++) {
					if (extractBits(secondaryAir, i, 1) == 1) {
						secondaryAirString = secondaryAirTexts[i];
					}
				}
			}
			
			// With scale 1, textY goes 58 to 76 for this heading and 94 for the answer. A two-line
			// answer moves it to 112 inside drawTwoLineText, and the next line adds one blank line
			// of 18.
			drawCenteredText(canvas, LocalStrings.lookup("Fuel System Status"), textY += 18f * PrefCache.displayScale);
			drawTwoLineText(canvas, fuelStatusString, textY += 18f * PrefCache.displayScale);
			textY += 18f * PrefCache.displayScale;
			
			drawCenteredText(canvas, LocalStrings.lookup("Secondary Air Status"), textY += 18f * PrefCache.displayScale);
			drawTwoLineText(canvas, secondaryAirString, textY += 18f * PrefCache.displayScale);
			textY += 18f * PrefCache.displayScale;
		} else {
			String waitingText = LocalStrings.lookup("Waiting for OBD Connection...");
			PaintPalette.whiteTextPaint17.getTextBounds(waitingText, 0, waitingText.length(), unitBounds);
			// The waiting message sits at a fixed height and does not use textY.
			canvas.drawText(waitingText, centerX - unitBounds.width() / 2, scale * 156F, PaintPalette.whiteTextPaint17);
		}
		
		canvas.restore();
		// Drawn after restore, so the border is unrotated, in canvas coordinates, and painted over
		// everything drawn above.
		if (borderVisible) {
			bounds.left = posX;
			bounds.right = posX + width;
			bounds.top = posY;
			bounds.bottom = posY + height;
			canvas.drawRoundRect(bounds, 4F, 4F, PaintPalette.navyFillPaint);
			canvas.drawRoundRect(bounds, 4F, 4F, PaintPalette.orangeStrokePaint);
		}
	}
	
	public void drawCenteredText(Canvas canvas, String text, float posY) {
		// Measures into the shared unitBounds and subtracts half the width from centerX to centre
		// the text.
		PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), unitBounds);
		canvas.drawText(text, centerX - unitBounds.width() / 2, posY, PaintPalette.whiteTextPaint17);
	}
	
	/**
	 * Splits only at the first line break and draws the second part one line (18 * displayScale)
	 * lower. It also moves textY down by that line, so the caller's next step lands below the
	 * second line.
	 */
	public void drawTwoLineText(Canvas canvas, String text, float posY) {
		if (text.contains("\n")) {
			String line1 = text.substring(0, text.indexOf("\n"));
			String line2 = text.substring(text.indexOf("\n") + 1, text.length());
			
			PaintPalette.whiteTextPaint17.getTextBounds(line1, 0, line1.length(), unitBounds);
			canvas.drawText(line1, centerX - unitBounds.width() / 2, posY, PaintPalette.yellowTextPaint17);
			PaintPalette.whiteTextPaint17.getTextBounds(line2, 0, line2.length(), unitBounds);
			canvas.drawText(line2, centerX - unitBounds.width() / 2, posY + (18f * PrefCache.displayScale), PaintPalette.yellowTextPaint17);
			textY += 18f * PrefCache.displayScale;
		} else {
			PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), unitBounds);
			canvas.drawText(text, centerX - unitBounds.width() / 2, posY, PaintPalette.yellowTextPaint17);
		}		
	}
	
	// Reads numBits bits of an 8-bit value, counting startBit from the least significant bit.
	public final int extractBits(int number, int startBit, int numBits) {
	    // Example: number 6, startBit 1, numBits 1 gives endPos 7; "110" is padded to "00000110",
	    // and substring(6, 7) is "1".
	    int endPos = 8 - startBit; // last bit + 1
	    String binString = Integer.toBinaryString(number);
	    // Left-pads with zeros to eight characters, so the character at index 7 is bit 0.
	    if (binString.length() < 8) {
	    	for (int i = binString.length(); i < 8; i++) {
	 		   binString = "0" + binString;
	 	   	}
	    }
	    return Integer.parseInt(binString.substring(endPos - numBits, endPos), 2);
	}

	/**
	 * Returns null when disabled; otherwise it tries the configured background file and falls back
	 * to the default square drawable if that is absent or fails to load.
	 */
	public Bitmap loadBitmap(int w, int h) {
		if (disabled)
			return null;
		Bitmap retval = null;
		DialSettings ds = TorqueData.getDataProvider();
		if (ds != null && ds.getDisplayBackgroundFile() != null)
			retval = BitmapLoader.load(TorqueData.appContext.getResources(), ds.getDisplayBackgroundFile(),
					BitmapLoader.DEFAULT_MODE, w, h);
		if (retval == null)
			retval = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultsquare,
					BitmapLoader.DEFAULT_MODE, w, h);
		return retval;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public float getScale() {
		return 1.0F;
	}

	@Override
	public int getX() {
		return posX;
	}

	@Override
	public int getY() {
		return posY;
	}

	@Override
	public void setScale(float scale) {
	}

	@Override
	public void setShowBorder(boolean borderVisible) {
		this.borderVisible = borderVisible;
	}

	@Override
	public void setType(String size) {
		this.size = size;
		// Sizes here are unscaled pixels. For example, "11" with displayScale 1.5 becomes 345x345
		// with its centre at 172.
		if (size.equals("7")) {
			height = 140;
			width = 140;
			sizeIndex = smallSizeIndex;
		} else if (size.equals("11")) {
			height = 230;
			width = 230;
			sizeIndex = mediumSizeIndex;
		} else if (size.equals("8")) {
			height = 300;
			width = 300;
			sizeIndex = largeSizeIndex;
		}
		// Compound assignment truncates the float product back to int, e.g. 230 * 1.33 = 305.9
		// becomes 305.
		width *= PrefCache.displayScale;
		height *= PrefCache.displayScale;
		centerX = width / 2;
		centerY = height / 2;
		background = loadBitmap(width, height);
	}

	@Override
	public String getType() {
		return size;
	}

	@Override
	public void setUnit(String unit) {
		this.unit = unit;
		// Bounds are cached for three paint sizes; setValue calls this again whenever it swaps the
		// unit label.
		PaintPalette.whiteTextPaint55.getTextBounds(unit, 0, unit.length(), unitBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(unit, 0, unit.length(), unitBoundsLarge);
		PaintPalette.whiteTextPaint24d.getTextBounds(unit, 0, unit.length(), unitBoundsSmall);
	}

	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
		PaintPalette.whiteTextPaint55.getTextBounds(label, 0, label.length(), labelBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(label, 0, label.length(), labelBoundsLarge);
		PaintPalette.whiteTextPaint24d.getTextBounds(label, 0, label.length(), labelBoundsSmall);
	}

	@Override
	public void setValue(float value, long time) {

		// Speed: when mphPref is set, the label becomes mph and values are multiplied by 0.6213712
		// (100 gives 62.1); otherwise it becomes km/h with factor 1.
		if (unit.toLowerCase().equals("km/h") || unit.toLowerCase().equals("mph")) {
			if (PrefCache.getBoolean("mphPref", false)) {
				if(unit.toLowerCase().equals("km/h")) setUnit("mph");
				scaleFactor = 0.6213712f;
				offset = 0;
			} else if (PrefCache.getBoolean("mphPref", false) == false) {
				if(unit.toLowerCase().equals("mph")) setUnit("km/h");
				scaleFactor = 1;
				offset = 0;
			}
			
		}
		
		// Length: feetPref switches the label to ft and multiplies by 3.28084; otherwise it uses m
		// with factor 1.
		if ("ft".equals(unit.toLowerCase()) || "m".equals(unit.toLowerCase())) {
			if (PrefCache.getBoolean("feetPref", false)) {
				if ("m".equals(unit.toLowerCase())) setUnit("ft");
				scaleFactor = 3.28084f;
				offset = 0;
			} else if (PrefCache.getBoolean("feetPref", false) == false) {
				if ("ft".equals(unit.toLowerCase())) setUnit("m");
				scaleFactor = 1f;
				offset = 0;
			}
		}
		
		// Temperature: when celsius is false, 20 becomes 20 * 1.8 + 32 = 68.0 and the label
		// becomes °F.
		if (unit.toLowerCase().equals("°c") || unit.toLowerCase().equals("°f")) {
			if (PrefCache.getBoolean("celsius", true) == false) {
				if(unit.toLowerCase().equals("°c")) setUnit("°F");
				offset = 32;
				scaleFactor = 1.8f;
			} else if (PrefCache.getBoolean("celsius", true) == true) {
				if(unit.toLowerCase().equals("°f")) setUnit("°C");
				scaleFactor = 1;
				offset = 0;
			}
		}
		// Pressure: psiSetting (default true) keeps factor 1 with a psi label; when false, 30
		// becomes 2.07, shown as "2.1", with a bar label.
		if ("psi".equals(unit.toLowerCase()) || "bar".equals(unit.toLowerCase())) {
			if (PrefCache.getBoolean("psiSetting", true)) {
				if ("bar".equals(unit.toLowerCase())) setUnit("psi");
					scaleFactor = 1f;
					offset = 0;
			} else if (PrefCache.getBoolean("psiSetting", true) == false) {
				if ("psi".equals(unit.toLowerCase())) setUnit("bar");
				scaleFactor = 0.068947576f;
				offset = 0;
			}
		}
		
		float val =  (value*scaleFactor)+offset;
		// The value is reformatted, remeasured and invalidated only when it changes. Because
		// lastValue starts at 0, a first value of 0 leaves valueText as "-".
		if (val != lastValue) {
			valueText = formatter.format(val);
			PaintPalette.yellowTextPaint128.getTextBounds(valueText, 0, valueText.length(), valueBounds);
			PaintPalette.yellowTextPaint96.getTextBounds(valueText, 0, valueText.length(), valueBoundsLarge);
			PaintPalette.yellowTextPaint64.getTextBounds(valueText, 0, valueText.length(), valueBoundsSmall);
			lastValue = val;
			invalidate();
		}
		currentValue = val;
	}

	@Override
	public void setX(int posX) {
		this.posX = posX;
		// Marks the widget as needing a redraw after a position change.
		dirty = true;
	}

	@Override
	public void setY(int posY) {
		this.posY = posY;
		dirty = true;
	}

	@Override
	public void animate() {
		frameCounter++;
		// Returns before invalidate once the rotation has reached its target, so an idle widget
		// requests no redraw.
		if (rotation == targetRotation)
			return;
		invalidate();
		// frameCounter is also incremented above, so it advances by two per call here. While it is
		// under 55 the angle snaps straight to the target.
		if (frameCounter++ < 55)
			this.rotation = targetRotation;
		// After the snap phase, each call closes one tenth of the remaining gap: 0 towards 90
		// gives 9, then 17.1. It snaps to the target once the gap is under 0.1.
		float d = Math.abs(rotation - targetRotation);
		if (d < 0.1F) {
			this.rotation = targetRotation;
			return;
		}
		if (this.rotation < targetRotation)
			rotation += d / 10F;
		else
			rotation -= d / 10F;
	}

	@Override
	public boolean isShowBorder() {
		return borderVisible;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
