/*
 * Draws a compass dial made of a background dial, a needle and a hub bitmap centred on the dial,
 * plus a "Bearing(source): value°" line. setValue picks a target heading from one of two PID ids
 * read through TorqueData with a timeout of 200, preferring the first and naming the source "GPS"
 * or "Compass". animate eases the drawn heading toward that target the shorter way round, and
 * eases the widget rotation toward targetRotation. setType sizes the dial and calls prepare, which
 * loads the three bitmaps; recycle clears them so the next prepare reloads them at the current
 * size.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.Log2;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;

/**
 * Draw a compass thing.
 */
public final class Compass extends Widget {



	private float value;
	private float lastValue;
	private String dialType = "7"; // small
	private boolean showBorder = false;

	private int sizeSmall = 2;
	private int sizeMedium = 1;
	private int sizeLarge = 0;
	/**
	 * One of the three size codes (small 2, medium 1, large 0), set with the dial size in setType.
	 */
	private int sizeMode = sizeSmall;

	private RectF bounds = new RectF();


	/**
	 * Placeholder pixel size until setType gives the dial its square size.
	 */
	private int dialWidth = (int) (100 * PrefCache.displayScale);
	private int dialHeight = (int) (60 * PrefCache.displayScale);
	/**
	 * Half the dial size; it is the pivot for rotation and the origin for the needle, the hub and
	 * the bearing text.
	 */
	private int centerX;
	private int centerY;
	/**
	 * Shown in the bearing text; setValue sets it to "GPS" or "Compass" depending on which PID
	 * supplied the heading.
	 */
	private String sourceName = "";

	private NumberFormat numberFormat = NumberFormat.getInstance();

	private String label = "";
	private final Rect textBounds = new Rect();
	private final Rect smallBounds = new Rect();
	private final Rect mediumBounds = new Rect();

	private String subtitle = "Compass";
	private final Rect subtitleSmallBounds = new Rect();
	private final Rect subtitleMediumBounds = new Rect();
	private final Rect subtitleLargeBounds = new Rect();
	private String placeholder = "-";
	private final Rect padBounds = new Rect();
	private final Rect gapBounds = new Rect();
	private final Rect tailBounds = new Rect();
	private final float density = PrefCache.displayScale;	
    private long lastUpdate = 0;
    private boolean ready = false;
    /**
     * The dial, needle and hub bitmaps are loaded by prepare and cleared together by recycle.
     */
    private Bitmap dialBitmap;    
    private Bitmap needleBitmap;
    private Bitmap hubBitmap;
    /**
     * Advanced by drawMultilineText for each extra line.
     */
    private float textY;
    private int pivotX;

	float scaleFactor = 1;
	float angleOffset = 0;

	public Compass() {
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(1);
	}

