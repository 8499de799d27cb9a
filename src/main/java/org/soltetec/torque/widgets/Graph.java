/*
 * Plots a live value as a scrolling line chart with labelled axes over a square background, and
 * marks falling peaks with value callouts. setValue turns each raw reading into a display value
 * with FormulaEvaluator, widens and rounds the automatic scale, and sets targetValue. animate is
 * called every frame: it eases currentValue toward that target and, every 100 ms, pushes it into
 * the circular history buffer through addSample. draw then renders the axes, the curve and the
 * peak markers from history, scaleMin and scaleMax. setType must run before draw or getWidth,
 * because it sets size and textPaint and loads the background through prepare.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.FormulaEvaluator;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;

public final class Graph extends Widget {
    float originX;
    float originY;
    private static final float smallStep = 0.1f;
    /**
     * Starts as the shared palette paint; prepare swaps in a private copy so that setting the line
     * colour for this pid leaves the shared paint unchanged.
     */
    private Paint curvePaint = PaintPalette.greenStrokePaint;
    private String type;
    /**
     * Horizontal start of the curve in dp; with 0, sample i sits at -i*2.55 dp before scaleX is
     * applied.
     */
    private int xOffset = 0;
    private int pendingCount = 0;
    private float scaleX = 1;
    private float targetValue = 0;
    /**
     * Side length of the square widget in dp, set by setType to 150, 235 or 310.
     */
    private int size;
    private int strokeWidth = 2;
    private int mode = 1;
    private int flags = 0;
    private float scale = 1f;
    private Bitmap background;
    private float currentValue = 0;
    private boolean showBorder = false;
    float lastX;
    float lastY;
    private String prefix = "";
    private Paint paint;
    String displayText = "";
    /**
     * Pixel bounds of the label at three text sizes; draw uses them with the matching value bounds
     * to centre displayText for each widget type.
     */
    private final Rect defaultPrefixBounds = new Rect();
    private final Rect mediumPrefixBounds = new Rect();
    private final Rect smallPrefixBounds = new Rect();
    private String value = "";
    private final Rect defaultValueBounds = new Rect();
    private final Rect mediumValueBounds = new Rect();
    private final Rect smallValueBounds = new Rect();
    private String lowerCaseValue = "";
    private final float density = PrefCache.displayScale;
    Paint textPaint;

    private int head;

    private float lastValue;

    private final NumberFormat formatter;

    double delta;

    /**
     * Vertical shift of the curve in scale units. It is subtracted from originY, so -9 moves every
     * point 9*density pixels lower on screen.
     */
    float offsetY = -9;
    float extraScale = 1;
    float offsetX = 0;

    private String rawUnit;

    private long lastTextUpdate = 0;
    private long now = 0;

    boolean rescaleNeeded = true;

    private long lastTimestamp = 0;
    private String lastUnit = "";
    /**
     * Animation speed from 0 to 17, derived in setValue from the gap between value changes.
     * animate divides by 25-speed, so the divisor stays between 8 and 25.
     */
    private double speed = 15;
    private long sampleTime;

    RectF bounds = new RectF();
    Rect frameRect = new Rect();

    {
        scaleX = 1;
        // Numbers print with no grouping separators; draw later switches between 0 and 1 fraction
        // digits depending on the scale step.
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(0);
        formatter.setGroupingUsed(false);
    }


    @Override
    public final void setType(String typeNr) {
        // Only "7" and "11" pick the small and medium sizes; any other string gets the 310 dp
        // size. typeNr must not be null, since equals is called on it.
        type = typeNr;
        if (typeNr.equals("7")) {
            size = 150;
            textPaint = PaintPalette.whiteTextPaint10;
        } else if (typeNr.equals("11")) {
            size = 235;
            textPaint = PaintPalette.whiteTextPaint14;
        } else {
            size = 310;
            textPaint = PaintPalette.whiteTextPaint18c;
        }
        // Must come after size is set, because the background bitmap is sized from it.
        prepare();
    }


    @Override
    public final void prepare() {
        // The bitmap is loaded only once. A later setType with a different size keeps the old
        // bitmap unless recycle has cleared it first.
        if (background == null) {
            background = loadBackground((int) (size * density), (int) (size * density));
        }
        // A fresh copy on each call, so repeated prepare calls never recolour the shared
        // greenStrokePaint.
        curvePaint = new Paint(PaintPalette.greenStrokePaint);
        dialSettings = TorqueData.getDataProvider();
        curvePaint.setColor(dialSettings.getGraphLineColour(pid));
    }




    public final int getSize() {
        return size;
    }


    @Override
    public final float getScale() {
        return scale;
    }

    /**
     * Returns null when the widget is disabled. Otherwise it tries the "graph" background
     * configured for this pid and falls back to the default square drawable. w and h are in
     * pixels.
     */
    public Bitmap loadBackground(int w, int h) {
        if (disabled) {
            return null;
        }
        Bitmap b = null;
        dialSettings = TorqueData.getDataProvider();
        if (dialSettings != null && dialSettings.findDisplayBackground(pid, "graph")!=null) {
            b = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.findDisplayBackground(pid, "graph"), BitmapLoader.DEFAULT_MODE, w, h);
        }
        if (b == null) {
            b = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultsquare, BitmapLoader.DEFAULT_MODE, w, h);
        }
        return b;
    }

    @Override
    public final String getType() {
        return type;
    }

    /**
     * Unlike setX and setY, this also marks the widget dirty.
     */
    public final void setPosition(int x, int y) {
        dirty = true;
        this.posX = x;
        this.posY = y;
    }

    /**
     * New value from Torque.
     */

    @Override
    public final void setValue(float newValue, long lastUpdate) {
        this.lastUpdate = lastUpdate;

        // Speed is measured only when the value actually changes, so the gap is the time since the
        // last change. Example: 200 ms gives 5, which becomes speed 12. A gap of 680 ms or more
        // gives 17, which becomes speed 0.
        if (lastValue != newValue) {
            speed = Math.abs(this.lastUpdate - lastTimestamp) / 40.0;
            lastTimestamp = lastUpdate;
            if (speed > 17) {
                speed = 17;
            }
            speed = 17 - speed;

        }
        lastValue = newValue;

        now = System.currentTimeMillis();
        // The unit formula is re-read and re-evaluated at most once per second. Between refreshes,
        // the rawUnit from the previous read is reused below.
        if (lastTextUpdate < now - 1000) {
            lastTextUpdate = now;
            rawUnit = readRawUnit();
            if (rawUnit != null) {
                // Resolve the formulae
                String dispValue = FormulaEvaluator.evaluate(rawUnit);
                if (!dispValue.equals(lastUnit)) {
                    lastUnit = dispValue;
                    setUnit(dispValue);
                }
            }

        }

        // Resolve any formulas.
        float v = FormulaEvaluator.evaluate(rawUnit, getUnit(), newValue);

        // Rescale?
        if (v > scaleMax - (scaleMax / 8)) {
            scaleMax = (float) ((v / 10) + v + (v / 8));
            rescaleNeeded = true;
        }
        if (v < scaleMin) {
            scaleMin = v;
            rescaleNeeded = true;
        }
        // fixedMax of 0 and fixedMin of Float.MAX_VALUE mean no fixed limit; otherwise these
        // limits override the automatic range.
        if (fixedMax != 0) {
            scaleMax = fixedMax;
        }
        if (fixedMin != Float.MAX_VALUE) {
            scaleMin = fixedMin;
        }

        if (rescaleNeeded) {
            double n = scaleMax;
            // Make a nicer number

            int count = 5;
            boolean done = false;
            // At most 12 passes. Each pass rounds to the nearest 10, 100 or 1000, depending on the
            // band. Example: 495 has remainder 5, which is not below 5, so it becomes 500. Values
            // of 50 or less, exactly 500 or 5000, or 50000 and above are left as they are.
            while (!done && count < 17) {
                count++;
                if (n > 50 && n < 500) {
                    if (n % 10 < 5) {
                        n -= n % 10;
                    } else {
                        n += 10 - (n % 10);
                    }
                } else if (n > 500 && n < 5000) {
                    if (n % 100 < 50) {
                        n -= n % 100;
                    } else {
                        n += 100 - (n % 100);
                    }
                } else if (n > 5000 && n < 50000) {
                    if (n % 1000 < 500) {
                        n -= n % 1000;
                    } else {
                        n += 1000 - (n % 1000);
                    }
                }
            }
            // A fixed maximum stays as it was set; only the auto range is rounded.
            if (fixedMax == 0) {
                scaleMax = (float) (n);
            }
            rescaleNeeded = false;

        }

        // A lastUpdate of 0 still lets the value move the scale, but it leaves the animation
        // target unchanged.
        if (lastUpdate != 0) {
            targetValue = v;
            delta = Math.abs(currentValue - targetValue);
        }

        invalidate();
    }

    @Override
    public final void animate() {
        // Each frame moves currentValue by d/(25-speed) and snaps once it is within 0.02. Example:
        // d=10 with speed 12 gives a step of about 0.77.
        if (currentValue != targetValue) {
            invalidate();
            float d = Math.abs(currentValue - targetValue);
            if (d >= 0.02f) {
                if (currentValue < targetValue) {
                    currentValue += (d / (25-speed));
                } else {
                    currentValue -= (d / (25-speed));
                }
            } else {
                currentValue = targetValue;
            }
        }
        // One sample every 100 ms, so the 100 history slots hold about 10 seconds.
        if (sampleTime + 100 < System.currentTimeMillis()) {
            invalidate();
            addSample(currentValue);
            sampleTime = System.currentTimeMillis();
        }

        // frameCounter is incremented here and again in the check below. While it stays under 55,
        // rotation jumps straight to its target instead of easing in steps of d/10.
        frameCounter++;

        if (rotation != targetRotation) {
            invalidate();
            if (frameCounter++ < 55) {
                rotation = targetRotation;
            }
            float d = Math.abs(rotation - targetRotation);
            if (d >= 0.1f) {
                if (rotation < targetRotation) {
                    rotation += (d / 10);
                } else {
                    rotation -= (d / 10);
                }
            } else {
                rotation = targetRotation;
            }
        }
    }

    /**
     * Circular buffer in which head is the next slot to write, so slot head holds the oldest
     * sample.
     */
    private float[] history = new float[100];


    @Override
    public final void draw(Canvas canvas) {
        int centreX = size / 2;
        // A posX of -9999 centres the widget on the canvas.
        if (posX==-9999) {
            posY = (int) (canvas.getHeight() / 2 - centreX * density);
            posX = (int) (canvas.getWidth() / 2 - centreX * density);
        }

        // Unlike setValue, which applies any fixedMin other than the sentinel, draw only applies a
        // positive one.
        if (fixedMin > 0 && fixedMin != Float.MAX_VALUE) {
            scaleMin = fixedMin;
        }
        // Paired with the restore after the curve, so the rotation and both translations do not
        // affect the border.
        canvas.save();
        if (rotation != 0) {
            canvas.rotate(rotation, this.posX + centreX * density, this.posY + centreX * density);
        }
        bounds.left = this.posX;
        bounds.right = this.posX + size * density;
        bounds.top = this.posY;
        bounds.bottom = this.posY + size * density;

        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, this.posX, this.posY, null);

        }
        canvas.translate(this.posX, this.posY);

        // Centre text
        float bl = size * density - 30 * density;
        float br = size * density - 38 * density;
        if (type.equals("7")) {
            canvas.drawText(displayText, -(smallPrefixBounds.width() + smallValueBounds.width()) / 2 + centreX * density, 23 * density, PaintPalette.whiteTextPaint12);
            // scaleX scales the axis inset and the horizontal sample spacing to fit the widget
            // size: 0.378, 0.66 or 0.91 for the three types.
            scaleX = 0.378f;
        } else if (type.equals("11")) {
            canvas.drawText(displayText, -(mediumPrefixBounds.width() + mediumValueBounds.width()) / 2 + centreX * density, 33 * density, PaintPalette.whiteTextPaint18);
            scaleX = (float) 33 / 50;
        } else {
            scaleX = (float) 91 / 100;
            canvas.drawText(displayText, -(defaultPrefixBounds.width() + defaultValueBounds.width()) / 2 + centreX * density, 40 * density, PaintPalette.whiteTextPaint24);
        }


        // Inner margin of 18 dp left and 10 dp top; all later coordinates are relative to it.
        canvas.translate((int) (18 * density), (int) (10 * density));


        // Axes
        canvas.drawLine(0, bl - density * 40 * scaleX, br, bl - density * 40 * scaleX, PaintPalette.whiteFillPaint); // X
        canvas.drawLine(density * 40 * scaleX, 10 * density, density * 40 * scaleX, bl, PaintPalette.whiteFillPaint); // Y

        // The label step is a tenth of the range. Ranges narrower than 100 get one decimal place,
        // and this formatter setting also applies to the peak labels.
        float step = (scaleMax - scaleMin) / 10;
        if (step < 10) {
            formatter.setMaximumFractionDigits(1);
        } else {
            formatter.setMaximumFractionDigits(0);
        }

        Rect r = new Rect();
        for (int i = 1; i < 10; i++) {
            // Y axis
            float x = (br - density * 40 * scaleX) / 10 * i;
            float tx = (br - density * 40 * scaleX) - (br - density * 40 * scaleX) / 10f * i;
            canvas.drawLine(40 * density * scaleX - 3 * density, bl - (density * 40 * scaleX + x), 40 * density * scaleX, bl - (density * 40 * scaleX + x), PaintPalette.whiteFillPaint);
            canvas.drawLine(density * 40 * scaleX, bl - (density * 40 * scaleX + x), br, bl - (density * 40 * scaleX + x), PaintPalette.grayFillAlphaPaint);
            String txt = formatter.format(scaleMin + step * i);
            textPaint.getTextBounds(txt, 0, txt.length(), r);
            canvas.drawText(txt, -r.width() + 40 * 4 / 5 * density * scaleX, bl - (density * 40 * scaleX + x) + r.height() / 2, textPaint);

            // X axis
            canvas.drawLine(40 * density * scaleX + x, bl - 40 * density * scaleX + 5 * density, 40 * density * scaleX + x, bl - 40 * density * scaleX, PaintPalette.whiteFillPaint);
            // In integer arithmetic this is 100*100/10*i/1000 = i, so the X labels are the sample
            // age in whole seconds, from 1 to 9.
            txt = formatter.format(history.length * 100 / 10 * i / 1000);
            textPaint.getTextBounds(txt, 0, txt.length(), r);
            canvas.drawText(txt, -(r.width() / 2) + tx + 40 * density * scaleX, bl - 40 * density * scaleX + r.height() * 1.75f, textPaint);
        }

        lastX = 0;
        lastY = 0;
        // The curve starts 3 dp right of the Y axis.
        originX = (3 + 40 * scaleX) * density;
        int lastPeak = 0;
        // Graph
        float yScale = (float) ((bl - (40 * density * scaleX + 10 * density)) / ((scaleMax - scaleMin) * density)); // pixels per unit
        originY = (scaleMax - scaleMin) * yScale;
        for (int i = 0; i < history.length; i++) {

            // Walks from the oldest sample at slot head to the newest one.
            int pos = (head + i) % history.length;
            float val = history[pos];
            if (val < scaleMin) {
                val = scaleMin;
            }
            if (val > scaleMax) {
                val = scaleMax;
            }
            // Samples are 2.55 dp apart, so 100 samples span about 252 dp before scaleX.
            float x = (xOffset - i * 2.55f) * density;
            float y = (-scaleMin + val) * yScale + offsetY;

            // The first sample has no previous point, so no segment is drawn for it.
            if (i != 0) {
                canvas.drawLine((originX - lastX * scaleX), (originY - lastY) * density, (originX - scaleX * x), (originY - y) * density, curvePaint);
            }

            lastX = x;
            lastY = y;
            // Skips the first sample and the last 14 samples when looking for peaks.
            if (i > 0 && i < history.length - 14) {



                // Keeps at least 10 samples between marked peaks.
                if (lastPeak + 10 < i) {
                    // A peak is a point followed by 6 strictly falling samples, or by 3, where the
                    // total drop exceeds a twelfth of the range.
                    float mindelta = (scaleMax - scaleMin) / 12;
                    if ((val > history[(head + i + 1) % history.length] &&
                            history[(head + i + 1) % history.length] > history[(head + i + 2) % history.length] &&
                            history[(head + i + 2) % history.length] > history[(head + i + 3) % history.length] &&
                            history[(head + i + 3) % history.length] > history[(head + i + 4) % history.length] &&
                            history[(head + i + 4) % history.length] > history[(head + i + 5) % history.length] &&
                            history[(head + i + 5) % history.length] > history[(head + i + 6) % history.length] &&
                            Math.abs(val - history[(head + i + 6) % history.length]) > mindelta)
                            ||
                            (val > history[(head + i + 1) % history.length] &&
                                    history[(head + i + 1) % history.length] > history[(head + i + 2) % history.length] &&
                                    history[(head + i + 2) % history.length] > history[(head + i + 3) % history.length] &&
                                    Math.abs(val - history[(head + i + 3) % history.length]) > mindelta)) {

                        // DO BLOBS
                        int npos = (head + i) % history.length;
                        // If the samples just before are still higher, the label takes the highest
                        // earlier one. Example: 30, 28, 25 at i-2, i-1 and i labels 30. The circle
                        // stays at sample i.
                        if (val < history[(head + i - 1) % history.length] && history[(head + i - 1) % history.length] < history[(head + i - 2) % history.length]) {
                            npos = (head + i - 2) % history.length;
                        } else if (val < history[(head + i - 1) % history.length]) {
                            npos = (head + i - 1) % history.length;
                        }

                        String txt = formatter.format(history[npos]);
                        // Peaks among the oldest 15 samples are not drawn, but lastPeak is still
                        // updated so the spacing rule applies to them.
                        if (i > 15) {
                            // With more than 10 px of room above the point, the label and its
                            // leader line go above; otherwise they go below, shifted down by the
                            // text height.
                            if ((originY - y) * density - density * 4 > 10) {
                                canvas.drawText(txt, originX - scaleX * x + 17 * density, (originY - y) * density - 2 * density, textPaint);
                                canvas.drawLine(originX - scaleX * x + 5.5f * density, (originY - y) * density - 4 * density, originX - scaleX * x + 10 * density, (originY - y) * density - 8 * density, PaintPalette.yellowStrokePaint);
                                canvas.drawLine(originX - scaleX * x + 15 * density, (originY - y) * density - 8 * density, originX - scaleX * x + 10 * density, (originY - y) * density - 8 * density, PaintPalette.yellowStrokePaint);
                            } else {
                                textPaint.getTextBounds(txt, 0, txt.length(), r);
                                canvas.drawText(txt, originX - scaleX * x + 17 * density, (originY - y) * density + 2 * density + r.height(), textPaint);
                                canvas.drawLine(originX - scaleX * x + 5.5f * density, (originY - y) * density - 4 * density, originX - scaleX * x + 10 * density, (originY - y) * density + 8 * density, PaintPalette.yellowStrokePaint);
                                canvas.drawLine(originX - scaleX * x + 15 * density, (originY - y) * density + 8 * density, originX - scaleX * x + 10 * density, (originY - y) * density + 8 * density, PaintPalette.yellowStrokePaint);

                            }

                            canvas.drawCircle(originX - scaleX * x, (originY - y) * density, 7 * density, PaintPalette.redStrokePaint);
                        }
                        lastPeak = i;
                    }
                }
            }
        }

        canvas.restore();

        // Drawn after restore, so the border uses unrotated, untranslated coordinates.
        if (showBorder) {
            bounds.left = this.posX;
            bounds.right = this.posX + size * density;
            bounds.top = this.posY;
            bounds.bottom = this.posY + size * density;
            canvas.drawRoundRect(bounds, 4, 4, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(bounds, 4, 4, PaintPalette.orangeStrokePaint);
        }
    }

    /**
     * Writes at head and advances it, wrapping to 0 once it reaches the end; the modulo keeps the
     * index in range. It also resets the sampling timer.
     */
    public final void addSample(final float sample) {

        if (head == history.length) {
            head = 0;
        }
        sampleTime = System.currentTimeMillis();
        int newpos = head++ % history.length;

        history[newpos] = sample;
    }


    /**
     * Drops the reference to the background bitmap.
     */
    @Override
    public final void recycle() {

        // Only drops the reference, so the next prepare call loads the background again.
        background = null;
    }



    @Override
    public final int getWidth() {
        // Pixel size, derived from the dp size and the display scale.
        return (int) (size * density);
    }

    @Override
    public final int getHeight() {
        return (int) (size * density);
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
    public final void setX(int x) {
        // Unlike setPosition, this does not mark the widget dirty.
        posX = x;
    }

    @Override
    public final void setY(int y) {
        posY = y;
    }


    @Override
    public final void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        dirty = true;
    }


    @Override
    public final boolean isShowBorder() {
        return showBorder;
    }


    @Override
    public void setScale(float scale) {
        // Stored and reported through getScale; the drawing code does not read it.
        this.scale = scale;
        dirty = true;
    }


    @Override
    public final void setUnit(String value) {
        // Rebuilds displayText as the label, two spaces and the unit, then measures the unit at
        // the three text sizes that draw uses for centring.
        this.value = value;
        displayText = prefix + "  " + value;
        PaintPalette.whiteTextPaint24.getTextBounds(value, 0, value.length(), defaultValueBounds);
        PaintPalette.whiteTextPaint18.getTextBounds(value, 0, value.length(), mediumValueBounds);
        PaintPalette.whiteTextPaint12.getTextBounds(value, 0, value.length(), smallValueBounds);
        lowerCaseValue = value.toLowerCase();
        dirty = true;
    }

    @Override
    public String getUnit() {
        return value;
    }


    @Override
    public final void setLabel(String prefix) {
        // Mirrors setUnit: it rebuilds displayText and measures the label at the same three text
        // sizes.
        this.prefix = prefix;
        displayText = this.prefix + "  " + value;
        PaintPalette.whiteTextPaint24.getTextBounds(prefix, 0, prefix.length(), defaultPrefixBounds);
        PaintPalette.whiteTextPaint18.getTextBounds(prefix, 0, prefix.length(), mediumPrefixBounds);
        PaintPalette.whiteTextPaint12.getTextBounds(prefix, 0, prefix.length(), smallPrefixBounds);
        dirty = true;
    }

    @Override
    public final String getLabel() {
        return prefix;
    }


}
