/*
 * Draws a pitch gauge widget and animates its needle and rotation. setType fixes the pixel size
 * and the centre, then calls prepare, which loads only the bitmaps that are still null. recycle
 * frees and nulls them, so the next prepare reloads them at the current size. On each frame, draw
 * reads a reading through TorqueData with a 100 ms timeout, smooths it into targetAngle, and draws
 * the title, angle text, needle, face and optional border. animate then moves currentAngle towards
 * targetAngle and rotation towards targetRotation.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.LocalStrings;
import app.recorder.Log2;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import org.soltetec.recorder.R;
import app.recorder.TimedAverage;
import app.recorder.TorqueData;
import app.recorder.Widget;

/**
 * Widget to show a pitch meter
 *
 */
public final class PitchMeter extends Widget {
	/**
	 * Half the meter size in scaled pixels, measured from posX/posY; setType sets it, and it stays
	 * 0 until then. draw uses it as the rotation pivot and drawCenteredText as the horizontal
	 * centre.
	 */
	private int centerX;
	private int centerY;
	/**
	 * draw resets this to 38 * density on every frame, and drawMultilineText advances it by 18 *
	 * displayScale per line.
	 */
	private float textY;
	private Bitmap backgroundBitmap;
	private Bitmap faceBitmap;
	private Bitmap needleBitmap;

	private String sizeKey = "7";

	private boolean borderVisible = false;

	// --------------------------------------------------------------
	// Size indices for the supported size keys
	// --------------------------------------------------------------
	private int sizeIndexSeven = 2;
	private int sizeIndexEleven = 1;
	private int sizeIndexEight = 0;
	// --------------------------------------------------------------

	// Default size index matches the default size key
	private int sizeIndex = sizeIndexSeven;

	private RectF borderRect = new RectF();

	/**
	 * Default size of 100x60 dp, used until setType replaces it with a square size.
	 */
	private int meterWidth = (int) (100F * PrefCache.displayScale);

	private int meterHeight = (int) (60F * PrefCache.displayScale);

	private NumberFormat numberFormat = NumberFormat.getInstance();
	private String valueText = "";
	private final Rect textBounds = new Rect();
	private final Rect subtitleBounds = new Rect();
	private final Rect unitBounds = new Rect();
	private String titleText = "Pitch";
	private final Rect titleBounds = new Rect();
	private final Rect titleSubBounds = new Rect();
	private final Rect titleUnitBounds = new Rect();
	private String placeholderText = "-";
	private final Rect dialBounds = new Rect();
	private final Rect needleBounds = new Rect();
	private final Rect scaleBounds = new Rect();
	private String angleLabel = LocalStrings.lookup("Angle: ");

	private final float density = PrefCache.displayScale;

	private long timestamp = 0;

	private boolean initialized = false;
	private float rollOffset;
	private float angle;
	private int spareInt;
	/**
	 * Turns each raw reading taken in draw into the smoothed value stored in targetAngle.
	 */
	TimedAverage smoother = new TimedAverage(0.4);

	float needleScale = 1;
	float zeroOffset = 0;
	float currentAngle = 0;
	/**
	 * draw writes targetAngle; animate moves currentAngle towards it a step at a time.
	 */
	float targetAngle = 0;

	public PitchMeter() {
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setMinimumFractionDigits(0);
	}