	/**
	 * Draws the compass
     * @param canvas 
     */
    @Override
	public final void draw(Canvas canvas) {

        // -9999 marks an unplaced widget; it is centred on the canvas once and then keeps that
        // position.
        if (posX == -9999) {
            posY = canvas.getHeight() / 2 - dialHeight / 2;
            posX = canvas.getWidth() / 2 - dialWidth / 2;
        }


        // Outermost save; its restore comes after the hub, so the rotation and the heading turn
        // are undone before the border.
        canvas.save();
		if (rotation != 0) {
			canvas.rotate(rotation, posX + centerX, posY + centerY);
		}


		bounds.left = posX;
		bounds.right = posX + dialWidth;
		bounds.top = posY;
		bounds.bottom = posY + dialHeight;

		// The needle is drawn only alongside the dial, centred on the dial centre by offsetting it
		// by half its own size.
		if (dialBitmap != null && !dialBitmap.isRecycled()) {
			canvas.drawBitmap(dialBitmap, posX, posY, null);
            canvas.save();            
			canvas.translate(posX + centerX, posY + centerY);
            canvas.drawBitmap(needleBitmap, -(needleBitmap.getWidth()/2), -(needleBitmap.getHeight()/2), null);
            canvas.restore();
			
		}
		

		// Any failure while drawing the bearing is recorded through Log2, and the rest of the
		// frame still draws.
		try {
		    canvas.save();
            canvas.translate(posX + centerX, posY + centerY);
            String bearingString;
            // The text shows the target heading, not the eased one, with one fixed decimal in the
            // default locale, e.g. 87.26 gives "87.3°". When no value is present for the first PID
            // id, "..." is shown, even if the heading came from the second id.
            if (TorqueData.getPidValue(0xff123b) != null) {
            	bearingString = numberFormat.format(targetHeading) + "°";
            } else {
            	bearingString = "...";
            }
            	
            String bearingText = "Bearing(" + sourceName + "): " + bearingString;
            PaintPalette.whiteTextPaint17.getTextBounds(bearingText, 0, bearingText.length(), textBounds);
            // We're using the larger dial metrics, so apply a scaling to apply it to the smaller ones
            canvas.scale(dialWidth / (300 * density), dialHeight / (300 * density));
            canvas.drawText(bearingText, -(textBounds.width() / 2), 24 * 2 * density, PaintPalette.whiteTextPaint17);
            canvas.restore();
		    
		    // Turns the canvas by the eased heading about the dial centre; this applies to what is
		    // drawn afterwards, the hub, and not to the needle already drawn.
		    canvas.rotate(heading, posX + centerX, posY + centerY);
        } catch (Throwable e) {
            Log2.recordException(e);
            
        }
		
		
		// The hub is centred on the dial centre, over the needle.
		canvas.save();
		canvas.translate(posX + centerX, posY + centerY);
		if (hubBitmap != null) {            
            canvas.drawBitmap(hubBitmap, -(hubBitmap.getWidth()/2), -(hubBitmap.getHeight()/2), null);
        }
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
	 * Centres one line of small white text on centerX at baseline y.
	 */
	public final void drawCenteredText(Canvas canvas, String text, float y) {		
		PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(text, centerX - (textBounds.width() / 2), y, PaintPalette.whiteTextPaint17);
	}

	/**
	 * Each line is measured with the white paint and drawn with the yellow paint of the same size;
	 * the first line goes at y, and later ones 18 scaled units apart via textY.
	 */
	public final void drawMultilineText(Canvas canvas, String text, float y) {			
		if (text.contains("\n")) {
			while (text.contains("\n")) {			
				String line = text.substring(0, text.indexOf("\n"));
				text = text.substring(text.indexOf("\n") + 1, text.length());				
				
				PaintPalette.whiteTextPaint17.getTextBounds(line, 0, line.length(), textBounds);								
				canvas.drawText(line, centerX - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint17);
				textY += (18 * PrefCache.displayScale);
				y = textY;
			}
			if (text.length() > 0) {
				PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), textBounds);
				canvas.drawText(text, centerX - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint17);
			}
		} else {
			PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), textBounds);
			canvas.drawText(text, centerX - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint17);
		}
	}

	/**
	 * Returns len bits of an 8-bit value starting at bit i from the least significant end, after
	 * left-padding the binary string to 8 characters; e.g. x=6 ("00000110"), i=1, len=2: stop=7,
	 * substring(5,7) is "11", result 3.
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
     * Create a dial backdrop bitmap
     * @param width
     * @param height
     * @return the dial bitmap, or null if bitmaps are disabled
     */
    public Bitmap createDialBitmap(int width, int height) {
        // This local shadows the field; prepare assigns the returned bitmap to it.
        Bitmap dialBitmap = null;

        if (disabled) {
            return null;
        }


        DialSettings dialSettings = TorqueData.getDataProvider();
        // The user dial background is tried first; the bundled default dial is used when none is
        // set or it fails to load.
        if (dialSettings != null && dialSettings.getDialBackgroundFile() != null) {

            dialBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.getDialBackgroundFile(), BitmapLoader.DEFAULT_MODE, width, height);
        }
        if (dialBitmap == null) {
        	dialBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultdial, BitmapLoader.DEFAULT_MODE, width, height);
        }
        return dialBitmap;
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
	 * Can't scale this.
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
		this.dialType = dialType;
		// Base sizes are in unscaled units and are multiplied by displayScale below; e.g. "11" at
		// 1.5 gives a 330 px square with centre 165.
		if (dialType.equals("7")) {
			// small
			dialHeight = 150;
			dialWidth = 150;
			sizeMode = sizeSmall;

		} else if (dialType.equals("11")) {
			// medium
			dialHeight = 220;
			dialWidth = 220;
			sizeMode = sizeMedium;

		} else if (dialType.equals("8")) {
			// Large
			dialHeight = 300;
			dialWidth = 300;
			sizeMode = sizeLarge;

		}

		dialWidth = (int) (dialWidth * PrefCache.displayScale);
		dialHeight = (int) (dialHeight * PrefCache.displayScale);

		centerX = dialWidth / 2;
		centerY = dialHeight / 2;
        // prepare skips bitmaps that already exist, so resizing keeps the old bitmaps until
        // recycle clears them.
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
		if (dialBitmap == null) { 
            dialBitmap = createDialBitmap(dialWidth, dialHeight);
        }
		// The needle and hub are loaded together at 80% of the dial size, e.g. 240 px on a 300 px
		// dial; only a missing needle triggers this load.
		if (needleBitmap == null) {
			needleBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.compasshand, BitmapLoader.DEFAULT_MODE, (int)(dialWidth * 0.8), (int)(dialHeight* 0.8));
			hubBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.compasshub, BitmapLoader.DEFAULT_MODE, (int)(dialWidth * 0.8), (int)(dialHeight* 0.8));
		}
	}

	@Override
	public final void recycle() {
        // Dropping all three references makes the next prepare reload them.
        needleBitmap = hubBitmap = dialBitmap = null;
	}
	


	/**
	 * @param label
	 *            the label to set
	 */
	@Override
	public final void setUnit(String label) {
		this.label = label;
		// Measures the unit text with three paint sizes into the three bound fields.
		PaintPalette.whiteTextPaint55.getTextBounds(this.label, 0, this.label.length(), textBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(this.label, 0, this.label.length(), smallBounds);
		PaintPalette.whiteTextPaint24d.getTextBounds(this.label, 0, this.label.length(), mediumBounds);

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
		this.subtitle = subtitle;
		PaintPalette.whiteTextPaint55.getTextBounds(this.subtitle, 0,this.subtitle.length(), subtitleSmallBounds);
		PaintPalette.whiteTextPaint40.getTextBounds(this.subtitle, 0,this.subtitle.length(), subtitleMediumBounds);
		PaintPalette.whiteTextPaint24d.getTextBounds(this.subtitle, 0,this.subtitle.length(), subtitleLargeBounds);        

	}

	/**
	 * heading is the eased value drawn each frame; targetHeading is the latest reading taken in
	 * setValue.
	 */
	float heading = 0;
	float targetHeading = 0;
    @Override
	public final void setValue(float value, long now) {
		    // The passed value is stored, but the heading comes from the PID lookups: the first id
		    // wins, and the second is used only when the first returns null. With neither present,
		    // the target becomes 0 with source "GPS".
		    this.value = value;
		    float newHeading = 0;
		    sourceName = "GPS";
            if (TorqueData.getPidValueWithTimeout(0xff123b, 200) != null) {
            	newHeading = (Float) TorqueData.getPidValueWithTimeout(0xff123b, 200);
            } else if (TorqueData.getPidValueWithTimeout(0xff124e, 200) != null) {
                newHeading = (Float) TorqueData.getPidValueWithTimeout(0xff124e, 200);
                sourceName = "Compass";
            }
            targetHeading = newHeading;
		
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
    	// The counter advances here and again below while the rotation differs.
    	frameCounter++;

		
    	if (heading != targetHeading) {
            invalidate();
            
    		// Unwraps the heading so the gap lies within ±180 and the needle takes the short way
    		// round; e.g. heading 350 with target 10 gives diff 340, so heading becomes -10 and
    		// then eases up to 10.
    		float diff = heading - targetHeading;
    		if (diff > 180) { 
                heading -= 360;
            } else { 
                if (diff < -180) { 
                    heading += 360;
                }    
            }       
    		
    		diff = Math.abs(heading - targetHeading);
    		// Moves a twentieth of the gap per frame; e.g. -10 toward 10 steps to -9, then -8.05.
    		// Under 0.02 it snaps to the target.
    		if (diff >= 0.02f) {
    		    // drop by 1/20th
    			if (heading < targetHeading) {
                    heading += (diff / 20);
                } else {
                    heading -= (diff / 20);
                }
    		} else {
                heading = targetHeading;
            }
    		
    	}    	
    	
    	if (rotation != targetRotation) {
    		invalidate();
	    	// While the counter is under 55, the rotation jumps straight to its target.
	    	if (frameCounter++ < 55) {
				rotation = targetRotation;
			}
			// Otherwise it eases by a tenth of the gap each frame and snaps once the gap is under
			// 0.1.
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
