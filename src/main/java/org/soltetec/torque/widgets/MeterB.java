/*
 * Draws a round dial meter. The dial has a bitmap face with ticks and scale labels, and on top of
 * it, each frame, a value arc, the value, unit and label text, and min/max markers rotated to
 * match the readings. setValue takes each reading, converts its unit, widens the automatic limits
 * when needed and formats the value text. animate eases the needle, marker and rotation fields
 * toward their targets, and draw renders from those eased fields. updateScale sets maxValue,
 * minValue and tickCount, and buildDialFace (also reached through configureDial) paints the face
 * from them, so the scale must be recomputed before the face is rebuilt. The face is replaced and
 * drawn under a lock on the instance.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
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

/**
 * A round dial style meter.
 */
public final class MeterB extends Widget {

    private static final float minorStep = 0.1f;

    /**
     * Face painted by buildDialFace. It is null until the first build and after recycle, and
     * prepare rebuilds it when null. draw skips it once the bitmap is recycled, but centring and
     * the border still read its size.
     */
    private Bitmap dialBitmap;

    /** The dial's angles, label radius and tick setting from the theme, its text scale and the last raw input */
    private float startAngle, endAngle, numberScale;
    /**
     * hideTickLines comes from the theme for the pid and drops the straight major tick lines in
     * buildDialFace. translateNeedle makes draw shift the whole canvas before its first save.
     */
    private boolean hideTickLines, translateNeedle;
    /**
     * Multiplies both the face bitmap side and the tick label text size in buildDialFace.
     */
    private float dialTextScale = 1f;
    /**
     * Raw input from before unit conversion, stored whenever the value text is reformatted. It
     * goes back to Float.MIN_VALUE when the no-data text is shown.
     */
    private float lastInputValue = Float.MIN_VALUE;
    private String unitText;
    private String valueText;

    private int quarterWidth;
    /**
     * Degrees per scaled unit for values at or above zero (major) and for the negative part of the
     * scale (minor). draw recomputes both at the start of every frame.
     */
    float majorAngleScale;
    float minorAngleScale;
    /**
     * Ranges from 0 to 18 and is set by setValue from the gap between changed readings. animate
     * divides the remaining needle distance by 25 minus this value, so closer readings give bigger
     * steps.
     */
    private float animDelay;
    /**
     * Previous reading and its time, read only when timing animDelay.
     */
    private float lastValue;
    private long lastTime;
    /**
     * Holds the unit text from setUnit, not the label. getUnit returns it and draw shows it below
     * the centre.
     */
    private String title = "";
    /**
     * Lower-case copy of the unit, searched for "psi" or "bar" to decide the vacuum substitution.
     */
    private String unitLower = "";
    private String dialType;
    private int dialSize;
    /**
     * Face width divided by density, in the range near 150, 220 or 300 for the three face sizes.
     * Text sizes and text offsets scale by radius / 300.
     */
    private int radius = 0;
    /**
     * Working value only: draw replaces it every frame from sweepAngle or from the negative-label
     * scale.
     */
    private float degreesPerUnit = 1;
    /**
     * Latest reading divided by scaleFactor. animate eases animatedValue toward it, and draw
     * places the needle from that eased value.
     */
    private float normalizedValue = Float.MIN_VALUE;
    /**
     * Target for animatedSecondaryValue. Float.MAX_VALUE means no mark, so animate leaves the
     * secondary value alone. setValue sets it only for pids 16716289 and 16716291.
     */
    private float maxMarkValue = Float.MAX_VALUE;
    /**
     * Added to every needle and marker angle in draw.
     */
    private float startOffset = 0;
    private String labelText;
    private String label = "";
    /**
     * Paints picked by face size in configureDial: the arc stroke, the max marker paint and the
     * min marker paint.
     */
    private Paint arcPaint;
    private Paint primaryNeedlePaint;
    private Paint secondaryNeedlePaint;
    /**
     * Distance from the centre in pixels where the marker lines begin. It is a fraction of
     * dialWidth (1/3, 1/2.8 or 1/2.7) chosen with the size class.
     */
    private int needleInset;

    private float displayValue;
    private float needleAngle;
    /**
     * "x" followed by scaleFactor, set by setScale when the scale is not 1. It is drawn under the
     * value unless the theme hides scale labels.
     */
    private String multiplierText;
    /**
     * Ends of the scale as set by updateScale. buildDialFace labels the face from them and draw
     * uses minValue for the negative scale.
     */
    private double maxValue;
    private double minValue;
    private int thirdWidth;
    /**
     * Value between adjacent major labels, worked out in buildDialFace from maxValue, minValue and
     * tickCount.
     */
    private double tickValueStep;
    private NumberFormat valueFormat;
    private NumberFormat integerFormat;
    private NumberFormat decimalFormat;
    private NumberFormat multiplierFormat;
    /**
     * Divisor between raw readings and dial units. Readings, automatic limits and the pid 12
     * maximum are divided by it, and setScale sets it.
     */
    private float scaleFactor = 0;
    /**
     * Index into PaintPalette.alphaTablePaints for the update flasher, clamped to 0..255.
     */
    private int alpha = 0;
    /**
     * Time of the latest reading. The unit text is drawn only while it is above zero, and a
     * zero-time reading sets it back to zero.
     */
    private long lastSampleTime = 0;
    /**
     * Per-size length, multiplied by displayScale and the theme's dialMeterValueOuterRadius to
     * inset the value arc from the face edge.
     */
    private float pointerLength = 0;

    /**
     * Span of values across the usable angle, set at the end of buildDialFace. draw divides that
     * angle by it to get degrees per unit.
     */
    private double sweepAngle;
    private long lastTickTime = 0;
    /**
     * Size class constants. configureDial picks sizeType from radius, and draw chooses which text
     * bounds to measure from it.
     */
    private int SIZE_SMALL = 2;
    private int SIZE_MEDIUM = 1;
    private int SIZE_LARGE = 0;
    private int sizeType = SIZE_SMALL;

    /**
     * Number of major divisions. updateScale sets it to a value from 6 to 17 when it finds a
     * fitting step, otherwise it keeps its earlier value. buildDialFace may change it further for
     * negative scales.
     */
    private int tickCount = 10;

    /**
     * Eased values drawn by the main needle and the secondary mark. setType seeds them at maxValue
     * / 1.5 and maxValue / 1.7, so animate moves them in from there.
     */
    private float animatedValue = 0;
    private float animatedSecondaryValue = 0;
    /**
     * Value behind the current text. setValue reformats only when a reading differs from it.
     */
    private float lastDisplayedValue = Float.MIN_VALUE;
    private float zeroOffset = 0;
    /**
     * Eased positions of the min marker (toward minTarget) and the max marker (toward maxTarget).
     * animate moves them 1/20 of the gap per call.
     */
    private float pointerBValue = 0;
    private float pointerAValue = 0;

    private float density = PrefCache.displayScale;
    private boolean showFrame = false;
    /**
     * Half of radius. Times density it gives the face centre in pixels. Example: dialWidth 600 at
     * density 2 gives radius 300, halfSize 150, centre 300 px.
     */
    private int halfSize;

    /**
     * Scale and offset applied to the companion maximum reading before it is divided by
     * scaleFactor to place the secondary mark.
     */
    float valueScale = 1;
    float valueOffset = 0;
    private Number vacuumValue;

    /**
     * Wall-clock time of the last unit check. setValue re-reads the unit at most once per second.
     */
    private long lastDataTime = 0;
    private long currentTime = 0;
    /**
     * Time of the latest reading. draw fades the flasher from it using System.currentTimeMillis,
     * so the fade assumes setValue times come from that clock.
     */
    private long fadeStartTime = 0;
    /**
     * True while a vacuum reading has replaced the value in the current setValue call. It skips
     * unit conversion and is passed to updateScale.
     */
    private boolean vacuumActive = false;
    /**
     * Unit text as read before evaluation, and the evaluated unit last applied, so setUnit runs
     * only when it changes.
     */
    private String rawUnit = "";

    private String lastUnit = "";

    private final RectF frameRect = new RectF();

    /**
     * radius / 300, scaling every text offset in draw to the face size. Example: radius 150 gives
     * 0.5.
     */
    float sizeRatio = 0;
    private RectF arcRect = new RectF();
    private int dialWidth = 0;

    private int dialHeight = 0;

    /**
     * minorLabelCount counts the negative labels painted by buildDialFace. labelIndex ends as the
     * index of the last positive label; draw and the negative-label loop both read these.
     */
    int minorLabelCount = 0;
    int labelIndex = 0;