	@Override
	public final void draw(Canvas canvas) {
		// -9999 means no position has been stored, so the first draw centres the widget. For
		// example, a 800x480 canvas and a 150x150 meter give posX 325 and posY 165.
		if (posX == -9999) {
			// Set position as the center of the screen
			posY = canvas.getHeight() / 2 - meterHeight / 2;
			posX = canvas.getWidth() / 2 - meterWidth / 2;
		}

		// The matching restore comes after the face bitmap, so the rotation and translate below
		// don't affect the border or later drawing on this canvas.
		canvas.save();

		if (rotation != 0) {
			// Rotates about the meter centre, which setType sets.
			canvas.rotate(rotation, posX + centerX, posY + centerY);
		}

		borderRect.left = posX;
		borderRect.right = posX + meterWidth;
		borderRect.top = posY;
		borderRect.bottom = posY + meterHeight;

		// Main canvas background image
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			canvas.drawBitmap(backgroundBitmap, posX, posY, null);
		}
		try {

			// The cast expects a Float. If the lookup fails or returns another type, the catch
			// below logs it and skips the rest of this block, but the face is still drawn.
			targetAngle = (Float) TorqueData.getPidValueWithTimeout(16716364, 100);

			// Smooth the reading
			targetAngle = smoother.addTimedSample(targetAngle);
						
			canvas.save();

			canvas.translate(posX + centerX, posY + centerY);
			// Scales text laid out for a 300 dp square to fit the meter. At 150 px with density 1
			// the factor is 0.5, so the title drawn at -85 lands 42.5 px above the centre.
			canvas.scale((float) meterWidth / (density * 300f), (float) meterHeight / (density * 300f));
			PaintPalette.whiteTextPaint17.getTextBounds("Pitch Meter", 0, ("Pitch Meter").length(), textBounds);
			canvas.drawText("Pitch Meter", -textBounds.width() / 2 , -density * 85, PaintPalette.whiteTextPaint17);

			
			// numberFormat shows no fraction digits, so a smoothed 12.6 shows as "13" followed by
			// a degree sign.
			String angleText = (angleLabel + (numberFormat.format(targetAngle)) + "\u00B0");
			PaintPalette.whiteTextPaint17.getTextBounds(angleText, 0, angleText.length(), textBounds);
			canvas.drawText(angleText, -textBounds.width() / 2, density * 95, PaintPalette.whiteTextPaint17);
			canvas.restore();
			

			if (this.needleBitmap != null) {
			    canvas.drawBitmap(needleBitmap, posX + (meterWidth - needleBitmap.getWidth()) / 2,
		    		posY + (meterHeight - needleBitmap.getHeight()) / 2, null);

			}
			canvas.rotate(currentAngle, posX + centerX, posY + centerY);

		} catch (Throwable t1) {
			Log2.recordException(t1);
		}

		// From here the face is drawn in widget-local coordinates, centred by half the size
		// difference.
		canvas.translate(posX, posY);

		textY = density * 38F;

		try {
			if (faceBitmap != null) {
				canvas.drawBitmap(faceBitmap, (meterWidth - faceBitmap.getWidth()) / 2, (meterHeight - faceBitmap.getHeight()) / 2, null);
			}
		} catch (Throwable t1) {
			Log2.recordException(t1);
		}
		
		canvas.restore();

