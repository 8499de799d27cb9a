/*
 * Draws a bar histogram of sensor readings. setValue() converts each reading through
 * FormulaEvaluator, counts it once per sensor timestamp into one of BIN_COUNT bins spanning
 * fallbackMin to fallbackMax, and tracks the tallest bin in maxBinCount. draw() scales every bar
 * against that tallest count and labels the axis with scaleMin, the midpoint and scaleMax.
 * setType() fixes size and center, builds the background through prepare() and clears the counts
 * through refreshLimits(), so it is expected to run before drawing. Every limit setter also goes
 * through refreshLimits(), and reset() zeroes the bins while holding the lock on the bins array.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.FormulaEvaluator;
import app.recorder.Log2;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;

/**
 * Draws a bar histogram of sensor readings, counted into BIN_COUNT equal-width bins between
 * fallbackMin and fallbackMax. The tallest bar is scaled to maxBinCount.
 */
public final class Histogram extends Widget {
    /**
     * Sets the length of bins and the number of bars, and divides both the value range and the
     * drawing width into equal steps.
     */
    private static final int BIN_COUNT = 21;
    private int centerX;
    private int centerY;
    private float currentValue;
    private float lastRaw;
    private Bitmap backgroundBitmap;
    private Bitmap spareBitmapA;
    private Bitmap spareBitmapB;
    private String valueText;
    private float spareC;
    private float spareD;
    private float lastValue;
    private long spareTime;
    private String typeKey = "7";
    private boolean showBorder = false;
    private float[] samples = new float[500];
    private int sampleCount = 0;
    private int mode7Code = 2;
    private int mode11Code = 1;
    private int mode8Code = 0;
    /**
     * Starts on the mode for type "7", matching the default typeKey.
     */
    private int mode = mode7Code;
    private RectF bounds = new RectF();
    /**
     * Default size before setType() replaces it with a scaled size for the chosen type.
     */
    private int width = (int) (100 * PrefCache.displayScale);
    private int height = (int) (60 * PrefCache.displayScale);
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private String source = "";
    private final Rect titleBounds = new Rect();
    private final Rect scratchBounds = new Rect();
    private final Rect spareBounds = new Rect();
    private String title = "";
    private final Rect labelBounds = new Rect();
    private final Rect spareBoundsB = new Rect();
    private final Rect spareBoundsC = new Rect();
    private String valueLabel = "-";
    private final Rect valueBounds = new Rect();
    private final Rect spareBoundsD = new Rect();
    private final Rect spareBoundsE = new Rect();
    private final float scale = PrefCache.displayScale;
    private long unusedTime = 0;
    private boolean spareFlag = false;
    String labelLine = "";
    private float spareA = 0f;
    private float spareB = 0f;
    /**
     * Highest count held by any bin. draw() divides by it to size the bars; reset() sets it back
     * to 0.
     */
    private int maxBinCount = 0;
    private int[] bins = new int[BIN_COUNT];
    private final Path path = new Path();
    /**
     * Divides converted readings and fixed limits to give display units; getScale() and setScale()
     * read and write it.
     */
    float unitFactor = 1.0f;
    float heightRef = 300f;
    float zoom = 1.0f;
    float offsetX = 0.0f;
    float spareX = 0f;
    float spareY = 0f;
    private long lastSampleTime = 0L;
    private long now = 0L;
    String formula = "";
    String lastFormula = "";
    /**
     * Sensor timestamp of the last reading counted into a bin.
     */
    private long lastBinTime = 0;

    public Histogram() {
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
        dialSettings = TorqueData.getDataProvider();
    }

    /**
     * Returns the mean count of bins[start] up to but not including bins[end], e.g. counts 2, 4, 6
     * over (0, 3) give 4. An empty range gives NaN from the float division.
     */
    public float average(int start, int end) {
        float sum = 0f;
        for (int i = start; i < end; ++i) {
            sum += bins[i];
        }
        return sum / (end - start);
    }