    private final Rect unitBounds = new Rect();
    private final Rect valueBounds = new Rect();
    private final Rect titleBounds = new Rect();
    private final Rect labelBounds = new Rect();
    private final Rect tempBounds = new Rect();
    private final Rect tickBounds = new Rect();
    private final Rect multiplierBounds = new Rect();
    private final Rect ticksBounds = new Rect();
    private final Rect scaleBounds = new Rect();

    // To keep from having to recalc this each draw, do it once and keep:
    private String formattedValue = "-";

    private final Rect largeTextBounds = new Rect();
    private final Rect mediumTextBounds = new Rect();
    private final Rect smallTextBounds = new Rect();
    private RectF mediumPointerRect;
    private RectF smallPointerRect;
    private RectF largePointerRect;



    /**
     * Sets up the number formats and the pointer rectangles in density-scaled pixels, and measures
     * the "-" placeholder in all three text sizes so draw has bounds before any reading.
     */
    public MeterB() {

        density = PrefCache.displayScale;

        smallPointerRect = new RectF(16f * density, -3f * density, 22f * density, 3f * density);
        mediumPointerRect = new RectF(20f * density, -4f * density, 28f * density, 4f * density);
        largePointerRect = new RectF(25f * density, -5f * density, 35f * density, 5f * density);

        // Form the setup text
        formattedValue = "-";

        PaintPalette.whiteTextPaint24.getTextBounds(formattedValue, 0, formattedValue.length(), largeTextBounds);
        PaintPalette.whiteTextPaint12.getTextBounds(formattedValue, 0, formattedValue.length(), smallTextBounds);
        PaintPalette.whiteTextPaint18.getTextBounds(formattedValue, 0, formattedValue.length(), mediumTextBounds);

        // Provisional degrees per unit. draw recomputes it before the first needle angle is used.
        degreesPerUnit = 4.5f;


        // Meter setup
        valueFormat = NumberFormat.getInstance();
        valueFormat.setMaximumFractionDigits(1);
        valueFormat.setMinimumFractionDigits(1);
        valueFormat.setGroupingUsed(false);

        // Two fixed decimals, used by draw for the listed sensors that show the scaled value.
        decimalFormat = NumberFormat.getInstance();
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        integerFormat = NumberFormat.getInstance();
        integerFormat.setMaximumFractionDigits(0);
        integerFormat.setMinimumFractionDigits(0);
        integerFormat.setGroupingUsed(false);

        dialSettings = TorqueData.getDataProvider();

        // No minimum fraction digits and no grouping. Example: a scale of 1000 gives "x1000" and
        // 2.5 gives "x2.5".
        multiplierFormat = NumberFormat.getInstance();
        multiplierFormat.setMinimumFractionDigits(0);
        multiplierFormat.setGroupingUsed(false);

    }

