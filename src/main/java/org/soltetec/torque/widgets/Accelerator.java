/*
 * Draws a g-force dial: a point inside two rings shows acceleration on two axes from two sensor
 * readings, with a fading trail, peak markers on each axis and a scale that ranges up by itself.
 * setValue fetches and smooths the two readings into accelX and accelY. draw, called each frame,
 * clamps them to the current range, turns them into pixels, updates the peaks and the
 * ring-buffered trail, and asks for another frame while the point moves. setType fixes the size
 * and centre and calls prepare, which loads the background once; until setType runs, the centre is
 * 0,0. reset returns the scale to 0.5 g and clears the peaks.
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
import app.recorder.Log2;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TimedAverage;
import app.recorder.TorqueData;
import app.recorder.Widget;

public final class Accelerator extends Widget {

    /**
     * Scratch string reused by draw for each label it measures and prints.
     */
    String text;

    /**
     * Default dial size, scaled according to density
     */
    private int dialWidth = (int) (100 * PrefCache.displayScale);

    /**
     * Size used until setType replaces both dimensions; this 100 by 60 default is not square,
     * unlike every size setType picks.
     */
    private int dialHeight = (int) (60 * PrefCache.displayScale);

    private String dialType = "7";

    private Bitmap dialBitmap = null;

    private Bitmap needleBitmap = null;

    private Bitmap faceBitmap = null;

    private int defaultRange = 2;

    /**
     * Trail length; both history arrays are ring buffers of this size, indexed by historyIndex
     * modulo 120.
     */
    private static final int MAX_SAMPLES_RECORDED = 120;

    private int wideRange = 0;

    private int mediumRange = 1;

    private int activeRange = defaultRange;

    /**
     * Dial centre relative to posX/posY, set only by setType as half the scaled size; before that
     * it is 0, so rotation and drawing pivot on the top-left corner.
     */
    private int centerX, centerY;

    private float rawValue;

    private float peakValue;

    private float lineY;

    private boolean showBorder = false;

    private RectF dialBounds = new RectF(); // Dial bounds

    /**
     * Prints peak readings with exactly two fraction digits in the default locale, so -0.348 shows
     * as -0.35.
     */
    private NumberFormat valueFormat = NumberFormat.getInstance();

    private String title = "";

    private final Rect titleBounds = new Rect();

    private final Rect unitBounds = new Rect();

    private final Rect captionBounds = new Rect();

    private String valueText = "";

    private final Rect valueBounds = new Rect();

    private final Rect valueUnitBounds = new Rect();

    private final Rect valueCaptionBounds = new Rect();

    private String nullText = "-";

    // Used for measuring text
    private final Rect tickBounds = new Rect();

    private final Rect tempBounds = new Rect();

    private final Rect scaleBounds = new Rect();

    private final float density = PrefCache.displayScale;

    private int cachedWidth;

    private long lastFrameTime = 0;

    private boolean pendingRedraw = false;

    /**
     * Smoothed readings in g, written by setValue and clamped in place by draw to plus or minus
     * gLimit. accelX drives the vertical pixel axis and accelY the horizontal one.
     */
    private float accelX = 0;

    private float accelY = 0;

    /**
     * Pixel position from the previous frame, compared in draw to decide whether another frame is
     * needed.
     */
    private float prevRawX, prevRawY;

    /**
     * Each axis has its own smoother built with 0.20; setValue passes every new reading through
     * it.
     */
    TimedAverage filterX = new TimedAverage(0.20);
    TimedAverage filterY = new TimedAverage(0.20);

    private float[] historyY = new float[MAX_SAMPLES_RECORDED];

    private float[] historyX = new float[MAX_SAMPLES_RECORDED];

    /**
     * Frames drawn so far, never wrapped; the write slot is historyIndex modulo the buffer length,
     * so after 120 frames the oldest sample is overwritten.
     */
    private int historyIndex = 0;

    /**
     * Rises from 0.5 to 1 to 2 g as readings exceed it and falls back to 0.5 only in reset. The
     * outer ring, 100 density units from the centre, always stands for gLimit.
     */
    private float gLimit = 0.5f; // current scale limit in g

    /** The extremes reached on each axis, in g and in pixels from the centre */
    private float maxXAccel, maxYAccel, minXAccel, minYAccel;

    /**
     * Pixel extremes are named by the g axis they record, so minYPixel and maxYPixel are
     * horizontal offsets and minXPixel and maxXPixel vertical ones.
     */
    private float maxXPixel, maxYPixel, minXPixel, minYPixel;

    public Accelerator() {
        valueFormat.setMaximumFractionDigits(2);
        valueFormat.setMinimumFractionDigits(2);
    }

    /**
     * Draw to the canvas, accounting for whether we're rotating or not.
     */
    @Override
    public final void draw(final Canvas g) {
        // Compute the centre if necessary
        if (posX == -9999) {
            // A posX of -9999 marks an unplaced widget; it is centred on the canvas once and the
            // position then sticks.
            posY = g.getHeight() / 2 - dialHeight / 2;
            posX = g.getWidth() / 2 - dialWidth / 2;
        }

        g.save();
        // The whole dial turns about its centre; the final restore undoes this together with the
        // inner translate and scale.
        if (rotation != 0) {
            g.rotate(this.rotation, posX + centerX, posY + centerY);
        }
        dialBounds.left = posX;
        dialBounds.right = posX + this.dialWidth;
        dialBounds.top = posY;
        dialBounds.bottom = posY + this.dialHeight;

        if (dialBitmap != null && !dialBitmap.isRecycled()) {
            g.drawBitmap(dialBitmap, posX, posY, null);
        }

        try {
            g.save();
            g.translate(posX + centerX, posY + centerY);
            // Drawing happens in a 300-density-unit square mapped onto the dial, so the rings keep
            // their proportion at any size. For type 7 at density 2 the dial is 300 px, the scale
            // is 0.5 and the outer ring's 200-unit radius becomes 100 px.
            g.scale(dialWidth / (density * 300), dialHeight / (density * 300));

            g.drawCircle(0, 0, 50 * density, PaintPalette.whiteStrokePaint);

            g.drawCircle(0, 0, 100 * density, PaintPalette.whiteStrokePaint);

            g.drawCircle(0, 0, 2 * density, PaintPalette.whiteFillPaint);

            // The else-if allows one step per frame: a jump to 1.5 g goes from 0.5 to 1 now and
            // from 1 to 2 next frame. Pixel peaks are halved because the same g now lies half as
            // far from the centre; the g peaks need no change.
            if (((Math.abs(accelX) > 0.5) || (Math.abs(accelY) > 0.5)) && gLimit == 0.5f) {
                gLimit = 1.0f;
                // Rescale!
                maxYPixel /= 2.0f;
                maxXPixel /= 2.0f;
                minYPixel /= 2.0f;
                minXPixel /= 2.0f;
            } else if (((Math.abs(accelX) > 1) || (Math.abs(accelY) > 1)) && gLimit == 1.0f) {
                gLimit = 2.0f;
                // Rescale!
                maxYPixel /= 2.0f;
                maxXPixel /= 2.0f;
                minYPixel /= 2.0f;
                minXPixel /= 2.0f;
            }

            // Compute the points
            if (accelX > gLimit) {
                accelX = gLimit;
            }
            if (accelX < -gLimit) {
                accelX = -gLimit;
            }
            if (accelY > gLimit) {
                accelY = gLimit;
            }
            if (accelY < -gLimit) {
                accelY = -gLimit;
            }
            // Maps g to pixels with the outer ring at gLimit: at gLimit 0.5 and density 2, accelX
            // 0.25 gives rawY = (200 / 0.5) * 0.25 = 100, on the inner ring. The axes cross, so
            // accelX moves the point vertically and accelY horizontally.
            float rawY = (100.0f * density / gLimit) * accelX;
            float rawX = (100.0f * density / gLimit) * accelY;

            // See if we've got new min/max values
            if (rawX < minYPixel) {
                // Peaks start at 0 after reset, so a minimum registers only once the point goes
                // below the centre on that axis and a maximum only above it.
                minYPixel = rawX;
                minYAccel = accelY;
            }
            if (rawY < minXPixel) {
                minXPixel = rawY;
                minXAccel = accelX;
            }
            if (rawX > maxYPixel) {
                maxYPixel = rawX;
                maxYAccel = accelY;
            }
            if (rawY > maxXPixel) {
                maxXPixel = rawY;
                maxXAccel = accelX;
            }

            // These paints are static fields of PaintPalette, so the sizes set here apply to every
            // user of them, and draw sets them again each frame.
            updateTextSizes();

            // Draw the scale labels
            if (gLimit == 0.5f) {
                // Labels sit at (40, 40) and (75, 75) units, about 57 and 106 units from the
                // centre, just outside the 50 ring (half the limit) and the 100 ring (the limit),
                // which is why each pair is half and full gLimit.
                text = "0.25g";
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, 40 * density, 40 * density, PaintPalette.whiteTextPaint24b);

                text = "0.5g";
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, 75 * density, 75 * density, PaintPalette.whiteTextPaint24b);
            } else if (gLimit == 1.0f) {
                text = "0.5g";
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, 40 * density, 40 * density, PaintPalette.whiteTextPaint24b);

                text = "1.0g";
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, 75 * density, 75 * density, PaintPalette.whiteTextPaint24b);
            } else {
                text = "1g";
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, 40 * density, 40 * density, PaintPalette.whiteTextPaint24b);

                text = "2g";
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, 75 * density, 75 * density, PaintPalette.whiteTextPaint24b);
            }

            // Show the min/max values
            if (minYAccel < -0.2) {
                // Peaks show only past 0.2 g either way, as a short tick across the horizontal
                // axis with the value centred above it.
                g.drawLine(minYPixel, -10 * density, minYPixel, 10 * density, PaintPalette.yellowStrokePaint);

                text = valueFormat.format(minYAccel);
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, minYPixel - (tickBounds.width() / 2), -15 * density, PaintPalette.yellowTextPaint24);
            }
            if (maxYAccel > 0.2) {
                g.drawLine(maxYPixel, -10 * density, maxYPixel, 10 * density, PaintPalette.yellowStrokePaint);

                text = valueFormat.format(maxYAccel);
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, maxYPixel - (tickBounds.width() / 2), -15 * density, PaintPalette.yellowTextPaint24);
            }
            if (minXAccel < -0.2) {
                // For the vertical axis the tick crosses the vertical line at the peak and the
                // value is centred on x = 0 beside it.
                g.drawLine(-10 * density, minXPixel, 10 * density, minXPixel, PaintPalette.yellowStrokePaint);

                text = valueFormat.format(minXAccel);
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, -(tickBounds.width() / 2f), minXPixel - tickBounds.height() + 11 * density, PaintPalette.yellowTextPaint24);
            }
            if (maxXAccel > 0.2) {
                g.drawLine(-10 * density, maxXPixel, 10 * density, maxXPixel, PaintPalette.yellowStrokePaint);

                text = valueFormat.format(maxXAccel);
                PaintPalette.yellowTextPaint24.getTextBounds(text, 0, text.length(), tickBounds);
                g.drawText(text, -(tickBounds.width() / 2f), maxXPixel + tickBounds.height(), PaintPalette.yellowTextPaint24);
            }

            // Record the trail points
            historyY[historyIndex % historyY.length] = rawX;
            // The current point is stored before the trail is drawn, so the buffer holds the last
            // 120 positions; unused slots start as zeros, the centre.
            historyX[historyIndex % historyX.length] = rawY;

            // Draw a fainter and fainter line
            float delta = (255 / historyX.length);
            // delta is integer division, 255 / 120 = 2, so alpha runs 0, 2 up to 230. Slot
            // historyIndex + 1 holds the oldest sample, so i = 0 is the oldest, faintest segment
            // and alpha rises toward newer ones; at i = 115 the segment joins the samples four and
            // three frames before the current one.
            for (int i = 0; i < historyX.length - 4; i++) {
                int index1 = (historyIndex + 2 + i) % historyY.length;
                int index2 = (historyIndex + 1 + i) % historyY.length;
                trailPaint.setAlpha((int) (i * delta));
                g.drawLine(historyY[index2], historyX[index2], historyY[index1], historyX[index1], trailPaint);
            }


            // Another frame is requested only while the point moves, so a steady reading stops the
            // redraw loop here.
            if (prevRawY != rawY || prevRawX != rawX) {
                // The coordinates have changed, so we need to redraw
                invalidate();
            }

            prevRawY = rawY;
            prevRawX = rawX;

            // Advanced after the trail so the next frame writes the slot that is now oldest.
            historyIndex++;

            // Draw the current point
            g.drawCircle(rawX, rawY, 5 * density, PaintPalette.whiteTextPaint24b);

            g.restore();

            g.rotate(this.rotation, posX + centerX, posY + centerY);

        } catch (Throwable t) {
            Log2.recordException(t);
        }
        g.restore();

        // Drawn after the restore, in unrotated canvas coordinates: a navy filled rounded
        // rectangle outlined in orange over the dial bounds.
        if (showBorder) {
            // Draw bounding box
            dialBounds.left = posX;
            dialBounds.right = posX + this.dialWidth;
            dialBounds.top = posY;
            dialBounds.bottom = posY + this.dialHeight;

            g.drawRoundRect(dialBounds, 4.0f, 4.0f, PaintPalette.navyFillPaint);
            g.drawRoundRect(dialBounds, 4.0f, 4.0f, PaintPalette.orangeStrokePaint);
        }
    }

    @Override
    public void reset() {
        // Returns the range to 0.5 g and zeroes all peaks; the trail buffer and historyIndex are
        // kept.
        super.reset();
        minYPixel = 0;
        minXPixel = 0;
        maxYPixel = 0;
        maxXPixel = 0;
        maxYAccel = 0;
        minYAccel = 0;
        minXAccel = 0;
        maxXAccel = 0;
        gLimit = 0.5f;
    }

    public void updateTextSizes() {
        PaintPalette.yellowTextPaint24.setTextSize(density * 20);
        PaintPalette.whiteTextPaint24b.setTextSize(density * 14);
    }

    /**
     * Centres on centerX, which is relative to the dial, so x is right only on a canvas already
     * translated to posX/posY.
     */
    public final void drawCenteredText(final Canvas gr, final String text, final float y) {
        PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), titleBounds);
        gr.drawText(text, (centerX - titleBounds.width() / 2), y, PaintPalette.whiteTextPaint17);
    }

    /**
     * Each newline-separated part is centred on centerX, measured with the white paint but drawn
     * with the yellow one; "A\nB" puts A at y and B at y + 18 * displayScale. A trailing newline
     * adds no empty line.
     */
    public final void drawMultilineText(final Canvas gr, String line, float y) {
        if (line.contains("\n")) {
            while (line.contains("\n")) {
                String left = line.substring(0, line.indexOf("\n"));
                line = line.substring(line.indexOf("\n") + 1, line.length());
                PaintPalette.whiteTextPaint17.getTextBounds(left, 0, left.length(), titleBounds);
                gr.drawText(left, (centerX - titleBounds.width() / 2), y, PaintPalette.yellowTextPaint17);
                // The first line is drawn at y. Each following line goes 18 scaled pixels below
                // the one before it.
                lineY = y + (18 * PrefCache.displayScale);
                y = lineY;
            }
            if (line.length() > 0) {
                PaintPalette.whiteTextPaint17.getTextBounds(line, 0, line.length(), titleBounds);
                gr.drawText(line, (centerX - titleBounds.width() / 2), y, PaintPalette.yellowTextPaint17);
            }
        } else {
            PaintPalette.whiteTextPaint17.getTextBounds(line, 0, line.length(), titleBounds);
            gr.drawText(line, (centerX - titleBounds.width() / 2), y, PaintPalette.yellowTextPaint17);
        }
    }

    /**
     * Extracts bits from the raw value
     *
     * @param raw   The raw byte to extract from
     * @param start The bit position to start from (0 = least significant bit)
     * @param size  The number of bits to extract
     * @return The value extracted
     */
    public final int extractBits(int raw, int start, int size) {
        // Pads the binary form to 8 characters and counts bit positions from its right end, taking
        // raw as an 8-bit value. Example: raw 180 is "10110100"; start 2, size 3 gives startBit 6,
        // substring(3, 6) = "101", result 5.
        int startBit = 8 - start;
        String ss = Integer.toBinaryString(raw);
        if (ss.length() < 8) {
            // Pad out the string as java thinks leading zeros aren't worth the bother.
            for (int i = ss.length(); i < 8; i++) {
                ss = "0" + ss;
            }
        }
        String str = ss.substring(startBit - size, startBit);
        return Integer.parseInt(str, 2);
    }

    /**
     * Loads the dial background.
     */
    public Bitmap loadDialBitmap(int dialWidth, int dialHeight) {
        // A disabled widget gets no background, and draw then skips the bitmap.
        if (disabled) {
            return null;
        }
        Bitmap bitmap = null;
        DialSettings settings = TorqueData.getDataProvider();
        if (settings != null) {
            // A background file from the data provider is tried first at the requested size; the
            // bundled default is used when there is no provider, no file, or loading returns null.
            if (settings.getDialBackgroundFile() != null) {
                bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), settings.getDialBackgroundFile(),
                        BitmapLoader.DEFAULT_MODE, dialWidth, dialHeight);
            }
        }
        if (bitmap == null) {
            // No user supplied file found, so use the default
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultdial, BitmapLoader.DEFAULT_MODE, dialWidth,
                    dialHeight);
        }
        return bitmap;
    }

    @Override
    public final int getHeight() {
        return dialHeight;
    }

    @Override
    public final int getWidth() {
        return dialWidth;
    }

    @Override
    public final float getScale() {
        return 1f;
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
    public final void setScale(float scaleFactor) {
        // Not used
    }

    @Override
    public final void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    @Override
    public final void setType(String dialType) {
        this.dialType = dialType;
        // Known types pick square sizes of 150, 220 or 300 before density scaling; any other
        // string keeps the previous size. At displayScale 2, type 11 gives a 440 px dial centred
        // at 220.
        if (dialType.equals("7")) {
            dialHeight = 150;
            dialWidth = 150;
            activeRange = defaultRange;
        } else if (dialType.equals("11")) {
            dialHeight = 220;
            dialWidth = 220;
            activeRange = mediumRange;
        } else if (dialType.equals("8")) {
            dialHeight = 300;
            dialWidth = 300;
            activeRange = wideRange;
        }
        // Compound assignment multiplies in float and truncates back to int.
        dialWidth *= PrefCache.displayScale;
        dialHeight *= PrefCache.displayScale;
        centerX = dialWidth / 2;
        centerY = dialHeight / 2;
        // prepare loads only if no bitmap is held, so a later setType with a new size keeps the
        // old bitmap until recycle clears it.
        prepare();
    }

    @Override
    public final void prepare() {
        if (dialBitmap == null) {
            dialBitmap = loadDialBitmap(dialWidth, dialHeight);
        }
        // The alpha that comes with this colour is overwritten per segment in draw; colour,
        // antialiasing and width persist.
        trailPaint.setColor(PaintPalette.whiteFillCapThickPaint.getColor());
        trailPaint.setAntiAlias(true);
        trailPaint.setStrokeWidth(2 * density);
    }

    /**
     * Clear memory.
     */
    @Override
    public final void recycle() {
        // Only the reference is dropped; the next prepare loads a fresh bitmap at the current
        // size.
        dialBitmap = null;
    }

    @Override
    public final String getType() {
        return dialType;
    }

    @Override
    public final void setUnit(final String title) {
        this.title = title;
        // Caches the title's bounds under three paint sizes; drawCenteredText also overwrites
        // titleBounds.
        PaintPalette.whiteTextPaint55.getTextBounds(title, 0, title.length(), titleBounds);
        PaintPalette.whiteTextPaint40.getTextBounds(title, 0, title.length(), unitBounds);
        PaintPalette.whiteTextPaint24d.getTextBounds(title, 0, title.length(), captionBounds);
    }

    @Override
    public final String getUnit() {
        return title;
    }

    @Override
    public final void setLabel(String valueText) {
        this.valueText = valueText;
        PaintPalette.whiteTextPaint55.getTextBounds(valueText, 0, valueText.length(), valueBounds);
        PaintPalette.whiteTextPaint40.getTextBounds(valueText, 0, valueText.length(), valueUnitBounds);
        PaintPalette.whiteTextPaint24d.getTextBounds(valueText, 0, valueText.length(), valueCaptionBounds);
    }

    @Override
    public final void setValue(final float rawValue, final long currentTime) {
        // The passed value is stored, but draw uses only the two readings fetched here. Each is
        // fetched with a timeout argument of 20, negated and smoothed on its own axis before
        // landing in accelX and accelY.
        this.rawValue = rawValue;

        Float raw = -(Float) TorqueData.getPidValueWithTimeout(0xff1252, 20);
        if (raw != null) {
            // Filter
            Float raw2 = -(Float) TorqueData.getPidValueWithTimeout(0xff1250, 20);
            accelX = filterX.addTimedSample(raw);
            accelY = filterY.addTimedSample(raw2);
        }
    }

    @Override
    public final void setX(final int x) {
        this.posX = x;
        this.dirty = true;
    }

    @Override
    public final void setY(final int y) {
        this.posY = y;
        this.dirty = true;
    }

    @Override
    public final void animate() {
        frameCounter++;
        if (rotation != targetRotation) {
            invalidate();
            // frameCounter advances twice on these calls. During the first 55 ticks the angle snaps
            // straight to the target.
            if ((frameCounter++) < 55) {
                rotation = targetRotation;
            }
            // After the snap phase the angle closes a tenth of the gap per call: from 0 toward 90
            // it moves 9, then 8.1, and snaps once the gap is under 0.1.
            float diff = Math.abs(rotation - targetRotation);

            if (diff >= 0.1f) {
                if (rotation < targetRotation) {
                    rotation += (diff / 10f);
                } else {
                    rotation -= (diff / 10f);
                }
            } else {
                rotation = targetRotation;
            }

        }
    }

    @Override
    public final boolean isShowBorder() {
        return showBorder;
    }


    float scale = 1f;
    float shift = 0f;


    @Override
    public final String getLabel() {
        return valueText;
    }

    /**
     * Field initialisers run before the constructor body, so the paint exists before prepare sets
     * its colour and width.
     */
    private Paint trailPaint = new Paint();

}