    @Override
    public final void draw(Canvas canvas) {
        // A posX of -9999 means the widget has no position yet, so it is centered on the canvas.
        if (posX == -9999) {
            posY = (canvas.getHeight() / 2) - (height / 2);
            posX = (canvas.getWidth() / 2) - (width / 2);
        }
        // This outer save is matched by the restore after the try block, so the rotation never
        // leaks onto the border or other widgets.
        canvas.save();
        // Rotates around the widget's center, not its corner.
        if (rotation != 0.0f) canvas.rotate(rotation, posX + centerX, posY + centerY);
        // bounds first holds the widget frame and is later reused as scratch space for each bar.
        bounds.left = posX;
        bounds.right = posX + width;
        bounds.top = posY;
        bounds.bottom = posY + height;
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, posX, posY, null);
        }

        try {
            // The paints are shared statics, so their sizes are set again before any text is
            // measured or drawn.
            applyTextSizes();

            canvas.save();
            canvas.translate(posX + centerX, posY + centerY);
            String simplified = FormulaEvaluator.evaluate(source);
            // The heading shows the title with the evaluated unit in parentheses.
            labelLine = title + "(" + simplified + ")";
            PaintPalette.whiteTextPaint24b.getTextBounds(labelLine, 0, labelLine.length(), labelBounds);
            PaintPalette.yellowTextPaint24.getTextBounds(valueLabel, 0, valueLabel.length(), valueBounds);
            // Maps a 300 by 300 design space, times scale, onto the widget's size, e.g. a
            // 150-pixel width at scale 1 gives a factor of 0.5.
            canvas.scale(width / (scale * 300), height / (scale * 300));
            canvas.drawText(labelLine, -(scale * 110), scale * -80, PaintPalette.whiteTextPaint24b);
            canvas.drawText(valueLabel, -(scale * 110), scale * -35, PaintPalette.yellowTextPaint24);
            canvas.restore();

            canvas.save();
            canvas.translate(posX, posY);
            canvas.scale(width / (scale * 300), height / (scale * 300));

            // A set decimals value wins. Otherwise values above 999 show no fraction digits and
            // smaller ones show one.
            if (decimals != null && decimals != -1) {
                numberFormat.setMaximumFractionDigits(decimals);
            } else if (currentValue > 999) {
                numberFormat.setMaximumFractionDigits(0);
            } else {
                numberFormat.setMaximumFractionDigits(1);
            }

            // Margin on each side of the bar area, in design units.
            float left = scale * 44;
            for (int i = 0; i < BIN_COUNT; ++i) {
                // Bars step evenly across the width left after both margins, e.g. at scale 1 each
                // step is (300 - 88) / 21, about 10.1, and each bar is 12 wide.
                float start = i * (scale * 300 - 2 * left) / BIN_COUNT;
                bounds.left = start + left;
                bounds.right = scale * 12 + start + left;
                // At scale 1 the bottom is 226 and the top runs from 224 for an empty bin to 180
                // for the tallest, so bar height is proportional to the bin's share of
                // maxBinCount.
                bounds.top = scale * 180 + left - ((float) bins[i] / maxBinCount * (scale * 44));
                bounds.bottom = scale * 300 - left - scale * 30;
                canvas.drawRoundRect(bounds, 5, 5, PaintPalette.whiteFillCapThickPaint);
            }

            // Axis line under the bars, spanning the same 40 to 260 range as the labels.
            canvas.drawLine(scale * 40, scale * 225, scale * 260, scale * 225, PaintPalette.whiteFillThinPaint);

            // Overrides the size set in applyTextSizes() so the axis labels are drawn smaller.
            PaintPalette.whiteTextPaint24b.setTextSize(scale * 19);
            // numberFormat is shared with setValue(), so these digit settings also shape the value
            // label formatted there.
            numberFormat.setMinimumFractionDigits(0);
            // Minimum label, left-aligned at x 40.
            valueText = numberFormat.format(scaleMin);
            PaintPalette.whiteTextPaint24b.getTextBounds(valueText, 0, valueText.length(), valueBounds);
            canvas.drawText(valueText, scale * 40, scale * 245, PaintPalette.whiteTextPaint24b);

            valueText = numberFormat.format(scaleMax);
            PaintPalette.whiteTextPaint24b.getTextBounds(valueText, 0, valueText.length(), valueBounds);
            // Measured width right-aligns the maximum label so it ends at x 260.
            canvas.drawText(valueText, (scale * 260) - valueBounds.width(), scale * 245, PaintPalette.whiteTextPaint24b);

            // Midpoint of the axis, 150 at scale 1.
            float center = (scale * 40) + (((scale * 260) - (scale * 40)) / 2);
            canvas.drawLine(center, scale * 90, center, scale * 230, PaintPalette.whiteFillThinPaint);

            PaintPalette.whiteTextPaint24b.setTextSize(scale * 19);
            // Middle label is the midpoint of the range, e.g. "50" for scaleMin 0 and scaleMax
            // 100.
            valueText = numberFormat.format(scaleMin + ((scaleMax - scaleMin) / 2));
            PaintPalette.whiteTextPaint24b.getTextBounds(valueText, 0, valueText.length(), valueBounds);
            canvas.drawText(valueText, center - (valueBounds.width() / 2), scale * 245, PaintPalette.whiteTextPaint24b);
            canvas.restore();

        } catch (Throwable t) {
            // Any Throwable is logged and swallowed so the outer restore below still runs.
            Log2.recordException(t);
        }
        canvas.restore();

        // Drawn after the outer restore, so the border stays upright even when the widget is
        // rotated.
        if (showBorder) {
            bounds.left = posX;
            bounds.right = posX + width;
            bounds.top = posY;
            bounds.bottom = posY + height;
            canvas.drawRoundRect(bounds, 4, 4, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(bounds, 4, 4, PaintPalette.orangeStrokePaint);
        }
    }

    /**
     * Centers text horizontally on centerX at the given baseline.
     */
    public final void drawTitle(Canvas canvas, String text, float yPos) {
        PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), titleBounds);
        canvas.drawText(text, centerX - (titleBounds.width() / 2), yPos, PaintPalette.whiteTextPaint17);
    }

    // Returns count bits of an 8-bit value, starting at bit position end (0 = least significant).
    public final int extractBits(int value, int end, int count) {
        // The binary string is left-padded to 8 digits, then the slice ending at 8 - end is
        // parsed. For 180 ("10110100"), end 2 and count 3, substring(3, 6) is "101", giving 5.
        int start = 8 - end;
        String bin = Integer.toBinaryString(value);
        if (bin.length() < 8) {
            for (int i = bin.length(); i < 8; ++i) {
                bin = "0" + bin;
            }
        }
        return Integer.parseInt(bin.substring(start - count, start), 2);
    }

    /**
     * Returns null when disabled. Otherwise it prefers a "bar" background configured for this pid
     * and falls back to the default square drawable, loaded at the given size.
     */
    public Bitmap createBackground(int width, int height) {
        if (disabled) {
            return null;
        }
        Bitmap bitmap = null;
        DialSettings dialSettings = TorqueData.getDataProvider();
        if (dialSettings != null && dialSettings.findDisplayBackground(pid, "bar") != null) {
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.findDisplayBackground(pid, "bar"), BitmapLoader.DEFAULT_MODE, width, height);
        }
        if (bitmap == null) {
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultsquare, BitmapLoader.DEFAULT_MODE, width, height);
        }
        return bitmap;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final float getScale() {
        return unitFactor;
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
    public final void setScale(float factor) {
        unitFactor = factor;
    }

    @Override
    public final void setShowBorder(boolean show) {
        showBorder = show;
    }

    /**
     * Types "7", "11" and "8" set base sizes of 150, 220 and 300 before display scaling, e.g. type
     * "7" at displayScale 2 gives 300 pixels with its center at 150.
     */
    @Override
    public final void setType(String type) {
        typeKey = type;
        if (type.equals("7")) {
            height = 150;
            width = 150;
            mode = mode7Code;
        } else if (type.equals("11")) {
            height = 220;
            width = 220;
            mode = mode11Code;
        } else if (type.equals("8")) {
            height = 300;
            width = 300;
            mode = mode8Code;
        }
        width = (int) (width * PrefCache.displayScale);
        height = (int) (height * PrefCache.displayScale);
        heightRef = height;
        centerX = width / 2;
        centerY = height / 2;
        // prepare() runs before refreshLimits(), so the background exists before the counts are
        // cleared and the limits reapplied.
        prepare();
        refreshLimits();
    }

    @Override
    public final void prepare() {
        // The bitmap is built only once. recycle() clears it so the next call rebuilds
        // it at the current size.
        if (backgroundBitmap == null) {
            backgroundBitmap = createBackground(width, height);
        }
    }

    @Override
    public final void recycle() {
        // Only drops the reference; the next prepare() builds a new bitmap.
        backgroundBitmap = null;
    }

    @Override
    public final String getType() {
        return typeKey;
    }

    @Override
    public final void setUnit(String src) {
        source = src;
    }

    @Override
    public final String getUnit() {
        return source;
    }

    @Override
    public final void setLabel(String t) {
        title = t;
        PaintPalette.whiteTextPaint24b.getTextBounds(title, 0, title.length(), labelBounds);
    }

    @Override
    public final void setMin(float min) {
        // Each limit change goes through refreshLimits(), which clears every bin count.
        super.setMin(min);
        refreshLimits();
    }

    @Override
    public final void setMax(float max) {
        super.setMax(max);
        refreshLimits();
    }

    @Override
    public void setMaxValue(float val, boolean autoScale) {
        super.setMaxValue(val, autoScale);
        refreshLimits();
    }

    @Override
    public void setMinValue(float val, boolean autoScale) {
        super.setMinValue(val, autoScale);
        refreshLimits();
    }

    @Override
    public final void setX(int xPos) {
        posX = xPos;
        dirty = true;
    }

    @Override
    public final void setY(int yPos) {
        posY = yPos;
        dirty = true;
    }

    @Override
    public final void animate() {
        ++frameCounter;
        if (rotation != targetRotation) {
            invalidate();
            if (frameCounter++ < 55) {
                rotation = targetRotation;
            }
            float diff = Math.abs(rotation - targetRotation);
            if (diff < 0.1f) {
                rotation = targetRotation;
            } else if (rotation < targetRotation) {
                rotation += diff / 10f;
            } else {
                rotation -= diff / 10f;
            }
        }
    }

    @Override
    public final boolean isShowBorder() {
        return showBorder;
    }

    public void applyTextSizes() {
        // Font sizes follow the dial settings' font scale, e.g. a factor of 1.2 at scale 1 gives
        // 60 for the value text.
        PaintPalette.yellowTextPaint24.setTextSize(scale * 50 * dialSettings.getFontScale());
        PaintPalette.whiteTextPaint24b.setTextSize(scale * 35 * dialSettings.getFontScale());
    }

    @Override
    public final String getLabel() {
        return title;
    }

    public void refreshLimits() {
        // Clears the bins first, so counts made against the old range are discarded.
        reset();
        // A fixedMax of 0 and a fixedMin of Float.MAX_VALUE mean no limit is set, so the previous
        // display range is kept.
        if (fixedMax != 0f) {
            // Fixed limits are divided by unitFactor, e.g. fixedMax 200 with unitFactor 2 gives
            // 100. The fallback limit follows, so new counts use the same range as the axis
            // labels.
            scaleMax = fixedMax / unitFactor;
            fallbackMax = scaleMax;
        }
        if (fixedMin != Float.MAX_VALUE) {
            scaleMin = fixedMin / unitFactor;
            fallbackMin = scaleMin;
        }
    }

    @Override
    public final void setValue(float value, long sensorTime) {
        lastValue = value;
        // A sensorTime of 0 means there is no reading; only the else branch below handles that
        // case.
        if (sensorTime != 0L) {
            now = System.currentTimeMillis();
            // The unit formula is read again at most once per second, and setUnit() runs only when
            // its evaluated form changes.
            if (lastSampleTime < now - 1000L) {
                lastSampleTime = now;
                formula = readRawUnit();
                if (formula != null) {
                    String simplified = FormulaEvaluator.evaluate(formula);
                    if (!simplified.equals(lastFormula)) {
                        lastFormula = simplified;
                        setUnit(simplified);
                    }
                }
            }
            float convertedValue = FormulaEvaluator.evaluate(formula, getUnit(), value);
            // The label is formatted again only when the raw value changes, which avoids extra
            // work on repeated readings.
            if (value != lastRaw) {
                valueLabel = numberFormat.format(convertedValue);
                lastRaw = value;
                invalidate();
            }

            // Readings for pid 12 are clamped to scaleMax.
            if (getPid() == 12 && (convertedValue / unitFactor) > scaleMax) {
                convertedValue = scaleMax * unitFactor;
            }
            currentValue = convertedValue;

            // Each sensor timestamp is counted once, so repeated setValue() calls for the same
            // reading do not inflate a bin.
            if (lastBinTime != sensorTime) {
                // Map the value into one of BIN_COUNT equal-width bins between fallbackMin and fallbackMax.
                int binIndex = (int) (((currentValue / unitFactor) - fallbackMin) / ((fallbackMax - fallbackMin) / BIN_COUNT));
                // With fallbackMin 0, fallbackMax 210 and unitFactor 1, each bin is 10 wide, so 55
                // counts in bin 5 and 210 gives 21, which is dropped. The int cast truncates
                // toward zero, so -5 gives 0 and is counted in bin 0.
                if (binIndex < BIN_COUNT && binIndex >= 0) {
                    ++bins[binIndex];
                    if (bins[binIndex] > maxBinCount) maxBinCount = bins[binIndex];
                }
                lastBinTime = sensorTime;
            }

            // scaleMax is set again from fixedMax on every reading.
            if (fixedMax != 0f) {
                scaleMax = fixedMax / unitFactor;
            }
            if (currentValue > maxSeen) {
                maxSeen = currentValue;
            }
        } else if (lastUpdate == 0L && value == 0f && lastRaw != value) {
            lastRaw = value;
            currentValue = FormulaEvaluator.evaluate(source, FormulaEvaluator.evaluate(source), value);
            if (isLoading()) {
                valueLabel = noDataText;
            } else {
                valueLabel = dashText;
            }
            invalidate();
        }
    }

    @Override
    public void reset() {
        // Locks on bins while zeroing.
        synchronized (bins) {
            super.reset();
            for (int i = 0; i < bins.length; ++i) {
                bins[i] = 0;
            }
            maxBinCount = 0;
        }
    }
}