    /**
     * Returns null when the widget is disabled. Otherwise it tries the theme's meter background
     * for the pid and falls back to the built-in face. width and height are the square side in
     * pixels from buildDialFace.
     */
    public Bitmap createDialBitmap(int width, int height) {
        if (disabled) {
            return null;
        }
        Bitmap bitmap = null;
        dialSettings = TorqueData.getDataProvider();
        // The theme lookup is keyed on the pid and the "meter" type. A missing entry or a null
        // load falls through to the default resource below.
        if (dialSettings != null && dialSettings.findDialBackground(pid, "meter") != null) {
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.findDialBackground(pid, "meter"), BitmapLoader.DEFAULT_MODE, width, height, true);
        }
        if (bitmap == null) {
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultdial, BitmapLoader.DEFAULT_MODE, width, height, true);
        }

        return bitmap;
    }

    @Override
    public final void recycle() {
        // Only drops the reference. The next prepare rebuilds the face because it finds it null.
        dialBitmap = null;
    }

    @Override
    public final void prepare() {
        // The scale is recomputed first so that a face built by configureDial uses the current
        // limits and tick count.
        updateScale(false);
        if (dialBitmap == null) {
            // The dial face has not been built yet.
            configureDial();
        }
    }

    public final int getRadius() {
        return radius;
    }

    @Override
    public final void setType(String name) {
        // dialType picks the face size in buildDialFace: "7" gives 150, "11" gives 220 and any
        // other value 300, before density.
        dirty = true;
        dialType = name;
        degreesPerUnit = 4.50f;
        updateScale(false);
        // Puts the needle and secondary mark away from any reading, so animate eases them in after
        // a type change.
        animatedValue = (float) maxValue / 1.5f;
        animatedSecondaryValue = (float) maxValue / 1.7f;
        // prepare builds a face only when none exists yet. Otherwise the existing bitmap stays
        // until the next rebuild.
        prepare();
    }

    @Override
    public void reset() {
        // Unlike prepare, reset always rebuilds the face after recomputing the scale.
        super.reset();
        updateScale(false);
        configureDial();
    }

    @Override
    public void setMaxValue(float value, boolean instant) {
        // Without instant only the scale is recomputed, and the face shows the new limits on its
        // next rebuild.
        super.setMaxValue(value, instant);
        updateScale(false);
        if (instant) {
            configureDial();
        }
    }

    @Override
    public void setMinValue(float value, boolean instant) {
        super.setMinValue(value, instant);
        updateScale(false);
        if (instant) {
            configureDial();
        }
    }

    /**
     * Recomputes maxValue, minValue and tickCount from the automatic and fixed limits. setValue
     * passes true while a vacuum reading is shown.
     */
    public final void updateScale(boolean useDefaultMinScale) {

        // PID 12 takes its maximum from the settings, with 7000 as fallback
        if (pid == 12) {
            // Any Throwable from the settings falls back to 7000. Example: with scaleFactor 1000,
            // a stored maximum of 8000 gives fallbackMax 8.
            try {
                fallbackMax = TorqueData.createSettings().getMaxRpm() / scaleFactor;
            } catch (Throwable t) {
                fallbackMax = 7000f / scaleFactor;
            }
            scaleMax = fallbackMax;
        }
        // A fixedMax of 0 and a fixedMin of Float.MAX_VALUE both mean not set. scaleMax and scaleMin
        // are kept divided by scaleFactor, while the fixed limits below are copied into maxValue
        // and minValue as given.
        if (fixedMax != 0) {
            scaleMax = fixedMax / scaleFactor;
        }
        if (fixedMin != Float.MAX_VALUE) {
            scaleMin = fixedMin / scaleFactor;
        }
        // Automatic limits first; the fixed limits below override them.
        maxValue = scaleMax;
        minValue = scaleMin;

        if (pid == 16716290 && !PrefCache.getBoolean("noVacuum", false)) {
            minValue = scaleMin;
        }

        if (fixedMax != 0) {
            maxValue = fixedMax;
        }
        if (fixedMin != Float.MAX_VALUE) {
            minValue = fixedMin;
        }

        if (useDefaultMinScale) {
            // This is used when the vacuum is being used to work out the maximum size
            minValue = scaleMin;
        }

        // The span measures from zero unless a fixed minimum above zero is set. Example: fixedMin
        // 30 and fixedMax 60 give a span of 30, not 60.
        double range = maxValue;
        if (fixedMin > 0 && fixedMin!=Float.MAX_VALUE) {
            // If this dial is already set up to be between min and max, for
            // example between 30 and 60 kph
            range = (float) Math.abs(maxValue - minValue);
        }

        // Tries tick counts from 6 to 17 in turn, since ticks is raised before each try. The span
        // is rounded to two significant figures by its magnitude band, and the first count that
        // divides it into a round step wins.
        int ticks = 5;
        boolean validTickCount = false;
        double step = range;
        while (!validTickCount && ticks < 17) {

            ticks++;

            if (range >= 0.5 && range < 5.0) {
                // then round step to the nearest 0.1
                if (range % 0.1 < 0.05) {
                    // Round down
                    range -= range % 0.1;
                }
                else {
                    // Round Up
                    range = range - (range % 0.1) + 0.1;
                }
            }

            else if (range >= 5.0 && range < 50.0) {
                // then round step to the nearest 1
                if (range % 1.0d < 0.5) {
                    // Round down
                    range -= range % 1.0d;
                }
                else {
                    // Round Up
                    range = range - (range % 1.0d) + 1.0d;
                }
            }

            else if (range >= 50.0 && range < 500.0) {
                // then round step to the nearest 10
                if (range % 10.0d < 5.0d) {
                    // Round down
                    range -= range % 10.0d;
                }
                else {
                    // Round Up
                    range = range - (range % 10.0d) + 10.0d;
                }
            }

            else if (range >= 500.0 && range < 5000.0) {
                // then round step to the nearest 100
                if (range % 100.0d < 50.0d) {
                    // Round down
                    range -= range % 100.0d;
                }
                else {
                    // Round Up
                    range = range - (range % 100.0d) + 100.0d;
                }
            }

            else if (range >= 5000.0 && range < 50000.0) {
                // then round step to the nearest 1000
                if (range % 1000.0d < 500.0d) {
                    // Round down
                    range -= range % 1000.0d;
                }
                else {
                    // Round Up
                    range = range - (range % 1000.0d) + 1000.0d;
                }
            }
            // Example: a span of 7000 gives a step of 1166.7 at 6 ticks and 1000 at 7, so
            // tickCount becomes 7. A span of 190 has no count up to 17 that gives a multiple of
            // 10, so no count is accepted.
            step = (double) range / (double) ticks;

            // Is the step significant
            if (range > 50.0) {
                // Exact float remainder test. For spans above 50 only steps that are whole tens
                // pass.
                if (step % 10.0 == 0) {
                    validTickCount = true;
                    tickCount = ticks;
                    // Yes, we are happy with this interval as we are counting
                    // in 10's
                }
            }

            else if (range > 5.0) {
                if (step % 5.0 == 0 || step % 1.0 == 0) {
                    // Yes, we are happy with this interval as we are counting
                    // in 5,or 1's
                    validTickCount = true;
                    tickCount = ticks;
                }
            }

            else if (range > 0.5) {
                // Using a epsilon error check here to combat rounding errors
                // inherent in the JVM and certain values
                if (Math.abs(step % 0.1 - 0.00001) < 0.0001 || Math.abs(step % 0.5 - 0.00001) < 0.0001) {
                    // Yes, we are happy with this interval as we are counting
                    // in 0.1's or 0.5's
                    validTickCount = true;
                    tickCount = ticks;
                }
            }

            else if (range >= 0.05) {
                // Using a epsilon error check here to combat rounding errors
                // inherent in the JVM and certain values
                if (Math.abs(step % 0.01 - 0.00001) < 0.0001 || Math.abs(step % 0.05 - 0.00001) < 0.0001) {
                    // Yes, we are happy with this interval as we are counting in 0.01's or 0.05's
                    validTickCount = true;
                    tickCount = ticks;
                }
            }

            // For very small intervals the issues created by ints are not
            // really going to matter
            if (range < 0.05d) {
                validTickCount = true;
                tickCount = ticks;
            }
        }

        // When a count was found, maxValue is rebuilt from it so the top label lands on the end.
        // Example: fixedMin 30 and fixedMax 60 give 6 steps of 5, so maxValue becomes 6 * 5 + 30 =
        // 60. With no count found, maxValue keeps its unrounded value.
        if (validTickCount) {
            if (minValue > 0f) {
                maxValue = ticks * step + minValue;
            }
            else {
                maxValue = ticks * step;
            }
            scaleMax = (float) maxValue;
        }
    }

    @Override
    public final String getType() {
        return dialType;
    }
    
    public final void setPosition(int posX, int posY) {
        this.dirty = true;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final float getScale() {
        return scaleFactor;
    }

    @Override
    public final void setValue(float input, long time) {
        float value = input;

        // animDelay changes only when the value changes, so repeated equal readings leave the
        // needle speed alone.
        if (lastValue != value) {
            // The faster updates arrive, the quicker the needle animation runs
            animDelay = Math.abs(time - lastTime) / 40L;

            lastTime = time;
            // Example: readings 100 ms apart give 100 / 40 = 2 in long division, so animDelay
            // becomes 16 and animate divides by 9. Gaps of 720 ms or more give 0 and a divisor of
            // 25.
            if (animDelay > 18f) {
                animDelay = 18f;
            }
            animDelay = 18f - animDelay;
        }

        lastValue = value;
        // Wall-clock time, used only for the once-per-second unit check below.
        currentTime = System.currentTimeMillis();
        vacuumActive = false;
        fadeStartTime = time;
        lastSampleTime = time;

        boolean update = false;
        // At most once per second the raw unit is read again and evaluated. A changed result goes
        // through setUnit and sets update, so the scale and face are rebuilt further down. A null
        // raw unit skips the check.
        if (lastDataTime < (currentTime - 1000)) {
            lastDataTime = currentTime;
            rawUnit = readRawUnit();
            if (rawUnit != null) {
                String formatted = FormulaEvaluator.evaluate(rawUnit);
                if (!formatted.equals(lastUnit)) {
                    lastUnit = formatted;
                    setUnit(formatted);
                    update = true;
                }
            }
        }

        // Show vacuum instead of a negative pressure in psi or bar
        if (pid == 16716290 && value < 0 && (unitLower.contains("psi") || unitLower.contains("bar"))) {
            if (!PrefCache.getBoolean("noVacuum", false)) {
                // The negated reading of pid 16716298 replaces the value. vacuumActive then skips
                // the unit conversion and makes updateScale take scaleMin as the minimum.
                vacuumValue = (Float) TorqueData.getPidAsValue(16716298);
                if (vacuumValue != null) {
                    value = -vacuumValue.floatValue();
                    vacuumActive = true;
                }
            }
        }

        if (!vacuumActive) {
            // Converts the reading from the raw unit to the unit on display.
            value = FormulaEvaluator.evaluate(rawUnit, getUnit(), value);
        }

        if (getPid() != 12) {
            // When a reading passes the automatic limits, they widen: the top to 110% of the
            // reading, the bottom to the reading itself, both divided by scaleFactor. Example:
            // scaleFactor 1 and a reading of 110 over a scaleMax of 100 give scaleMax 121. Fixed
            // limits stop this.
            if (value / scaleFactor > scaleMax && fixedMax == 0) {
                scaleMax = ((value / 10) + value) / scaleFactor;
                update = true;
            }
            if (value / scaleFactor < scaleMin && fixedMin == Float.MAX_VALUE) {
                scaleMin = (value / scaleFactor);
                update = true;
            }

            // Rebuilds the scale and repaints the face at once. configureDial is not called, so
            // radius, size class and paints keep their values.
            if (update) {
                updateScale(vacuumActive);
                buildDialFace();
            }
        }

        // A zero time means no real sample. The else branch shows the placeholder text instead.
        if (time != 0) {
            // Update the value display

            // Determine where the decimal point needs to lie
            if (value != lastDisplayedValue) {
                lastInputValue = input;
                // The one-digit default is restored first because an earlier call may have left
                // the format at 0, 2 or 3 digits. Spans from 10 to 5000 keep it.
                valueFormat.setMaximumFractionDigits(1);
                valueFormat.setMinimumFractionDigits(1);
                formattedValue = valueFormat.format(value);
                // Decimal places follow the displayed span in scaled units: none above 5000, one
                // from 10 to 5000 (set above), one from 0.3 to 10, two from 0.03 to 0.3, three
                // below 0.03. Example: a 0 to 8000 span shows 7250, and a 0 to 2 span shows 1.3.
                float span = (float) Math.abs(maxValue - minValue) * scaleFactor;
                if (span > 5000) {
                    valueFormat.setMaximumFractionDigits(0);
                    valueFormat.setMinimumFractionDigits(0);
                    formattedValue = valueFormat.format(value);
                }
                else if (span < 10 && span >= 0.3) {
                    valueFormat.setMaximumFractionDigits(1);
                    valueFormat.setMinimumFractionDigits(1);
                    formattedValue = valueFormat.format(value);
                }
                else if (span < 0.3 && span >= 0.03) {
                    valueFormat.setMaximumFractionDigits(2);
                    valueFormat.setMinimumFractionDigits(2);
                    formattedValue = valueFormat.format(value);
                }
                else if (span < 0.03) {
                    valueFormat.setMaximumFractionDigits(3);
                    valueFormat.setMinimumFractionDigits(3);
                    formattedValue = valueFormat.format(value);
                }

                // Rounding a small negative value can produce negative zero text, such as -0.04 at
                // one digit. These checks drop the sign for point and comma separators at 0 to 3
                // digits.
                if (formattedValue.equals("-0.0")) {
                    formattedValue = "0.0";
                }
                if (formattedValue.equals("-0")) {
                    formattedValue = "0";
                }
                if (formattedValue.equals("-0,0")) {
                    formattedValue = "0,0";
                }
                if (formattedValue.equals("-0,00")) {
                    formattedValue = "0,00";
                }
                if (formattedValue.equals("-0,000")) {
                    formattedValue = "0,000";
                }
                if (formattedValue.equals("-0.00")) {
                    formattedValue = "0.00";
                }
                if (formattedValue.equals("-0.000")) {
                    formattedValue = "0.000";
                }

                // Re-measures the new text in the three palette sizes that draw may use.
                PaintPalette.whiteTextPaint24.getTextBounds(formattedValue, 0, formattedValue.length(), largeTextBounds);
                PaintPalette.whiteTextPaint18.getTextBounds(formattedValue, 0, formattedValue.length(), mediumTextBounds);
                PaintPalette.whiteTextPaint12.getTextBounds(formattedValue, 0, formattedValue.length(), smallTextBounds);
                lastDisplayedValue = value;
                invalidate();

            }

            // Update the needle
            if (getPid() == 12) {
                // For pid 12 with no fixed maximum, the needle stops at scaleMax instead of
                // widening the scale as other sensors do above.
                if (fixedMax == 0) {
                    if (value / scaleFactor > scaleMax) {
                        value = scaleMax * scaleFactor;
                    }
                }
            }
            // Scaled value: the main needle target and the value the min and max trackers below
            // follow.
            normalizedValue = value / scaleFactor;

            // maxTarget keeps the highest reading and minTarget the lowest.
            // Float.MIN_VALUE is the smallest positive float, not the most negative, so the first
            // test alone would never store a zero or negative first reading. The check below seeds
            // the value while it still holds Float.MIN_VALUE.
            if (normalizedValue > maxTarget) {
                maxTarget = normalizedValue;
            }
            if (maxTarget == Float.MIN_VALUE) {
                maxTarget = normalizedValue;
            }
            if (normalizedValue < minTarget) {
                minTarget = normalizedValue;
            }
            if (minTarget == Float.MAX_VALUE) {
                minTarget = normalizedValue;
            }

            // For these two pids the secondary mark follows another pid's value in dial units.
            // Example: a companion 50 with valueScale 2, valueOffset 10 and scaleFactor 10 gives a
            // mark at 11.
            Float max;
            if (pid == 16716289) {
                max = (Float) TorqueData.getPidValue(16732673);
                if (max != null) {
                    maxMarkValue = (max * valueScale);
                    maxMarkValue += valueOffset;
                    maxMarkValue /= scaleFactor;
                }

            }
            if (pid == 16716291) {
                max = (Float) TorqueData.getPidValue(16732674);
                if (max != null) {
                    maxMarkValue = (max * valueScale);
                    maxMarkValue += valueOffset;
                    maxMarkValue /= scaleFactor;
                }
            }
        }
        else {
            // A zero time has just cleared lastSampleTime above, so draw stops drawing the unit.
            // The text becomes noDataText while loading and dashText otherwise.
            if (lastSampleTime == 0 && value == 0) {
                if (lastDisplayedValue != value) {
                    lastDisplayedValue = value;
                    normalizedValue = value;
                    lastInputValue = Float.MIN_VALUE;
                    if (isLoading()) {
                        formattedValue = noDataText;
                    }
                    else {
                        formattedValue = dashText;
                    }

                    // Update the size of the text
                    PaintPalette.whiteTextPaint24.getTextBounds(formattedValue, 0, formattedValue.length(), largeTextBounds);
                    PaintPalette.whiteTextPaint12.getTextBounds(formattedValue, 0, formattedValue.length(), smallTextBounds);
                    PaintPalette.whiteTextPaint18.getTextBounds(formattedValue, 0, formattedValue.length(), mediumTextBounds);

                    invalidate();

                }
            }
        }
    }

    /**
     * Each call moves every eased field part of the way to its target and requests a redraw while
     * anything is still moving. Calls are expected once per frame.
     */
    @Override
    public final void animate() {

        // Markers close 1/20 of the gap per call and snap once it is under 0.02. Example: from 0
        // toward 100, the first call gives 5 and the next 9.75.
        if (pointerAValue != maxTarget) {
            // Float.MIN_VALUE means no reading yet has set maxTarget, so the marker stays where it
            // is.
            if (maxTarget != Float.MIN_VALUE) {
                invalidate();
                float dif = Math.abs(pointerAValue - maxTarget);
                if (dif >= 0.02f) {
                    if (pointerAValue < maxTarget) {
                        pointerAValue += dif / 20f;
                    }
                    else {
                        pointerAValue -= dif / 20f;
                    }
                }
                else {
                    pointerAValue = maxTarget;
                }
            }
        }

        if (pointerBValue != minTarget) {
            if (minTarget != Float.MAX_VALUE) {
                invalidate();
                float dif = Math.abs(pointerBValue - minTarget);
                if (dif >= 0.02f) {
                    if (pointerBValue < minTarget) {
                        pointerBValue += dif / 20f;
                    }
                    else {
                        pointerBValue -= dif / 20f;
                    }
                }
                else {
                    pointerBValue = minTarget;
                }
            }
        }

        // The main needle closes gap / (25 - animDelay) per call and snaps below 0.001. Example: a
        // gap of 90 with animDelay 16 moves it 10.
        if (animatedValue != normalizedValue) {
            invalidate();
            float dif = Math.abs(animatedValue - normalizedValue);
            if (dif >= 0.001f) {
                if (animatedValue < normalizedValue) {
                    animatedValue += dif / (25.0f - animDelay);
                }
                else {
                    animatedValue -= dif / (25.0f - animDelay);
                }
            }
            else {
                animatedValue = normalizedValue;
            }
        }

        // Runs only once a mark has been set, and snaps below 0.021.
        if (maxMarkValue != Float.MAX_VALUE) {
            if (animatedSecondaryValue != maxMarkValue) {
                invalidate();
                float dif = Math.abs(animatedSecondaryValue - maxMarkValue);
                if (dif >= 0.021f) {
                    if (animatedSecondaryValue < maxMarkValue) {
                        animatedSecondaryValue += dif / (25.0f - animDelay);
                    }
                    else {
                        animatedSecondaryValue -= dif / (25.0f - animDelay);
                    }
                }
                else {
                    animatedSecondaryValue = maxMarkValue;
                }
            }
        }

        frameCounter++;

        if (rotation != targetRotation) {

            invalidate();
            // During the first 55 frames the rotation snaps straight to its target
            if (frameCounter++ < 55) {
                rotation = targetRotation;
            }

            // After the early frames, the rotation closes a tenth of the gap per call and snaps
            // below 0.1 degree. Example: 30 degrees away moves 3.
            float dif = Math.abs(rotation - targetRotation);
            if (dif >= 0.1f) {
                if (rotation < targetRotation) {
                    rotation += dif / 10.0f;
                }
                else {
                    rotation -= dif / 10.0f;
                }
            }
            else {
                rotation = targetRotation;
            }

        }
    }

    @Override
    public final void draw(Canvas canvas) {

        // The flasher fades one step per 6 ms after each reading. Example: 600 ms later alpha is
        // 155, and from 1530 ms on it is 0.
        if (fadeStartTime != 0) {
            alpha = 255 - (int) ((System.currentTimeMillis() - fadeStartTime) / 6);

            if (alpha < 0) {
                alpha = 0;
            }
            if (alpha > 255) {
                alpha = 255;
            }
        }

        
        // Hiding applies only when the widget's hide option is on. The value text and the arc can
        // each be hidden on their own.
        boolean drawValue = true;
        boolean drawArc = true;
        if (isHideEnabled()) {
            if (hideValue()) {
                drawValue = false;
            }

            if (hideNeedle()) {
                drawArc = false;
            }
        }

        // Centre the dial on the canvas when no position has been set
        if (posX == -9999) {
            // A posX of -9999 asks for centring. This reads dialBitmap, so the face must already
            // exist.
            posY = canvas.getHeight() / 2 - dialBitmap.getHeight() / 2;
            posX = canvas.getWidth() / 2 - dialBitmap.getWidth() / 2;
        }

        displayValue = animatedValue;
        // Usable degrees over the value span. Example: startAngle 45 and endAngle 45 leave 270
        // degrees, and a sweepAngle of 7000 gives about 0.0386 degrees per unit.
        majorAngleScale = (float) ((360.0 - (startAngle + endAngle)) / sweepAngle);
        // Degrees per division times the negative labels, over |minValue|. Example: 360 degrees,
        // tickCount 7, one negative label and minValue -20 give 360 / 8 * 1 / 20 = 2.25. With
        // minValue 0 and no negative labels this is 0 / 0, NaN, which the marker code tests for.
        minorAngleScale = (float) ((360.0 - (startAngle + endAngle)) / (tickCount + 1.0) * minorLabelCount / -minValue);

        // The needle uses the major scale at or above zero and the negative-label scale below it,
        // matching how buildDialFace places the labels.
        if (displayValue >= 0) {
            degreesPerUnit = (float) ((360.0 - (startAngle + endAngle)) / sweepAngle);
        }
        else {
            degreesPerUnit = (float) ((360.0 - (startAngle + endAngle)) / (tickCount + 1.0) * minorLabelCount / -minValue);
        }

        // The needle stops at the fixed limits even though the eased value may go past them.
        float clampedValue = displayValue;

        if (fixedMax != 0) {
            if (displayValue > fixedMax) {
                clampedValue = fixedMax;
            }
        }

        if (fixedMin != Float.MAX_VALUE) {
            if (displayValue < fixedMin) {
                clampedValue = fixedMin;
            }
        }

        // With a fixed minimum above zero the first label is that minimum, so angles count from
        // it.
        float min = 0;
        if (fixedMin > 0 && fixedMin != Float.MAX_VALUE) {
            min = fixedMin;
        }
        // Canvas angles run clockwise from 3 o'clock, so +90 starts the scale at 6 o'clock before
        // startAngle is added. Example: startAngle 45 and 3500 at 0.0386 per unit give 90 + 135 +
        // 45 = 270, straight up.
        needleAngle = startOffset + 90 + (clampedValue - min) * degreesPerUnit + startAngle;

        // This shift comes before the first save, so the later restores do not undo it.
        if (translateNeedle) {
            canvas.translate((float) (-(Math.cos(needleAngle * 0.0174532925) * (getHeight() / 4))) - getWidth() / 2,
                    (float) -(getHeight() / 2) + (float) (Math.sin(-needleAngle * 0.0174532925) * (getHeight() / 4)));
        }

        canvas.save();
        // Rotates the face and everything after it about the face centre in pixels.
        if (rotation != 0) {
            canvas.rotate(rotation, posX + halfSize * density, posY + halfSize * density);
        }

        if (dialBitmap != null) {
            if (!dialBitmap.isRecycled()) {
                // Same lock as buildDialFace, so the face is not drawn while it is being replaced
                // or painted.
                synchronized (this) {
                    canvas.drawBitmap(dialBitmap, posX, posY, null);
                }
            }
        }

        canvas.save();

        canvas.translate(posX, posY);
        // side is 1 once the needle is at or past 90 degrees (the bottom) and -1 before it. It
        // stays 0 when the angle is NaN, and then no arc is drawn.
        int side = 0;
        if (!Float.isNaN(needleAngle)) {
            if (needleAngle - 90 >= 0) {
                side = 1;
            }
            else {
                side = -1;
            }
        }

        // The value arc runs from the scale start to the needle. It is inset by the theme radius
        // times pointerLength, and its stroke is scaled by the theme thickness, then restored
        // because arcPaint is a shared palette paint.
        if (needleAngle != 0) {
            if (side > 0) {
                if ((int) needleAngle > 0) {
                    float size = pointerLength * PrefCache.displayScale;

                    if (drawArc) {
                        arcRect.set(dialSettings.dialMeterValueOuterRadius * size, dialSettings.dialMeterValueOuterRadius * size, dialWidth - dialSettings.dialMeterValueOuterRadius * size, dialHeight - dialSettings.dialMeterValueOuterRadius
                                * size);
                        float w = arcPaint.getStrokeWidth();
                        arcPaint.setStrokeWidth(dialSettings.dialMeterValueThickness * w);
                        // Sweep from the start angle to the needle. Example: needle 270 with
                        // startAngle 45 draws 135 degrees from 135.
                        canvas.drawArc(arcRect, (int) startAngle + 90, needleAngle - (startAngle + 90), false, arcPaint);

                        arcPaint.setStrokeWidth(w);
                    }
                }
            }
            else if (side < 0) {
                if ((int) needleAngle < 90) {
                    float size = pointerLength * PrefCache.displayScale;
                    if (drawArc) {
                        arcRect.set(dialSettings.dialMeterValueOuterRadius * size, dialSettings.dialMeterValueOuterRadius * size, dialWidth - dialSettings.dialMeterValueOuterRadius * size, dialHeight - dialSettings.dialMeterValueOuterRadius
                                * size);
                        float w = arcPaint.getStrokeWidth();
                        arcPaint.setStrokeWidth(dialSettings.dialMeterValueThickness * w);
                        canvas.drawArc(arcRect, (int) startAngle + 90, needleAngle - (startAngle + 90), false, arcPaint);
                        arcPaint.setStrokeWidth(w);

                    }
                }
            }

        }

        // Undoes the posX/posY shift for the arc. Text and markers are then drawn with the face
        // centre as origin, half a density pixel up and left.
        canvas.restore();

        canvas.translate(posX + halfSize * density - (0.5f * density), posY + halfSize * density - (0.5f * density));

        valueText = formattedValue;
        unitText = title;
        labelText = label;

        // Resizes the shared value and caption paints to this face before they are measured and
        // drawn.
        updateTextSize();

        if (pid == 16716290) {
            // The same substitution as in setValue, applied to the text: the vacuum reading is
            // shown in in/Hg under its own label.
            if (normalizedValue < 0 && !PrefCache.getBoolean("noVacuum", false) && (unitLower.contains("psi") || unitLower.contains("bar"))) {
                vacuumValue = (Number) TorqueData.getPidAsValue(16716298);
                if (vacuumValue != null) {
                    valueText = valueFormat.format(vacuumValue);
                    unitText = "in/Hg";
                    labelText = "Vacuum";
                }
            }

            PaintPalette.whiteTextAlphaPaint20.getTextBounds(unitText, 0, unitText.length(), unitBounds);
            PaintPalette.whiteTextAlphaPaint20.getTextBounds(labelText, 0, labelText.length(), labelBounds);
        }

        else if (pid == 16716380 || pid == 16716397 || pid == 16716398 || pid == 16716361 || pid == 16716365 || (pid >= 16716352 && pid <= 16716359)
                || (pid == 16716378 && title.startsWith("gal"))) {
            // These sensors show two decimals of the scaled value, regardless of the digit rules
            // in setValue.
            valueText = decimalFormat.format(normalizedValue);

            // Update the size of the text
            if (sizeType == SIZE_MEDIUM) {
                PaintPalette.yellowTextPaint42.getTextBounds(valueText, 0, valueText.length(), mediumTextBounds);
            }
            else if (sizeType == SIZE_SMALL) {
                PaintPalette.yellowTextPaint64.getTextBounds(valueText, 0, valueText.length(), smallTextBounds);
            }
            else {
                PaintPalette.yellowTextPaint128.getTextBounds(valueText, 0, valueText.length(), largeTextBounds);
            }

        }

        // An override label replaces the value text for any pid.
        if (overrideSensor != null) {
            if (overrideSensor.label != null) {
                valueText = overrideSensor.label;
                if (sizeType == SIZE_MEDIUM) {
                    PaintPalette.yellowTextPaint42.getTextBounds(valueText, 0, valueText.length(), mediumTextBounds);
                }
                else if (sizeType == SIZE_SMALL) {
                    PaintPalette.yellowTextPaint64.getTextBounds(valueText, 0, valueText.length(), smallTextBounds);
                }
                else {
                    PaintPalette.yellowTextPaint128.getTextBounds(valueText, 0, valueText.length(), largeTextBounds);
                }
            }
        }

        sizeRatio = (float) radius / (float) 300;
        // Unit text sits 65 reference units below the centre, scaled by sizeRatio and density,
        // plus the theme offset scaled by radius / 300. Example: radius 150 at density 2 puts it
        // 65 px down before the offset.
        if (lastSampleTime > 0) {
            // Draw the unit
            PaintPalette.whiteTextAlphaPaint20.getTextBounds(unitText, 0, unitText.length(), unitBounds);
            canvas.drawText(unitText, -unitBounds.width() / 2, (density * 65 * sizeRatio) + (dialSettings.dialMeterUnitTextOffset / ((float) 300 / (float) radius) * density),
                    PaintPalette.whiteTextAlphaPaint20);
        }

        // Draw the label
        PaintPalette.whiteTextAlphaPaint20.getTextBounds(labelText, 0, labelText.length(), labelBounds);
        // The label sits 47 reference units above the centre on a 300-unit reference face.
        drawLabel(canvas, -47, 300, PaintPalette.whiteTextAlphaPaint20, labelBounds);

        if (drawValue) {
            // Draw the value
            float textSize = PaintPalette.yellowTextPaint24.getTextSize();
            PaintPalette.yellowTextPaint24.setTextSize(textSize * dialSettings.dialMeterValueFontScale);
            PaintPalette.yellowTextPaint24.getTextBounds(valueText, 0, valueText.length(), largeTextBounds);
            canvas.drawText(valueText, -largeTextBounds.width() / 2, (density * 10 * sizeRatio) + (dialSettings.dialMeterValueTextOffset / ((float) 300 / (float) radius) * density),
                    PaintPalette.yellowTextPaint24);
            PaintPalette.yellowTextPaint24.setTextSize(textSize);
        }

        if (multiplierText != null && !dialSettings.hideScaleLabels) {
            PaintPalette.whiteTextAlphaPaint20.getTextBounds(multiplierText, 0, multiplierText.length(), multiplierBounds);
            canvas.drawText(multiplierText, -multiplierBounds.width() / 2, (density * 45 * sizeRatio) + (dialSettings.dialMeterScaleTextOffset / ((float) 300 / (float) radius) * density),
                    PaintPalette.whiteTextAlphaPaint20);
        }

        // The flasher uses the fading alpha paint, so it shows brightly right after a reading and
        // dims within about 1.5 s.
        if (dialSettings.showUpdateFlasher) {
            // Draw the center of the needles
            canvas.drawCircle(density * 2 * sizeRatio, density * 77 * sizeRatio, density * 5 * sizeRatio, PaintPalette.alphaTablePaints[alpha]);
        }

        boolean drawable;
        // The min marker follows pointerBValue clamped to the fixed limits.
        if (dialSettings.dialMeterShowMinValue) {
            float animatedValue = pointerBValue;

            if (fixedMax != Float.MIN_VALUE) {
                if (fixedMax != 0) {
                    if (pointerBValue > fixedMax) {
                        animatedValue = fixedMax;
                    }
                }
            }

            if (fixedMin != Float.MAX_VALUE) {
                if (animatedValue < fixedMin) {
                    animatedValue = fixedMin;
                }
            }
            drawable = true;
            canvas.save();
            // The negative-label scale is used only with a full-circle scale, where both angles
            // are 0. That is why startAngle is left out of this rotation. Otherwise the marker
            // stops at zero.
            if (!(animatedValue > 0) && startAngle == 0 && endAngle == 0) {
                if (Float.isNaN(minorAngleScale)) {
                    drawable = false;
                }
                else {
                    canvas.rotate(startOffset + 90 + (animatedValue - min) * minorAngleScale);
                }
            }
            else {
                if (animatedValue < 0) {
                    animatedValue = 0;
                }
                if (Float.isNaN(majorAngleScale)) {
                    drawable = false;
                }
                else {
                    canvas.rotate(startOffset + 90 + (animatedValue - min) * majorAngleScale + startAngle);
                }
            }

            // Two short lines meeting on the rotated x axis at needleInset + 11 dp form an
            // arrowhead pointing outward at the marker's angle.
            if (drawable) {
                // Draw the needles
                canvas.drawLine(needleInset + PrefCache.displayScale * 6, PrefCache.displayScale * 2, needleInset + PrefCache.displayScale * 11, 0, primaryNeedlePaint);
                canvas.drawLine(needleInset + PrefCache.displayScale * 6, PrefCache.displayScale * -2, needleInset + PrefCache.displayScale * 11, 0, primaryNeedlePaint);

            }
            canvas.restore();
        }

        // The max marker follows pointerAValue clamped to the fixed limits.
        if (dialSettings.dialMeterShowMaxValue) {

            float animatedValue = pointerAValue;

            if (fixedMax != Float.MIN_VALUE) {
                if (fixedMax != 0) {
                    if (pointerAValue > fixedMax) {
                        animatedValue = fixedMax;
                    }
                }
            }

            if (fixedMin != Float.MAX_VALUE) {
                if (animatedValue < fixedMin) {
                    animatedValue = fixedMin;
                }
            }

            drawable = true;
            canvas.save();
            // As the main needle: the negative-side scale only below zero.
            if (animatedValue >= 0) {
                if (Float.isNaN(majorAngleScale)) {
                    drawable = false;
                }
                else {
                    canvas.rotate(startOffset + 90 + (animatedValue - min) * majorAngleScale + startAngle);
                }
            }
            else {
                if (Float.isNaN(minorAngleScale)) {
                    drawable = false;
                }
                else {
                    canvas.rotate(startOffset + 90 + (animatedValue - min) * minorAngleScale + startAngle);
                }
            }

            if (drawable) {

                // Draw the needles
                canvas.drawLine(needleInset + PrefCache.displayScale * 6, PrefCache.displayScale * 2, needleInset + PrefCache.displayScale * 11, 0, secondaryNeedlePaint);
                canvas.drawLine(needleInset + PrefCache.displayScale * 6, PrefCache.displayScale * -2, needleInset + PrefCache.displayScale * 11, 0, secondaryNeedlePaint);
            }

            canvas.restore();

        }

        // Undoes the rotation and the centre translation from the first save, so the border below
        // is drawn unrotated at posX/posY.
        canvas.restore();

        // The border covers the face width and the bitmap height, filled first and outlined after.
        if (showFrame) {
            frameRect.left = posX;
            frameRect.right = posX + dialWidth;
            frameRect.top = posY;
            frameRect.bottom = posY + dialBitmap.getHeight();
            canvas.drawRoundRect(frameRect, 4, 4, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(frameRect, 4, 4, PaintPalette.orangeStrokePaint);
        }
    }

    /**
     * posY and baseSize are in reference units of a 300-unit face. sizeRatio and the radius /
     * baseSize factor scale them to this face. Example: posY -47, sizeRatio 1 and density 2 place
     * the label 94 px above the centre before the theme offset.
     */
    public void drawLabel(Canvas canvas, float posY, float baseSize, Paint paint, Rect b) {

        // Curved labels follow a circle whose radius is the label offset. The rotation and the
        // centre alignment are undone afterwards because the canvas and the paint are shared with
        // the rest of draw.
        if (dialSettings.globalTitleTextCurved == 1) {
            Path textPath = new Path();
            // The circle radius is the absolute label offset. With CENTER alignment the text is
            // centred halfway along the circle path, and the 90 degree turn sets where on the dial
            // that midpoint falls.
            textPath.addCircle(0, 0, Math.abs((density * (posY) * sizeRatio) + ((dialSettings.dialMeterTitleTextOffset) / ((float) baseSize / (float) radius) * density)), Path.Direction.CW);
            canvas.rotate(90);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawTextOnPath(labelText, textPath, 0, 0, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.rotate(-90);
        }
        else {
            // Straight labels are centred horizontally on the bounds measured by the caller.
            canvas.drawText(labelText, -b.width() / 2, (density * (posY) * sizeRatio) + ((dialSettings.dialMeterTitleTextOffset) / ((float) baseSize / (float) radius) * density), paint);
        }
    }

    @Override
    public final int getWidth() {
        return dialWidth;
    }

    @Override
    public final int getHeight() {
        return dialHeight;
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
    public final void setX(int posX) {
        this.posX = posX;
        dirty = true;
    }

    @Override
    public final void setY(int posY) {
        this.posY = posY;
        dirty = true;
    }

    @Override
    public final void setShowBorder(boolean showFrame) {
        dirty = true;
        this.showFrame = showFrame;
    }

    @Override
    public final boolean isShowBorder() {
        return showFrame;
    }

    /**
     * Text sizes are refreshed and the multiplier text re-measured. A scale of 1 leaves
     * multiplierText unchanged.
     */
    @Override
    public final void setScale(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        updateTextSize();
        if (scaleFactor != 1) {
            multiplierText = "x" + multiplierFormat.format(scaleFactor);
            PaintPalette.whiteTextAlphaPaint20.getTextBounds(multiplierText, 0, multiplierText.length(), multiplierBounds);
        }
        dirty = true;
    }

    /**
     * The lower-case copy drives the psi and bar checks for the vacuum substitution.
     */
    @Override
    public final void setUnit(String title) {
        updateTextSize();
        this.title = title;
        PaintPalette.whiteTextAlphaPaint20.getTextBounds(title, 0, title.length(), unitBounds);
        unitLower = title.toLowerCase();
        dirty = true;
    }

    @Override
    public final String getUnit() {
        return title;
    }

    @Override
    public final void setLabel(String label) {
        // A theme rename for this pid replaces whatever label is passed in.
        String override = dialSettings.getRenameTitle(pid);
        if (override != null) {
            label = override;
        }
        updateTextSize();
        this.label = label;
        PaintPalette.whiteTextAlphaPaint20.getTextBounds(label, 0, label.length(), labelBounds);
        dirty = true;
    }

    /**
     * Sizes the shared paints from the face: value text radius / 5.9 and captions radius / 12,
     * times density and the font scale. Example: radius 300, density 2 and scale 1 give about
     * 101.7 and 50.
     */
    public void updateTextSize() {
        PaintPalette.yellowTextPaint24.setTextSize(((float) radius / 5.9f) * density * dialSettings.getFontScale());
        PaintPalette.whiteTextAlphaPaint20.setTextSize(((float) radius / 12f) * density * dialSettings.getFontScale());
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Builds the face first, because every size below is derived from the bitmap it produces.
     */
    private final void configureDial() {
        float density = PrefCache.displayScale;
        // Provisional; draw recomputes degreesPerUnit from sweepAngle every frame.
        degreesPerUnit = 360f / (scaleMax - scaleMin);

        buildDialFace();

        // Skip the layout when no dial bitmap could be built
        if (dialBitmap == null) {
            return;
        }

        // Face width in dp. Example: a face of 600 px at density 2 gives radius 300.
        radius = (int) ((float) dialWidth / density);

        halfSize = radius / 2;
        thirdWidth = dialWidth / 3;
        quarterWidth = dialWidth / 4;

        // Sizes 146 to 154 are small and 216 to 244 are medium; all others are large. With a
        // loader that returns the requested size, dial types "7", "11" and others give 150, 220
        // and 300.
        if (radius > 145 && radius < 155) {
            needleInset = dialWidth / 3;
            sizeType = SIZE_SMALL;
        }
        else if (radius > 215 && radius < 245) {
            needleInset = (int) ((float) dialWidth / 2.8);
            sizeType = SIZE_MEDIUM;
        }
        else {
            needleInset = (int) (dialWidth / 2.7);
            sizeType = SIZE_LARGE;
        }

        if (sizeType == SIZE_SMALL) {
            dialSize = 7;
            pointerLength = 17.0f;
            arcPaint = PaintPalette.orangeStrokePaint;
            secondaryNeedlePaint = PaintPalette.orangeFillRoundPaint;
            primaryNeedlePaint = PaintPalette.orangeFillSmallPaint;

        }
        else if (sizeType == SIZE_MEDIUM) {
            dialSize = 9;
            pointerLength = 25.5f;
            arcPaint = PaintPalette.whiteStrokeButtPaint12;
            secondaryNeedlePaint = PaintPalette.redFillRound3Paint;
            primaryNeedlePaint = PaintPalette.orangeFillPaint;
        }
        else {
            dialSize = 15;
            pointerLength = 34.5f;
            arcPaint = PaintPalette.whiteStrokeButtPaint16;
            secondaryNeedlePaint = PaintPalette.redFillPaint;
            primaryNeedlePaint = PaintPalette.orangeFillPaint;
        }
    }

    /**
     * Paints ticks, labels and arrows onto a fresh face bitmap, and sets sweepAngle, labelIndex
     * and minorLabelCount for draw. tickCount, maxValue and minValue should be current from
     * updateScale.
     */
    public final void buildDialFace() {
        // labelIndex starts at -1 so that, after the positive-label loop, it holds the index of
        // the last label drawn.
        minorLabelCount = 0;
        labelIndex = -1;

        // draw draws the bitmap under the same lock, so a face is not drawn while it is being
        // replaced and painted.
        synchronized (this) {
            // Refreshes the theme before reading angles and tick settings. An override sensor's
            // pid takes the place of this widget's pid.
            dialSettings = TorqueData.getDataProvider();
            float negativeWidth = 0;
            float valueTemp = 0.0f;
            if (overrideSensor != null) {
                startAngle = dialSettings.getDialStartAngle(overrideSensor.getPid());
                endAngle = dialSettings.getDialStopAngle(overrideSensor.getPid());
                numberScale = dialSettings.getTextRadius(overrideSensor.getPid());
                hideTickLines = dialSettings.isHideTicks(overrideSensor.getPid());
            }
            else {
                startAngle = dialSettings.getDialStartAngle(getPid());
                endAngle = dialSettings.getDialStopAngle(getPid());
                hideTickLines = dialSettings.isHideTicks(getPid());
                numberScale = dialSettings.getTextRadius(getPid());
            }

            // Both angles at 0 means a full-circle scale, which adds a tick and allows labels
            // below zero.
            boolean zeroStart = startAngle == 0 && endAngle == 0;

            // Usable degrees, with positions counted from endAngle. Points use sin for x and cos
            // for y, so 0 is at the bottom. Tick 0 sits startAngle past the bottom on the left,
            // and values rise clockwise to endAngle on the right.
            double totalGradientSize = 360 - (startAngle + endAngle);
            float startPos = endAngle;

            // Tick radii relative to the dial, adjustable by the theme
            float innerRadius = dialSettings.getFloatProperty("dialTickInnerRadius", 1.25f);
            float outerRadius = dialSettings.getFloatProperty("dialTickOuterRadius", 1.34f);

            Paint paint = PaintPalette.whiteTextPaint12;

            int textSize;
            // Face side in dp and label paint by dial type: 150 with 12, 220 with 18, 300 with 24.
            if (dialType.equals("7")) {
                textSize = 150;
                paint = PaintPalette.whiteTextPaint12;
            }
            else if (dialType.equals("11")) {
                textSize = 220;
                paint = PaintPalette.whiteTextPaint18;
            }
            else {
                textSize = 300;
                paint = PaintPalette.whiteTextPaint24;
            }

            float size = paint.getTextSize();
            // The palette paint is enlarged by dialTextScale here and set back at the end, because
            // it is shared.
            paint.setTextSize(size * dialTextScale);

            // From here textSize is the face side in pixels. Example: 300 at density 2 gives 600.
            textSize = (int) ((float) textSize * dialTextScale * TorqueData.appContext.getResources().getDisplayMetrics().density);

            // The new bitmap replaces the old face under the lock.
            dialBitmap = createDialBitmap(textSize, textSize);
            Canvas canvas;

            if (dialBitmap != null) {
                dialWidth = dialBitmap.getWidth();
                dialHeight = dialBitmap.getHeight();

                // With negative values, labels count up from zero, so the step divides maxValue
                // alone. Example: max 60 and 6 ticks give 10. A full circle gains one tick for the
                // negative side.
                if (minValue < 0) {
                    tickValueStep = (maxValue / tickCount);
                    if (zeroStart) {
                        tickCount++;
                    }

                }
                else {
                    tickValueStep = ((maxValue - minValue) / tickCount);
                }

                // When the minimum is below -max / 2, one tick is dropped and the step widens.
                // Example: max 60, min -40 and 6 ticks give 5 ticks and a step of 60 / 2.5 = 24.
                if (minValue < 0) {
                    if ((-(maxValue / 2) > minValue)) {
                        tickCount--;
                        tickValueStep = (float) (maxValue / (tickCount / 2.0));
                    }
                }

                // First label value and the label span. A fixed minimum above zero starts the
                // labels there, and spans under 9 show one decimal.
                valueTemp = 0.0f;
                negativeWidth = (float) maxValue;

                if (fixedMin > 0 && fixedMin != Float.MAX_VALUE) {
                    valueTemp = fixedMin;
                    negativeWidth = (float) Math.abs(maxValue - minValue);
                }

                // Get the graduations
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(0);
                if (negativeWidth < 9) {
                    nf.setMaximumFractionDigits(1);
                }

                canvas = new Canvas(dialBitmap);

                String tickLabel;
                Rect textBounds = new Rect();

                // Base radius for the ticks and labels, and the size of the arrow marker on each major tick
                float tickWidth = textSize / 3.3f;
                float arrowSize = Math.abs((outerRadius - innerRadius) * tickWidth);

                // Triangle with its tip on the negative y axis and its base on the x axis, drawn
                // at each major tick in style 1.
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(0, -arrowSize);
                path.lineTo(arrowSize / 2, 0);
                path.lineTo(-(arrowSize / 2), 0);
                path.lineTo(0, -arrowSize);

                // Divisions across the usable angle. A full circle gets one more, so the last
                // label does not land on the first.
                int numberOfDrawnTicks = tickCount + 1;
                if (!zeroStart) {
                    numberOfDrawnTicks = tickCount;
                }

                // Example: a dialStepsDivisor of 2 puts minor ticks every quarter division.
                if (dialSettings.dialTickStyle == 1) {
                    float lastAngle = Float.MIN_VALUE;

                    // Minor ticks fall every half division, finer with a higher dialStepsDivisor.
                    // The loop stops short of the last position, whose mark is drawn with the
                    // labels.
                    for (double n = 0; n < numberOfDrawnTicks; n = n + (0.5d / (double) dialSettings.dialStepsDivisor)) {

                        // Degrees become radians through / 180 * 3.141. Each line runs from the
                        // inner to the outer tick radius at that position.
                        canvas.drawLine((int) (Math.sin(((totalGradientSize / numberOfDrawnTicks
                                * (numberOfDrawnTicks - n) + startPos) / 180d)
                                * 3.141) * (tickWidth * innerRadius) + textSize / 2d),
                                (int) (Math
                                        .cos(((totalGradientSize / numberOfDrawnTicks * (numberOfDrawnTicks - n) + startPos) / 180d)
                                                * 3.141) * (tickWidth * innerRadius) + textSize / 2d),
                                (int) (Math
                                        .sin(((totalGradientSize / numberOfDrawnTicks * (numberOfDrawnTicks - n) + startPos) / 180d)
                                                * 3.141) * (tickWidth * outerRadius) + textSize / 2d),
                                (int) (Math.cos(((totalGradientSize / numberOfDrawnTicks * (numberOfDrawnTicks - n) + startPos) / 180d)
                                        * 3.141) * (tickWidth * outerRadius) + textSize / 2d), PaintPalette.whiteFillPaint);

                        // Arcs joining the ticks along the inner and outer radius
                        float currentAngle = (float) ((totalGradientSize / numberOfDrawnTicks * (numberOfDrawnTicks - n) + startPos));
                        // The first tick has no previous angle, so the joining arcs start from the
                        // second. The two 90s cancel in the sweep, leaving the angle between the
                        // ticks.
                        if (lastAngle != Float.MIN_VALUE) {
                            float start = 90 + Math.min(lastAngle, currentAngle);
                            float sweep = 90 + Math.max(lastAngle, currentAngle) - start;
                            arcRect.set(textSize / 2 - tickWidth * innerRadius, textSize / 2 - tickWidth * innerRadius, textSize / 2 + tickWidth * innerRadius, textSize / 2 + tickWidth
                                    * innerRadius);
                            canvas.drawArc(arcRect, start, sweep, false, PaintPalette.whiteStrokePaint);
                            arcRect.set(textSize / 2 - tickWidth * outerRadius, textSize / 2 - tickWidth * outerRadius, textSize / 2 + tickWidth * outerRadius, textSize / 2 + tickWidth
                                    * outerRadius);
                            canvas.drawArc(arcRect, start, sweep, false, PaintPalette.whiteStrokePaint);
                        }

                        lastAngle = currentAngle;
                    }
                }
                else {
                    // Plain tick marks
                    for (double n = 0; n < numberOfDrawnTicks; n = n + (0.5d)) {

                        canvas.drawLine(
                                (int) (Math.sin(((totalGradientSize / numberOfDrawnTicks
                                        * (numberOfDrawnTicks - n) + startPos) / 180d)
                                        * 3.141) * (tickWidth * (innerRadius * 1.02)) + textSize / 2d),
                                (int) (Math
                                        .cos(((totalGradientSize / numberOfDrawnTicks * (numberOfDrawnTicks - n) + startPos) / 180d)
                                                * 3.141) * (tickWidth * (innerRadius * 1.02)) + textSize / 2d),
                                (int) (Math
                                        .sin(((totalGradientSize / numberOfDrawnTicks * (numberOfDrawnTicks - n) + startPos) / 180d)
                                                * 3.141) * (tickWidth * outerRadius) + textSize / 2d),
                                (int) (Math.cos(((totalGradientSize / numberOfDrawnTicks * (numberOfDrawnTicks - n) + startPos) / 180d)
                                        * 3.141) * (tickWidth * outerRadius) + textSize / 2d),
                                PaintPalette.whiteFillRoundPaint);
                    }
                }
                // Without a full circle there is one more label than divisions, so both ends of
                // the scale are labelled.
                int extraTick = 0;
                if (!zeroStart) {
                    extraTick = 1;
                }

                int firstAngle = Integer.MIN_VALUE;
                int angle = (int) startPos;

                for (int tick = 0; tick < numberOfDrawnTicks + extraTick; tick++) {

                    tickLabel = nf.format((valueTemp + tickValueStep * tick));

                    // On a full circle, labels stop once they pass maxValue by more than half a
                    // step. The remaining positions go to the negative labels.
                    if (tickValueStep * tick > maxValue + tickValueStep / 2.0 && zeroStart) {
                        break;
                    }

                    labelIndex++;
                    if (firstAngle == Integer.MIN_VALUE) {
                        firstAngle = (int) (totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos);
                    }

                    angle = (int) (totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos);
                    int labelX = (int) (Math.sin(((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d)
                            * 3.141) * tickWidth * numberScale + textSize / 2d);
                    int labelY = (int) (Math.cos(((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d)
                            * 3.141) * (tickWidth * 1.06) * numberScale + textSize / 2d);
                    // With 11 or more divisions only even ticks get labels. Their tick lines and
                    // arrows are still drawn.
                    if (tickCount >= 11) {
                        if (tick % 2 == 0) {
                            // Draw the label
                            paint.getTextBounds(tickLabel, 0, tickLabel.length(), textBounds);
                            // Centred horizontally on the label point and vertically by half the
                            // text height.
                            canvas.drawText(tickLabel, labelX - textBounds.width() / 2, textBounds.height() / 2 + labelY, paint);
                        }
                    }
                    else {
                        // Draw the label
                        paint.getTextBounds(tickLabel, 0, tickLabel.length(), textBounds);
                        canvas.drawText(tickLabel, labelX - textBounds.width() / 2, textBounds.height() / 2 + labelY, paint);
                    }

                    int outerX = (int) (Math.sin((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141)
                            * (tickWidth * outerRadius) + textSize / 2d);
                    int outerY = (int) (Math.cos((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141)
                            * (tickWidth * outerRadius) + textSize / 2d);

                    // The arrow is moved to the outer tick end and rotated by -angle, so its tip
                    // points toward the centre.
                    if (dialSettings.dialTickStyle == 1) {
                        canvas.save();
                        canvas.translate(outerX, outerY);
                        canvas.rotate(-angle);
                        canvas.drawPath(path, PaintPalette.whiteFillPaint);
                        canvas.restore();
                    }

                    int innerX = (int) (Math.sin((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141) * (tickWidth * innerRadius)
                            + textSize / 2d);
                    int innerY = (int) (Math.cos((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141) * (tickWidth * innerRadius)
                            + textSize / 2d);

                    if (!hideTickLines) {
                        canvas.drawLine(innerX, innerY, outerX, outerY, PaintPalette.whiteFillPaint);
                    }

                }

                // Value span covered by the usable angle; draw divides that angle by it.
                // Example: 7 steps of 1000 give 7000.
                sweepAngle = numberOfDrawnTicks * tickValueStep;
                nf.setMaximumFractionDigits(0);

                if (minValue > -9) {
                    // Scales that reach no lower than -9 get one decimal place, such as -8.5
                    nf.setMaximumFractionDigits(1);
                }

                // Get the negative numbers
                for (int tick = -1; tick > labelIndex - numberOfDrawnTicks; tick--) {
                    tickLabel = nf.format(minValue / (labelIndex - (numberOfDrawnTicks - 1.0f)) * (float) tick);
                    minorLabelCount++;

                    int labelX = (int) (Math.sin((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141) * tickWidth * numberScale + textSize / 2d);
                    int labelY = (int) (Math.cos((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141) * (tickWidth * 1.06) * numberScale + textSize / 2d);
                    // Draw the label

                    paint.getTextBounds(tickLabel, 0, tickLabel.length(), textBounds);
                    canvas.drawText(tickLabel, labelX - textBounds.width() / 2, textBounds.height() / 2 + labelY, paint);

                    int outerX = (int) (Math.sin((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141) * (tickWidth * outerRadius) + textSize / 2d);
                    int outerY = (int) (Math.cos((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141) * (tickWidth * outerRadius) + textSize / 2d);
                    angle = (int) (totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos);

                    if (dialSettings.dialTickStyle == 1) {
                        canvas.save();
                        canvas.translate(outerX, outerY);
                        canvas.rotate(-angle);
                        canvas.drawPath(path, PaintPalette.whiteFillPaint);
                        canvas.restore();
                    }

                    int innerX = (int) (Math.sin((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141) * (tickWidth * innerRadius) + textSize / 2d);
                    int innerY = (int) (Math.cos((totalGradientSize / (numberOfDrawnTicks) * (numberOfDrawnTicks - tick) + startPos) / 180d * 3.141) * (tickWidth * innerRadius) + textSize / 2d);

                    if (!hideTickLines) {
                        canvas.drawLine(innerX, innerY, outerX, outerY, PaintPalette.whiteFillPaint);
                    }
                }

                // Restores the shared label paint's size set before the face was painted.
                paint.setTextSize(size);

            }
        }
    }

}
