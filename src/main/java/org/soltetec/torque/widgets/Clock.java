/*
 * Draws a digital clock widget: a translated "Clock" heading, the current time in large yellow
 * text, and the date beneath it, all over a face bitmap. setType fixes the pixel size from a type
 * string and calls prepare, which loads the face bitmap through createFaceBitmap only when none is
 * held; recycle drops it so the next prepare reloads. draw lays its text out on a 150-unit grid
 * and scales that grid to the dial size. It reads the system clock on every call rather than the
 * value passed to setValue. animate eases the inherited rotation toward targetRotation, and draw
 * rotates everything about the dial centre.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.LocalStrings;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;

public final class Clock extends Widget {


	private float value;
    private float lastValue;
	/**
	 * The type string picks the size in setType: "7" small, "11" medium, "8" large.
	 */
	private String dialType = "7"; // small
	private boolean showBorder = false;

	private int sizeSmall = 2;
	private int sizeMedium = 1;
	private int sizeLarge = 0;
	/**
	 * Holds one of the three size codes (small 2, medium 1, large 0), chosen alongside the dial
	 * size in setType.
	 */
	private int dialMode = sizeSmall;

	private RectF bounds = new RectF();

	/**
	 * Placeholder pixel size until setType replaces it with a square size.
	 */
	private int dialWidth = (int) (100 * PrefCache.displayScale);
	private int dialHeight = (int) (60 * PrefCache.displayScale);
	/**
	 * Half the dial size, set in setType; draw uses it as the rotation pivot and as the horizontal
	 * centre for every text line.
	 */
	private int centerX;
	private int centerY;

	private NumberFormat numberFormat = NumberFormat.getInstance();

	private String label = "";
	private final Rect textBounds = new Rect();
	private final Rect smallBounds = new Rect();
	private final Rect largeBounds = new Rect();

	private String subtitle = "";
	private final Rect subtitleSmallBounds = new Rect();
	private final Rect subtitleMediumBounds = new Rect();
	private final Rect subtitleLargeBounds = new Rect();

	private final float density = PrefCache.displayScale;
	private long lastUpdate = 0;
    private boolean ready = false;
	/**
	 * These formats use the default locale; the 12-hour time omits the AM/PM marker because the
	 * date line carries it.
	 */
	private SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat timeFormat12 = new SimpleDateFormat("h:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy");
	private SimpleDateFormat dateAmPmFormat = new SimpleDateFormat("dd MMM yy a");

	float scaleFactor = 1;
	float angleOffset = 0;

	private int mode;

	/**
	 * Baseline shared with drawMultilineText, which advances it for each extra line; draw resets
	 * it every frame so the offsets don't pile up across frames.
	 */
	private float textY;
    /**
     * Loaded lazily by prepare and drawn only while present and not recycled.
     */
    private Bitmap faceBitmap;

    public Clock() {
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(1);
	}

    @Override
	public final void draw(Canvas canvas) {


        // -9999 marks an unplaced widget; it is centred on the canvas once and then keeps that
        // position.
        if (posX == -9999) {
            posY = canvas.getHeight() / 2 - dialHeight / 2;
            posX = canvas.getWidth() / 2 - dialWidth / 2;
        }

		// This outer save pairs with the second restore, so the rotation is undone before the
		// border is drawn.
		canvas.save();


		if (rotation != 0) {
			canvas.rotate(rotation, posX + centerX, posY + centerY);
		}

		// Time baseline in the 150-unit layout, 94 units from the top.
		textY = 47 * 2 * density;

		bounds.left = posX;
		bounds.right = posX + dialWidth;
		bounds.top = posY;
		bounds.bottom = posY + dialHeight;

		if (faceBitmap != null && !faceBitmap.isRecycled()) {
			canvas.drawBitmap(faceBitmap, posX, posY, null);
		}

		canvas.translate(posX, posY);
		canvas.save();

		// The text coordinates below are laid out for a 150-unit dial; e.g. a medium dial at
		// displayScale 2 is 440 px wide, so x and y scale by 440/300 ≈ 1.47. The pivot (centerX,
		// 0) keeps centred text centred and the top edge fixed.
		canvas.scale(dialWidth / (150 * density), dialHeight / (150 * density), centerX, 0);

		String clockText = LocalStrings.lookup("Clock");
		PaintPalette.whiteTextPaint24d.getTextBounds(clockText, 0, clockText.length(), textBounds);
		canvas.drawText(clockText, centerX - (textBounds.width()/ 2), 18 * 2 * density, PaintPalette.whiteTextPaint24d);

		String datetext;

		// With the clockAMPM preference on, the time uses h:mm and the date gains the AM/PM
		// marker.
		if (PrefCache.getBoolean("clockAMPM", false)) {
			datetext = dateAmPmFormat.format(new Date());
			drawMultilineText(canvas, timeFormat12.format(new Date()), textY);
		} else {
			datetext = dateFormat.format(new Date());
			drawMultilineText(canvas, timeFormat24.format(new Date()), textY);
		}
		PaintPalette.whiteTextPaint24d.getTextBounds(datetext, 0, datetext.length(), textBounds);
		canvas.drawText(datetext, centerX - (textBounds.width()/ 2), 65 * 2 * density,
				PaintPalette.whiteTextPaint24d);
		canvas.restore();

		canvas.restore();

		// Border around dial
		if (showBorder) {
			bounds.left = posX;
			bounds.right = posX + dialWidth;
			bounds.top = posY;
			bounds.bottom = posY + dialHeight;
			canvas.drawRoundRect(bounds, 4, 4, PaintPalette.navyFillPaint);
			canvas.drawRoundRect(bounds, 4, 4, PaintPalette.orangeStrokePaint);
		}

	}

	/**
	 * Centres one line of the smaller white text on centerX at baseline y.
	 */
	public final void drawCenteredText(Canvas canvas, String text, float y) {
		PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(text, centerX - (textBounds.width() / 2), y, PaintPalette.whiteTextPaint17);
	}

	public final void drawMultilineText(Canvas canvas, String text, float y) {			
		if (text.contains("\n")) {
			while (text.contains("\n")) {			
				String line = text.substring(0, text.indexOf("\n"));
				text = text.substring(text.indexOf("\n") + 1, text.length());
				PaintPalette.yellowTextPaint64b.getTextBounds(line, 0, line.length(), textBounds);
				canvas.drawText(line, centerX - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint64b);
				textY += (18 * PrefCache.displayScale);
				y = textY;
			}
			if (text.length() > 0) {
				PaintPalette.yellowTextPaint64b.getTextBounds(text, 0, text.length(), textBounds);
				canvas.drawText(text, centerX - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint64b);
			}
		} else {
			PaintPalette.yellowTextPaint64b.getTextBounds(text, 0, text.length(), textBounds);
			canvas.drawText(text, centerX - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint64b);
		}
	}

	/**
	 * Returns len bits of an 8-bit value starting at bit i, counting from the least significant
	 * bit. The binary string is left-padded to 8 characters, so x is expected to fit in 8 bits.
	 * E.g. x=180 ("10110100"), i=2, len=3: stop=6, substring(3,6) is "101", result 5.
	 */
	public final int extractBits(int x, int i, int len) {
		int stop = 8 - i;
		String bin = Integer.toBinaryString(x);
		if (bin.length() < 8) {
			for (int j = bin.length(); j < 8; j++) {
				bin = "0" + bin;
			}
		}
		String val = bin.substring(stop - len, stop);
		return Integer.parseInt(val, 2);
	}
	


    /**
     * Returns null while the widget is disabled; otherwise it tries the display background file
     * from the data provider and falls back to the bundled square face when none is set or it
     * fails to load.
     */
    public Bitmap createFaceBitmap(int width, int height) {
        if (disabled) {
        	 return null;
        }

        Bitmap faceBitmap = null;
        DialSettings dialSettings = TorqueData.getDataProvider();
        if (dialSettings != null && dialSettings.getDisplayBackgroundFile() != null) {
        	faceBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.getDisplayBackgroundFile(), BitmapLoader.DEFAULT_MODE, width, height);
        }
        	
        if (faceBitmap == null) {

        	faceBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultsquare, BitmapLoader.DEFAULT_MODE, width, height);
        }
		return faceBitmap;
    }



    /**
     * @return the dialHeight
     */
    @Override
    public final int getHeight() {
        return dialHeight;
    }

    /**
     * @return the dialWidth
     */
    @Override
    public final int getWidth() {
        return dialWidth;
    }

    /**
     * @return the scale
     */
    @Override
    public final float getScale() {
        return 1;
    }

    /**
     * @return the left position
     */
    @Override
    public final int getX() {
        return posX;
    }

    /**
     * @return the top position
     */
    @Override
    public final int getY() {
        return posY;
    }






	/**
	 * @param scale
	 *            the scale to set
	 */
	@Override
	public final void setScale(float scale) {
	}

	/**
	 * @param showBorder
	 *            the showBorder to set
	 */
	@Override
	public final void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}

	/**
	 * @param dialType
	 *            the dialType to set
	 */
	@Override
	public final void setType(String dialType) {
		// Base sizes are in unscaled units and are multiplied by displayScale below; e.g. "8" at
		// displayScale 1.5 gives a 450 px square with centre 225.
		this.dialType = dialType;
		if (dialType.equals("7")) {
			// small
			dialHeight = 150;
			dialWidth = 150;
			dialMode = sizeSmall;

		} else if (dialType.equals("11")) {
			// medium
			dialHeight = 220;
			dialWidth = 220;
			dialMode = sizeMedium;

		} else if (dialType.equals("8")) {
			// Large
			dialHeight = 300;
			dialWidth = 300;
			dialMode = sizeLarge;

		}

		dialWidth = (int) (dialWidth * PrefCache.displayScale);
		dialHeight = (int) (dialHeight * PrefCache.displayScale);

		centerX = dialWidth / 2;
		centerY = dialHeight / 2;
        // prepare loads only when no face exists, so a later size change keeps the old bitmap
        // until recycle clears it.
        prepare();
	}




	/**
	 * @return the dialType
	 */
	@Override
	public final String getType() {
		return dialType;
	}

	@Override
	public final void prepare() {
		if (faceBitmap == null) { 
            faceBitmap = createFaceBitmap(dialWidth, dialHeight);
        }
	}

	@Override
	public final void recycle() {
        faceBitmap = null;
	}


	/**
	 * @param label
	 *            the label to set
	 */
	@Override
	public final void setUnit(String label) {
		// Measures the unit text with three paint sizes into the three bound fields.
		this.label = label;		
		PaintPalette.whiteTextPaint55.getTextBounds(label, 0, label.length(), textBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(label, 0, label.length(), smallBounds);
		PaintPalette.whiteTextPaint24d.getTextBounds(label, 0, label.length(), largeBounds);

	}

	/**
	 * @return the label
	 */
	@Override
	public final String getUnit() {
		return label;
	}

	/**
	 * @param subtitle
	 *            the subtitle to set
	 */
	@Override
	public final void setLabel(String subtitle) {
		// The same measurement as setUnit, done for the subtitle into its own bound fields.
		this.subtitle = subtitle;		
		PaintPalette.whiteTextPaint55.getTextBounds(this.subtitle, 0,this.subtitle.length(), subtitleSmallBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(this.subtitle, 0,this.subtitle.length(), subtitleMediumBounds);
		PaintPalette.whiteTextPaint24d.getTextBounds(this.subtitle, 0,this.subtitle.length(), subtitleLargeBounds);

	}

	@Override
	public final void setValue(float value, long now) {
        // The face shows the system time, so the value is only stored.
        this.value = value;
	}

	@Override
	public final void setX(int mLeft) {
		posX = mLeft;
		dirty = true;
	}

	@Override
	public final void setY(int mTop) {
		posY = mTop;
		dirty = true;
	}



	/**
	 * Update motion
     */
    @Override
    public final void animate() {
    	// The counter advances here and again below when rotation differs, so it rises by two per
    	// call while rotating.
    	frameCounter++;
    	if (rotation != targetRotation) {
    		invalidate();
	    	// While the counter is under 55, the rotation jumps straight to its target instead of
	    	// easing.
	    	if (frameCounter++ < 55) {
				rotation = targetRotation;
			}
			// Eases by a tenth of the gap each frame; e.g. 0 toward 90 gives 9, then 17.1. Under
			// 0.1 it snaps to the target, so the easing ends.
			float diff = Math.abs(rotation - targetRotation);
			if (diff >= 0.1f) {
				if (rotation < targetRotation) {
					rotation += (diff / 10);
				} else {
					rotation -= (diff / 10);
				}
			} else {
				rotation = targetRotation;
			}
    	}
	}

    /**
     * @return the showBorder
     */
    @Override
    public final boolean isShowBorder() {
        return showBorder;
    }

    /**
     * @return the subtitle
     */
    @Override
    public final String getLabel() {
        return subtitle;
    }





}
