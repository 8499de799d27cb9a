/*
 * Draws a dashboard widget that reads a fuel-system status value from the logger and shows it as a
 * text label. The label comes from the highest set bit of that status byte. draw places the
 * widget, rotates it about its centre, and paints the background bitmap and title. It then paints
 * the status through drawWrappedText, which shares the textY field to stack the label's lines.
 * setType fixes the pixel size and calls prepare, which loads the background once through
 * createBackground. setValue converts readings by unit preferences and caches formatted text and
 * its bounds, and animate eases rotation toward targetRotation.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.FileLogger;
import app.recorder.Log2;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;

public final class FuelStatusWidget extends Widget {
	public FuelStatusWidget() {
		// Forces exactly one decimal, so 12 formats as "12.0", using the default locale's
		// separator.
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(1);
	}

	@Override
	public final void draw(Canvas canvas)
	{
		// -9999 means no position was set, so the widget is centred: on an 800x480 canvas with
		// width 150 and height 150, posX is 325 and posY is 165.
		if (posX == -9999) {
			posY = canvas.getHeight() / 2 - height / 2;
			posX = canvas.getWidth() / 2 - width / 2;
		}
		// The save is paired with restore below, so the rotate and translate apply only to the
		// widget's contents and the border is drawn unrotated.
		canvas.save();
		if (rotation != 0.0f)
			canvas.rotate(rotation, posX + centerX, posY + centerY);
		bounds.left = posX;
		bounds.right = (posX + width);
		bounds.top = posY;
		bounds.bottom = (posY + height);
		if ((background != null) && (!background.isRecycled()))
			canvas.drawBitmap(background, posX, posY, null);
		// After translating, text coordinates are relative to the widget's top-left, which is why
		// centerX (half the width) centres the text.
		canvas.translate(posX, posY);
		final Paint textPaint = PaintPalette.whiteTextPaint17;
		textPaint.getTextBounds("Fuel Status", 0, "Fuel Status".length(), textBounds);
		canvas.drawText("Fuel Status", centerX - textBounds.width() / 2, 28 * density, textPaint);
		// textY is reset on every frame because drawWrappedText advances it for each extra line.
		textY = 38 * density;
		// -999 marks "no reading" and stays in place when the value lookup returns null.
		Integer fuelStat = -999;

		// draw fuel system status
		try {
			FileLogger logger = TorqueData.getFileLogger();
			if (logger != null && logger.isAvailable()) {
				// Get Values
				if (TorqueData.getPidValue(0xff122b) != null) {
					// The value is read through Number, so a non-numeric result throws here and is
					// logged by the catch below.
					fuelStat = ((Number) TorqueData.getPidAsValue(0xff122b)).intValue();
				}
				String displayTextStatus = "-";
				if (fuelStat == null || fuelStat == -999) {
					displayTextStatus = "No data";
				}
				else {
					// The last matching bit wins, so the highest set bit picks the label: 2
					// (00000010) gives "Closed loop\nusing O2", and 3 sets bits 0 and 1 but still
					// shows bit 1's label.
					for (int i = 0; i < 8; i++) {
						if (extractBits(fuelStat, i, 1) == 1) {
							displayTextStatus = fuelModeLabels[i];
						}
					}
				}
				// The first status line sits 18 scaled pixels below 38*density; density holds
				// displayScale as read at construction.
				textY += 18 * PrefCache.displayScale;
				drawWrappedText(canvas, displayTextStatus, textY);

			}
			else {
				final String textToDraw = "Waiting OBD";
				textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), textBounds);
				canvas.drawText(textToDraw, centerX - textBounds.width() / 2, 76 * density, textPaint);
			}
		}
		catch (Throwable e) {
			Log2.logError(e);
		}
		canvas.restore();
		// Drawn after restore, so the border uses screen coordinates and ignores rotation: a
		// filled round rect first, then the stroked outline.
		if (borderVisible) {
			bounds.left = posX;
			bounds.right = (posX + width);
			bounds.top = posY;
			bounds.bottom = (posY + height);

			canvas.drawRoundRect(bounds, 4f, 4f, PaintPalette.navyFillPaint);
			canvas.drawRoundRect(bounds, 4f, 4f, PaintPalette.orangeStrokePaint);
		}
	}

	/**
	 * Measures with the 17px white paint and centres the text horizontally on centerX at the given
	 * baseline.
	 */
	public final void drawCenteredText(Canvas canvas, final String textToDraw, final float posY) {
		final Paint textPaint = PaintPalette.whiteTextPaint17;
		textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), textBounds);
		canvas.drawText(textToDraw, centerX - textBounds.width() / 2, posY, textPaint);
	}

	/**
	 * Each newline-separated piece is centred and drawn in yellow. The first uses posY and later
	 * ones use the textY field, advanced 18 scaled pixels per newline, so callers must pass textY.
	 * For example, "Closed loop\nusing O2" draws "Closed loop" at posY and "using O2" one step
	 * lower, and an empty piece after a trailing newline is not drawn.
	 */
	public final void drawWrappedText(Canvas canvas, String str, float posY) {
		if (str.contains("\n")) {
			String line;
			Paint textPaint = PaintPalette.whiteTextPaint17;
			while (str.contains("\n")) {
				line = str.substring(0, str.indexOf("\n"));
				str = str.substring(str.indexOf("\n") + 1, str.length());
				textPaint.getTextBounds(line, 0, line.length(), textBounds);
				canvas.drawText(line, centerX - textBounds.width() / 2, posY, PaintPalette.yellowTextPaint17);
				textY += 18 * PrefCache.displayScale;
				posY = textY;
			}
			if (str.length() > 0) {
				line = str;
				textPaint.getTextBounds(line, 0, line.length(), textBounds);
				canvas.drawText(line, centerX - textBounds.width() / 2, posY, PaintPalette.yellowTextPaint17);
			}
		}
		else {
			PaintPalette.whiteTextPaint17.getTextBounds(str, 0, str.length(), textBounds);
			canvas.drawText(str, centerX - textBounds.width() / 2, posY, PaintPalette.yellowTextPaint17);
		}
	}

	// Reads p bits of the 8-bit value n, starting at bit k (0 = least significant)
	public final int extractBits (int n, int k, int p) {
		// Works on a padded binary string, not shifts. For n=2, k=1 and p=1, "10" is padded to
		// "00000010", endBit is 7, and substring(6,7) is "1", so the result is 1.
		int length = 8;
		int endBit = length - k;
		String binaryString = Integer.toBinaryString(n);
		// left-pad with zeros to 8 digits
		if (binaryString.length() < length) {
			for (int j = binaryString.length(); j < length; j++) {
				binaryString = "0" + binaryString;
			}
		}
		return Integer.parseInt(binaryString.substring(endBit - p, endBit), 2);
	}

	/**
	 * Returns null when the widget is disabled. Otherwise it tries the provider's display
	 * background file and falls back to the bundled default square drawable when no file is set or
	 * loading yields null, scaled to the given size in both cases.
	 */
	public Bitmap createBackground(final int width, final int height)
	{
		if (disabled)
			return null;

		Bitmap bitmap = null;

		DialSettings dialSettings = TorqueData.getDataProvider();
		if (dialSettings != null && dialSettings.getDisplayBackgroundFile() != null) {
			bitmap = BitmapLoader.load(
					TorqueData.appContext.getResources(),
					dialSettings.getDisplayBackgroundFile(),
					BitmapLoader.DEFAULT_MODE,
					width,
					height);
		}

		if (bitmap == null)
		{
			bitmap = BitmapLoader.load(
					TorqueData.appContext.getResources(),
					ResourceIds.Drawable.defaultsquare,
					BitmapLoader.DEFAULT_MODE,
					width,
					height);
		}
		return bitmap;
	}

	@Override
	public final int getHeight()
	{
		return height;
	}

	@Override
	public final int getWidth()
	{
		return width;
	}

	/**
	 * Scale is fixed at 1; setScale below discards its argument.
	 */
	@Override
	public final float getScale()
	{
		return 1.0f;
	}

	@Override
	public final int getX()
	{
		return posX;
	}

	@Override
	public final int getY()
	{
		return posY;
	}

	@Override
	public final void setScale(final float scale)
	{
		// ignored
	}

	@Override
	public final void setShowBorder(final boolean visible)
	{
		borderVisible = visible;
	}

	@Override
	public final void setType(final String sizeCode)
	{
		// The base sizes are 150, 220 and 300 for codes "7", "11" and "8". Any other code leaves
		// width, height and modeIndex as they are before the display-scale multiply. For example,
		// "11" at displayScale 1.5 gives 330x330 with centerX 165.
		this.sizeCode = sizeCode;

		if (sizeCode.equals("7"))
		{
			height = 150;
			width = 150;
			modeIndex = size7Code;
		}
		else if (sizeCode.equals("11"))
		{
			height = 220;
			width = 220;
			modeIndex = size11Code;
		}
		else if (sizeCode.equals("8"))
		{
			height = 300;
			width = 300;
			modeIndex = size8Code;
		}

		width = (int) (width * PrefCache.displayScale);
		height = (int) (height * PrefCache.displayScale);
		centerX = width / 2;
		centerY = height / 2;
		// prepare only loads when background is null, so a new size keeps the old bitmap unless
		// recycle cleared it first.
		prepare();
	}

	@Override
	public final void prepare() {
		if (background == null) {
			background = createBackground(width, height);
		}
	}

	@Override
	public final void recycle() {
		// Only drops the reference; the next prepare reloads the background, and draw also checks
		// isRecycled.
		background = null;
	}

	@Override
	public final String getType()
	{
		return sizeCode;
	}

	@Override
	public final void setUnit(final String unit)
	{
		// unit must be non-null because its length is read. textBounds is shared with draw, so
		// this measurement is overwritten on the next frame.
		this.unit = unit;
		PaintPalette.whiteTextPaint55.getTextBounds(unit, 0, unit.length(), textBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(unit, 0, unit.length(), unitBounds);
		PaintPalette.whiteTextPaint24d.getTextBounds(unit, 0, unit.length(), unitBoundsAlt);
	}

	@Override
	public final String getUnit() {
		return unit;
	}

	@Override
	public final void setLabel(final String valueText)
	{
		this.valueText = valueText;
		PaintPalette.whiteTextPaint55.getTextBounds(this.valueText, 0,
				this.valueText.length(), this.valueBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(this.valueText, 0,
				this.valueText.length(), this.valueBoundsAlt);
		PaintPalette.whiteTextPaint24d.getTextBounds(this.valueText, 0,
				this.valueText.length(), this.valueBoundsSmall);
	}

	@Override
	public final void setValue(float value, final long timestamp)
	{
		// Each unit family switches the unit label and the linear conversion by preference: km/h
		// to mph uses 0.6213712, m to ft uses 3.28084, and psi to bar uses 0.068947576 (30 psi is
		// about 2.07). scale and offset are fields, so they persist until another branch resets
		// them.
		if (unit.toLowerCase().equals("km/h") || unit.toLowerCase().equals("mph")) {
			if (PrefCache.getBoolean("mphPref", false)) {
				if (unit.toLowerCase().equals("km/h"))
					setUnit("mph");
				scale = 0.6213712f;
				offset = 0;
			}
			else {
				if (PrefCache.getBoolean("mphPref", false) == false) {
					if (unit.toLowerCase().equals("mph"))
						setUnit("km/h");
					scale = 1.0f;
					offset = 0;
				}
			}
		}

		if ("ft".equals(unit.toLowerCase()) || "m".equals(unit.toLowerCase())) {
			if (PrefCache.getBoolean("feetPref", false)) {
				if ("m".equals(unit.toLowerCase()))
					setUnit("ft");
				scale = 3.28084f;
				offset = 0;
			}
			else {
				if (PrefCache.getBoolean("feetPref", false) == false) {
					if ("ft".equals(unit.toLowerCase()))
						setUnit("m");
					scale = 1.0f;
					offset = 0;
				}
			}
		}

		if (unit.toLowerCase().equals("°c") || unit.toLowerCase().equals("°f")) {
			if (!PrefCache.getBoolean("celsius", true)) {
				if (unit.toLowerCase().equals("°c"))
					setUnit("°F");
				// °C to °F maps 100 to 100*1.8+32 = 212.
				offset = 32;
				scale = 1.8f;
			}
			else {
				if (PrefCache.getBoolean("celsius", true)) {
					if (unit.toLowerCase().equals("°f"))
						setUnit("°C");
					scale = 1;
					offset = 0;
				}
			}

		}

		if ("psi".equals(unit.toLowerCase()) || "bar".equals(unit.toLowerCase())) {
			if (PrefCache.getBoolean("psiSetting", true)) {
				if ("bar".equals(unit.toLowerCase()))
					setUnit("psi");
				scale = 1;
				offset = 0;
			}
			else {
				if (PrefCache.getBoolean("psiSetting", true) == false) {
					if ("psi".equals(unit.toLowerCase()))
						setUnit("bar");
					scale = 0.068947576f;
					offset = 0;
				}
			}
		}

		value = value * scale + offset;
		this.displayValue = value;
		// Text is reformatted and remeasured only when the converted value changes. lastRawValue
		// starts at 0, so a first converted value of 0 leaves formattedValue at "-".
		if (value != this.lastRawValue) {
			this.formattedValue = this.numberFormat.format(value);
			PaintPalette.yellowTextPaint128.getTextBounds(this.formattedValue, 0,
					this.formattedValue.length(), this.formattedBounds);
			PaintPalette.yellowTextPaint96.getTextBounds(this.formattedValue, 0,
					this.formattedValue.length(), this.formattedBoundsAlt);
			PaintPalette.yellowTextPaint64.getTextBounds(this.formattedValue, 0,
					this.formattedValue.length(), this.formattedBoundsSmall);
			this.lastRawValue = value;
			invalidate();
		}
	}

	@Override
	public final void setX(final int posX)
	{
		this.posX = posX;
		// dirty marks the position change for the base class.
		dirty = true;
	}

	@Override
	public final void setY(final int posY)
	{
		this.posY = posY;
		dirty = true;
	}

	@Override
	public final void animate()
	{
		// frameCounter rises once per call and again in the check below while rotating. Below 55
		// the rotation snaps straight to the target. After that it moves a tenth of the remaining
		// gap per call (0 to 90 steps 9, then 8.1, and so on) and snaps once within 0.1.
		frameCounter++;
		if (rotation != targetRotation) {
			invalidate();
			if (frameCounter++ < 55) {
				rotation = targetRotation;
			}
			final float angleDiff = Math.abs(rotation - targetRotation);
			if (angleDiff >= 0.1f) {
				if (rotation < targetRotation)
					rotation += angleDiff / 10f;
				else
					rotation -= angleDiff / 10f;
			} else
				rotation = targetRotation;
		}
	}

	@Override
	public final boolean isShowBorder()
	{
		return borderVisible;
	}

	@Override
	public final String getLabel()
	{
		return valueText;
	}

	private NumberFormat numberFormat = NumberFormat.getInstance();
	/**
	 * The defaults before setType are 100x60 scaled by displayScale.
	 */
	private int width = (int) (PrefCache.displayScale * 100.0f);
	private int height = (int) (PrefCache.displayScale * 60.0f);
	private float textY;
	private RectF bounds = new RectF();
	private String sizeCode = "7";
	private boolean borderVisible = false;
	/**
	 * Mode numbers for the three size codes, copied into modeIndex by setType.
	 */
	private int size7Code = 2;
	private int size11Code = 1;
	private int size8Code = 0;
	private int modeIndex = size7Code;
	private final Rect textBounds = new Rect();
	private int centerY;
	private int centerX;
	private final float density = PrefCache.displayScale;
	/**
	 * Indexed by bit position in draw; the embedded newlines become separate lines in
	 * drawWrappedText.
	 */
	public String[] fuelModeLabels = {
			"Open loop\n(low temp)",
			"Closed loop\nusing O2",
			"Open loop\nengine load/\ndeceleration",
			"Open loop\n(sys fail)",
			"Closed loop\n1 O2 sensor\n(fault)",
			"Unassigned\nvalue (5)",
			"Unassigned\nvalue (6)",
			"Unassigned\nvalue (7)"
	};
	public String[] o2SensorLabels = {
			"Upstream of catalytic converter",
			"Downstream of catalitic converter",
			"From outside atmosphere or off",
			"Unassigned\nvalue (3)",
			"Unassigned\nvalue (4)",
			"Unassigned\nvalue (5)",
			"Unassigned\nvalue (6)",
			"Unassigned\nvalue (7)"
	};

	/**
	 * The conversion is applied as value*scale+offset in setValue.
	 */
	float scale = 1f;
	float offset = 0.0f;
	private int extraOffsetX;
	private String unit = "";
	private final Rect unitBounds = new Rect();
	private final Rect unitBoundsAlt = new Rect();
	private Bitmap background;
	private float displayValue;
	/**
	 * Holds the last converted value, not the raw input; setValue compares against it.
	 */
	private float lastRawValue;
	private String valueText = "";
	private final Rect valueBounds = new Rect();
	private final Rect valueBoundsAlt = new Rect();
	private final Rect valueBoundsSmall = new Rect();
	private String formattedValue = "-";
	private final Rect formattedBounds = new Rect();
	private final Rect formattedBoundsAlt = new Rect();
	private final Rect formattedBoundsSmall = new Rect();
}