		// Drawn after the last restore, so the border ignores the rotation and sits on top of the
		// dial.
		if (borderVisible) {
			borderRect.left = posX;
			borderRect.right = posX + meterWidth;
			borderRect.top = posY;
			borderRect.bottom = posY + meterHeight;

			canvas.drawRoundRect(borderRect, 4, 4, PaintPalette.navyFillPaint);
			canvas.drawRoundRect(borderRect, 4, 4, PaintPalette.orangeStrokePaint);
		}

	}

	/**
	 * centerX is widget-local, so the text is centred on the meter only when the canvas is already
	 * translated to posX/posY.
	 */
	public final void drawCenteredText(Canvas canvas, String s, float f) {
		PaintPalette.whiteTextPaint17.getTextBounds(s, 0, s.length(), textBounds);
		canvas.drawText(s, centerX - textBounds.width() / 2, f, PaintPalette.whiteTextPaint17);
	}

	/**
	 * The first line goes at f, and each later line at the advanced textY. For "A\nB\nC" with f
	 * and textY at 38 and displayScale 1: A at 38, B at 56, C at 74.
	 */
	public final void drawMultilineText(Canvas canvas, String s, float f) {
		if (s.contains("\n")) {
			for (; s.contains("\n"); f = textY) {
				String line = s.substring(0, s.indexOf("\n"));
				s = s.substring(s.indexOf("\n") + 1, s.length());

				PaintPalette.whiteTextPaint17.getTextBounds(line, 0, line.length(), textBounds);
				canvas.drawText(line, centerX - textBounds.width() / 2, f, PaintPalette.yellowTextPaint17);
				textY += PrefCache.displayScale * 18F;
			}

			// Text after the last newline; it is empty when the string ends with a newline.
			if (s.length() > 0) {
				PaintPalette.whiteTextPaint17.getTextBounds(s, 0, s.length(), textBounds);
				canvas.drawText(s, centerX - textBounds.width() / 2, f, PaintPalette.yellowTextPaint17);
			}
		} else {
			PaintPalette.whiteTextPaint17.getTextBounds(s, 0, s.length(), textBounds);
			canvas.drawText(s, centerX - textBounds.width() / 2, f, PaintPalette.yellowTextPaint17);
		}
	}

	/**
	 * Helper method to extract bits
	 * 
	 * @param extractFrom the byte value to read bits from
	 * @param bitStartAt the bit position to start at
	 * @param bitsToExtract the number of bits to extract
	 * @return the extracted bits as an integer
	 */
	public final int extractBits(int extractFrom, int bitStartAt, int bitsToExtract) {
		// Turns the start bit into an end index in the 8-character binary string, so bit 0 is the
		// rightmost character. For example, (180, 2, 3) gives end 6, and "10110100".substring(3,
		// 6) = "101", which returns 5.
		bitStartAt = 8 - bitStartAt;
		String val = Integer.toBinaryString(extractFrom);
		// Pads with leading zeros to 8 characters so the index maths lines up for values below
		// 128.
		if (val.length() < 8) {
			for (int i = val.length(); i < 8; i++) {
				val = ("0" + val);
			}
		}
		val = val.substring(bitStartAt - bitsToExtract, bitStartAt);
		return Integer.parseInt(val, 2);
	}

	/**
	 * Returns null when disabled. Otherwise it tries the configured dial background file, then the
	 * bundled default if there is no file or the load returned null.
	 */
	public Bitmap loadDialBitmap(int width, int height) {

		if (disabled) {
			return null;
		}
		DialSettings ds = TorqueData.getDataProvider();
		Bitmap image = null;
		if (ds != null && ds.getDialBackgroundFile() != null) {
			image = BitmapLoader.load(TorqueData.appContext.getResources(), ds.getDialBackgroundFile(), BitmapLoader.DEFAULT_MODE, width, height);
		} 

		if (image == null) {
			// Load the default
			image = BitmapLoader.load(TorqueData.appContext.getResources(), R.drawable.defaultdial, BitmapLoader.DEFAULT_MODE, width, height);
		}

		return image;
	}

	@Override
	public final int getHeight() {
		return meterHeight;
	}

	@Override
	public final int getWidth() {
		return meterWidth;
	}

	@Override
	public final float getScale() {
		return 1.0F;
	}

	@Override
	public final int getX() {
		return posX;
	}

	@Override
	public final int getY() {
		return posY;
	}

	@Override
	public final void setScale(float f) {
	}

	@Override
	public final void setShowBorder(boolean flag) {
		borderVisible = flag;
	}

	@Override
	public final void setType(String sizeKey) {
		this.sizeKey = sizeKey;
		// Base sizes are in dp and then multiplied by displayScale. For example, "11" at
		// displayScale 2 gives 440x440 and a centre of 220,220.
		if (sizeKey.equals("7")) {
			meterHeight = 150;
			meterWidth = 150;
			sizeIndex = sizeIndexSeven;
		} else if (sizeKey.equals("11")) {
			meterHeight = 220;
			meterWidth = 220;
			sizeIndex = sizeIndexEleven;
		} else if (sizeKey.equals("8")) {
			meterHeight = 300;
			meterWidth = 300;
			sizeIndex = sizeIndexEight;
		}
		meterWidth *= PrefCache.displayScale;
		meterHeight *= PrefCache.displayScale;

		 // The centre is computed after scaling, so it matches the final pixel size.
		 centerX = meterWidth / 2;
		 centerY = meterHeight/2;

		// prepare loads only missing bitmaps, so a new size reaches the bitmaps only after
		// recycle has cleared them.
		prepare();
	}

	@Override
	public final void prepare() {

		// Only null fields are loaded, so calling prepare again costs nothing until recycle clears
		// them.
		if (backgroundBitmap == null) {
			// Load the dial up
			backgroundBitmap = loadDialBitmap(meterWidth, meterHeight);
		}

		// The needle is loaded under the face's null check, so it is reloaded only when faceBitmap
		// is null.
		if (faceBitmap == null) {
			faceBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), R.drawable.pitchbackground, BitmapLoader.DEFAULT_MODE, (int) (meterWidth * 0.8), (int) (meterHeight * 0.8));
			needleBitmap= BitmapLoader.load(TorqueData.appContext.getResources(), R.drawable.pitchpointer, BitmapLoader.DEFAULT_MODE, (int) (meterWidth * 0.8), (int) (meterHeight * 0.8));
		}

	}

	@Override
	public final void recycle() {
		try {
			// Recycling happens only when displayMode is above 8. The fields are nulled below in
			// every case, so the next prepare reloads them.
			if (backgroundBitmap != null && PrefCache.displayMode > 8) {
				// The dial background is not recycled here
			}
			if (faceBitmap != null && PrefCache.displayMode > 8) {
				// Locks the bitmap and checks isRecycled so recycle is not called on a bitmap that
				// is already freed.
				synchronized (faceBitmap) {
					if (!faceBitmap.isRecycled()) {
						faceBitmap.recycle();
					}
				}

			}
			if (needleBitmap != null && PrefCache.displayMode > 8) {
				synchronized (needleBitmap) {
					if (!needleBitmap.isRecycled()) {
						needleBitmap.recycle();
					}
				}

			}
		} catch (Throwable e) {
			Log2.logError(e);
		}
		faceBitmap = null;
		needleBitmap = null;
		backgroundBitmap = null;
	}

	@Override
	public final String getType() {
		return sizeKey;
	}

	@Override
	public final void setUnit(String text) {
		valueText = text;
		// textBounds is shared with draw, which overwrites it on every frame.
		PaintPalette.whiteTextPaint55.getTextBounds(valueText, 0, valueText.length(), textBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(valueText, 0, valueText.length(), subtitleBounds);
		PaintPalette.whiteTextPaint24d.getTextBounds(valueText, 0, valueText.length(), unitBounds);
	}

	@Override
	public final String getUnit() {
		return valueText;
	}

	@Override
	public final void setLabel(String title) {
		titleText = title;
		PaintPalette.whiteTextPaint55.getTextBounds(titleText, 0, titleText.length(), titleBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(titleText, 0, titleText.length(), titleSubBounds);
		PaintPalette.whiteTextPaint24d.getTextBounds(titleText, 0, titleText.length(), titleUnitBounds);
	}

	@Override
	public final void setValue(float f, long l) {
		angle = f;
	}

	@Override
	public final void setX(int posX) {
		this.posX = posX;
		// Marking dirty tells the Widget base that the position changed.
		dirty = true;
	}

	@Override
	public final void setY(int posY) {
		this.posY = posY;
		dirty = true;
	}

	@Override
	public final void animate() {
		float pitchamount;

		// Each call closes 1/20 of the gap between the needle and its target. A gap of 10 moves
		// 0.5, then 0.475, and so on, and snaps to the target once the gap is below 0.02.
		frameCounter++;

		// Ease the needle angle towards the target angle
		if (currentAngle != targetAngle) {
			invalidate();
			pitchamount = Math.abs(currentAngle - targetAngle);
			if (pitchamount >= 0.02f) {

				if (currentAngle < targetAngle) {
					currentAngle += (pitchamount / 20f);
				} else {
					currentAngle -= (pitchamount / 20f);
				}
			} else {
				currentAngle = targetAngle;
			}

		}

		// Ease the widget rotation towards the target rotation
		if (rotation != targetRotation) {
			invalidate();

			// During the first frames the rotation snaps straight to the target
			if (frameCounter++ < 55) {
				rotation = targetRotation;
			}

			pitchamount = Math.abs(rotation - targetRotation);
			// Rotation closes 1/10 of the gap per call. From 0 towards 90 it moves 9, then 8.1,
			// and snaps once the gap is below 0.1.
			if (pitchamount >= 0.1f) {

				if (rotation < targetRotation) {
					rotation += (pitchamount / 10f);
				} else {
					rotation -= (pitchamount / 10f);
				}
			} else {
				rotation = targetRotation;
			}

		}
	}

	@Override
	public final boolean isShowBorder() {
		return borderVisible;
	}

	@Override
	public final String getLabel() {
		return titleText;
	}
}
