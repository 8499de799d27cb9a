/*
 * Draws a circular gauge whose needle follows a live reading. setValue converts each reading (unit
 * formula, vacuum substitution, division by scale), widens the range when a reading falls outside
 * it, updates the value text and sets the needle target. recalculateScale turns the range into a
 * rounded maximum and tick count, and drawTicks renders the face, ticks and labels into a cached
 * bitmap. animate eases the needle, markers and rotation toward their targets each frame, and draw
 * paints the cached face, then text, markers and needle around the dial centre. draw needs setType
 * or prepare to have built the bitmap, paints and sweep values, and it resizes and restores shared
 * PaintPalette paints.
 */
package org.soltetec.torque.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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

public final class Meter extends Widget
{

    private static final float DEFAULT_TICK_STEP = 0.1f;

    /**
     * Triangle marker drawn at each major tick when dialTickStyle is 1; every drawTicks call
     * rebuilds it.
     */
    private Path dialPath;
    /**
     * Set by setValue to 18 minus the update interval in 40 ms units, so it lies in 0..18; animate
     * divides remaining gaps by 25 minus it, giving divisors from 7 to 25.
     */
    private float animationDelay;
    /**
     * Together with lastValueTime, used only to time the gap between changed readings for
     * animationDelay.
     */
    private float currentValue;
    private long lastValueTime;
    /**
     * Degrees per scaled unit on the non-negative part of the sweep, recomputed in every draw from
     * totalSweep; the min and max markers rotate with it.
     */
    float degreesPerUnit;
    /**
     * Degrees per unit on the negative labels of a full-circle dial, recomputed in every draw;
     * when it comes out NaN the min and max markers are skipped.
     */
    float degreesPerVacuumUnit;
    /**
     * Cached dial face with ticks and labels, replaced by drawTicks inside synchronized(this);
     * draw takes the same lock before drawing it.
     */
    private Bitmap dialBitmap;
    /**
     * When null, draw falls back to a plain line needle with a black centre circle.
     */
    private Bitmap needleBitmap;
    /**
     * These four paints come from layoutDial and depend on the chosen style; they stay null until
     * layoutDial gets a dial bitmap.
     */
    private Paint tickPaint;
    private Paint needleOuterPaint;
    private Paint needleInnerPaint;
    private Paint centerPaint;
    /**
     * Strings chosen afresh in each draw; drawScaleText reads displaySubtitle.
     */
    private String displayValue;
    private String displayUnit;
    private String displaySubtitle;
    private Number vacuumValue;
    private float needleValue;
    private float indicatorAngle;
    /**
     * Multiplier text such as "x1000" drawn below the value; null when the scale is 1.
     */
    private String scaleText;
    /**
     * Range used for the tick layout and label formats, written by recalculateScale; it can differ
     * from scaleMax and scaleMin when fixed limits are set, because those are copied in without
     * the division by scale.
     */
    private double maxValue, minValue;
    /**
     * Half of textScale; multiplied by uiScale in draw it gives the offset from posX and posY to
     * the dial centre, about half the bitmap width.
     */
    private int centerOffset;
    /**
     * Length basis for the drawn line needle, a third of the width.
     */
    private int innerRadius;
    /**
     * Length basis for the peak marker line, a quarter of the width.
     */
    private int outerRadius;
    /**
     * Radius just outside which the min and max chevrons are drawn.
     */
    private int labelRadius;
    /**
     * Radius of the black centre circle before uiScale: 5, 7 or 12 depending on style.
     */
    private int centerRadius;
    /**
     * drawTicks reads this to pick the label size, so setType has to run before the first
     * drawTicks.
     */
    private String dialType;
    private String lowerCaseLabel = "";
    /**
     * Dial bitmap width divided by the display scale, 0 until layoutDial runs; it selects the
     * style and scales the text offsets and the yellow value paint.
     */
    private int textScale = 0;
    /**
     * Degrees per unit used to turn the needle and the peak marker; draw picks it afresh from the
     * sign of the needle value.
     */
    private float angleScale = 1.0f;
    /**
     * Needle target in scaled units; Float.MIN_VALUE marks that no reading has arrived.
     */
    private float targetValue = Float.MIN_VALUE;
    /**
     * Peak marker position in scaled units; Float.MAX_VALUE means no marker is drawn or animated.
     */
    private float maxMarkerValue = Float.MAX_VALUE;
    /**
     * Base angle added to every needle and marker rotation; nothing in this class changes it from
     * 0.
     */
    private float startAngle = 0;

    /** The dial's angles, label radius and tick setting from the theme, its text scale and the last raw input */
    private float dialStartAngle, dialStopAngle, textRadius;
    private boolean hideTicks, translateNeedle;
    /**
     * Factor on the label paint size and on the requested bitmap size in drawTicks; 1 leaves both
     * unchanged.
     */
    private float textSizeScale = 1f;
    private float rawInput = Float.MIN_VALUE;
    private String label = "";

    /**
     * Each text is measured in the 24, 18 and 12 size paints when it changes, so draw can centre
     * it in whichever style is active without measuring every frame.
     */
    private final Rect labelBoundsLarge = new Rect();
    private final Rect labelBoundsMedium = new Rect();
    private final Rect labelBoundsSmall = new Rect();

    private String subtitle = "";
    private final Rect subtitleBoundsLarge = new Rect();
    private final Rect subtitleBoundsMedium = new Rect();
    private final Rect subtitleBoundsSmall = new Rect();

    private final Rect scaleTextBoundsLarge = new Rect();
    private final Rect scaleTextBoundsMedium = new Rect();
    private final Rect scaleTextBoundsSmall = new Rect();

    /**
     * Value text shown under the needle; the constructor swaps this initial dash for dashText.
     */
    private String displayText = "-";
    private final Rect valueBoundsLarge = new Rect();
    private final Rect valueBoundsMedium = new Rect();
    private final Rect valueBoundsSmall = new Rect();

    /**
     * The fraction digits of this format are reset on each new reading in setValue, based on the
     * displayed range.
     */
    private NumberFormat valueFormat;
    private NumberFormat integerFormat;
    private NumberFormat preciseFormat;
    private NumberFormat scaleFormat;

    /**
     * Divisor between raw readings and dial units; setScale has to give it a non-zero value before
     * readings arrive, since setValue and recalculateScale divide by it.
     */
    private float scale = 0;

    /**
     * Alpha of the update flasher and an index into alphaTablePaints, so draw clamps it to 0..255.
     */
    private int shadowAlpha = 0;

    /**
     * Timestamp of the last setValue call; 0 hides the unit text and selects the no-data path.
     */
    private long lastUpdateTime = 0;
    private long lastDrawTime = 0;

    /**
     * styleLarge (2) is picked for dials about 150 units wide and draws with the 12-size paints,
     * styleMedium (1) for about 220 units with the 18-size paints, and dialStyle (0) for all other
     * widths with the 24-size paints.
     */
    private int styleLarge = 2;
    private int styleMedium = 1;
    private int dialStyle = 0;

    /**
     * Style currently in use, set by layoutDial.
     */
    private int currentStyle = styleLarge;

    /**
     * Number of major divisions chosen by recalculateScale; drawTicks adjusts it in place for
     * negative ranges and draw reads it for degreesPerVacuumUnit.
     */
    private int tickCount = 10;

    /**
     * Eased positions of the needle and the peak marker in scaled units, moved by animate.
     */
    private float animatedValue = 0;
    private float animatedMarker = 0;
    /**
     * Last converted value turned into text; a reading that differs from it triggers reformatting.
     */
    private float lastRawValue = Float.MIN_VALUE;

    private float reserveFloat = 0;

    /**
     * Eased positions of the min and max chevrons, chasing maxTarget and minTarget.
     */
    private float animatedMaxSeen = 0;
    private float animatedMinSeen = 0;

    /**
     * Copy of PrefCache.displayScale taken at construction and used for pixel offsets.
     */
    private float uiScale = 1.0f;

    /**
     * When true, draw outlines the widget bounds with a rounded rectangle.
     */
    private boolean borderVisible = false;

    float valueScale = 1.0f;
    float valueOffset = 0.0f;

    /**
     * Last wall-clock time the unit formula was re-read; limits that check to once per second.
     */
    private long lastSwitchTime = 0;
    private long nowTime = 0;
    private long lastTouchTime = 0;

    /**
     * True while the current reading was replaced by the vacuum value; it skips the unit
     * conversion and is passed to recalculateScale as resetMin.
     */
    private boolean usingVacuum = false;

    /**
     * rawUnit holds the unit formula text from readRawUnit and lastUnit the last label it
     * evaluated to.
     */
    private String rawUnit = "";
    private String lastUnit = "";

    private final RectF visibleRect = new RectF();

    /**
     * Pixel size of the dial bitmap, copied in by drawTicks.
     */
    public int width = 0;
    public int height = 0;

    private RectF arcRect = new RectF();

    /**
     * minorTickIndex counts negative labels and majorTickIndex holds the index of the last
     * non-negative label, both rebuilt by drawTicks; majorTickStep is the value between major
     * ticks and totalSweep the value covered by the whole sweep.
     */
    int minorTickIndex = 0;
    int majorTickIndex = 0;
    double majorTickStep = 0;
    double totalSweep = 0;

    /**
     * Flasher rectangles for the three styles, centred on the horizontal axis to the right of the
     * dial centre and scaled by uiScale.
     */
    private RectF indicatorRectLarge;
    private RectF indicatorRectMedium;
    private RectF indicatorRectSmall;

    public Meter()
    {
        // Captured once; a later change to PrefCache.displayScale does not resize these
        // rectangles.
        uiScale = PrefCache.displayScale;

        indicatorRectLarge = new RectF(16 * uiScale, -3 * uiScale, 22 * uiScale, 3 * uiScale);
        indicatorRectMedium = new RectF(20 * uiScale, -4 * uiScale, 28 * uiScale, 4 * uiScale);
        indicatorRectSmall = new RectF(30 * uiScale, -5 * uiScale, 40 * uiScale, 5 * uiScale);

        // Measured in all three sizes so the placeholder can be centred before any reading
        // arrives.
        displayText = dashText;
        PaintPalette.whiteTextPaint24.getTextBounds(displayText, 0, displayText.length(), valueBoundsLarge);
        PaintPalette.whiteTextPaint12.getTextBounds(displayText, 0, displayText.length(), valueBoundsSmall);
        PaintPalette.whiteTextPaint18.getTextBounds(displayText, 0, displayText.length(), valueBoundsMedium);

        // Placeholder slope; layoutDial and draw replace it.
        angleScale = 4.5f;

        // One fraction digit with grouping for the value text; setValue changes the digit count
        // per reading.
        valueFormat = NumberFormat.getInstance();
        valueFormat.setMaximumFractionDigits(1);
        valueFormat.setMinimumFractionDigits(1);

        // Exactly two decimals and no grouping, for the readings shown with fixed precision in
        // draw.
        preciseFormat = NumberFormat.getInstance();
        preciseFormat.setGroupingUsed(false);
        preciseFormat.setMaximumFractionDigits(2);
        preciseFormat.setMinimumFractionDigits(2);

        integerFormat = NumberFormat.getInstance();
        integerFormat.setMaximumFractionDigits(0);
        integerFormat.setMinimumFractionDigits(0);
        integerFormat.setGroupingUsed(false);

        // createDialBitmap and drawTicks fetch the provider again each time they run.
        dialSettings = TorqueData.getDataProvider();

        // Only the minimum digits are set, so the multiplier keeps NumberFormat's default maximum
        // of three fraction digits; 0.5 gives "x0.5" in a point-decimal locale.
        scaleFormat = NumberFormat.getInstance();
        scaleFormat.setMinimumFractionDigits(0);
        scaleFormat.setGroupingUsed(false);
    }

    /**
     * Returns null when the widget is disabled; otherwise the theme's "meter" background for this
     * pid if one is named and loads, else the built-in default dial, loaded at the requested pixel
     * size.
     */
    public Bitmap createDialBitmap(int width, int height)
    {
        if (disabled)
            return null;

        Bitmap returnValue = null;

        dialSettings = TorqueData.getDataProvider();

        if (dialSettings != null && dialSettings.findDialBackground(pid, "meter") != null)
            returnValue = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.findDialBackground(pid, "meter"), BitmapLoader.DEFAULT_MODE, width, height, true);

        if (returnValue == null)
            returnValue = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultdial, BitmapLoader.DEFAULT_MODE, width, height, true);

        return returnValue;
    }

    @Override
    public final void recycle()
    {
        // Dropping both references makes the next prepare call rebuild the face through
        // layoutDial.
        dialBitmap = null;
        needleBitmap = null;
    }

    @Override
    public final void prepare()
    {
        // The scale is recomputed on every call but the face is rebuilt only when missing, so a
        // range change needs reset, or a limit setter with recalculate true, to redraw the ticks.
        recalculateScale(false);

        if (dialBitmap == null)
        {
            layoutDial();
        }
    }

    public final int getTextScale()
    {
        return textScale;
    }

    @Override
    public final void setType(String type)
    {
        dirty = true;
        this.dialType = type;

        // The placeholder slope is restored and the range recomputed first so maxValue is current;
        // the needle then starts at two thirds of it and the peak marker at about 59%, and animate
        // sweeps both to their targets. Example: maxValue 260 gives 173.3 and 152.9.
        angleScale = 4.5f;

        recalculateScale(false);

        animatedValue = (float) maxValue / 1.5f;
        animatedMarker = (float) maxValue / 1.7f;

        // Builds the face only if no bitmap exists yet.
        prepare();

    }

    @Override
    public void reset()
    {
        // Unlike prepare, this always rebuilds the face after the scale is recomputed.
        super.reset();
        recalculateScale(false);

        layoutDial();
    }

    @Override
    public void setMaxValue(float value, boolean recalculate)
    {
        // The base class stores the limit first so recalculateScale sees it; the face is redrawn
        // only when recalculate is true.
        super.setMaxValue(value, recalculate);
        recalculateScale(false);
        if (recalculate)
            layoutDial();
    }

    @Override
    public void setMinValue(float value, boolean recalculate)
    {
        super.setMinValue(value, recalculate);
        recalculateScale(false);
        if (recalculate)
            layoutDial();
    }

    /**
     * Sets maxValue, minValue and tickCount from scaleMax, scaleMin and any fixed limits, then
     * rounds the maximum so tickCount divisions give tidy steps; resetMin true makes minValue
     * follow scaleMin. Example: maxValue 255 with no fixed limits rounds to 260; counts 6 to 12
     * give steps such as 43.3 or 26, count 13 gives 20, so tickCount becomes 13 and maxValue and
     * scaleMax become 260.
     */
    public final void recalculateScale(boolean resetMin)
    {
        // For pid 12 the top of the range comes from getMaxRpm in the settings, or 7000 if reading
        // them throws, both divided by scale.
        if (pid == 12)
        {
            try
            {
                fallbackMax = (TorqueData.createSettings().getMaxRpm() / scale);
            }
            catch (Throwable err)
            {
                fallbackMax = (7000 / scale);
            }
            scaleMax = fallbackMax;
        }

        // fixedMax 0 and fixedMin Float.MAX_VALUE mean no fixed limit; a set limit overrides the
        // automatic range here in scaled form.
        if (fixedMax != 0)
        {
            scaleMax = fixedMax / scale;
            fallbackMax = scaleMax;
        }
        if (fixedMin != Float.MAX_VALUE)
        {
            scaleMin = fixedMin / scale;
            fallbackMin = scaleMin;
        }

        this.maxValue = scaleMax;
        this.minValue = scaleMin;

        if (pid == 16716290 && !PrefCache.getBoolean("noVacuum", false))
        {
            minValue = scaleMin;
        }

        // The fixed limits are then copied into maxValue and minValue as given, without the
        // division by scale.
        if (fixedMax != 0)
        {
            maxValue = fixedMax;
        }
        if (fixedMin != Float.MAX_VALUE)
        {
            minValue = fixedMin;
        }

        if (resetMin)
        {
            minValue = scaleMin;
        }

        // With a positive fixed minimum the ticks divide the span between the limits; otherwise
        // they divide the distance from zero to the maximum.
        double delta = this.maxValue;

        if (fixedMin > 0 && fixedMin != Float.MAX_VALUE)
        {
            delta = (float) Math.abs(this.maxValue - this.minValue);
        }

        boolean foundStep = false;

        double step = delta;

        int count = 5;

        // round the range and look for a division count that gives tidy tick steps
        while (!foundStep && count < 17)
        {
            // count runs from 6 to 17. Each pass rounds delta to the nearest unit for its
            // magnitude: 0.1 from 0.5, 1 from 5, 10 from 50, 100 from 500 and 1000 from 5000 up to
            // 50000; values outside those bands are left as they are.
            count++;
            if (delta >= 0.5 && delta < 5)
            {
                if (delta % 0.1 < 0.05)
                    delta = delta - delta % 0.1;
                else
                    delta = delta - delta % 0.1 + 0.1;
            }
            else if (delta >= 5 && delta < 50)
            {
                if (delta % 1 < 0.5)
                    delta = delta - delta % 1.0;
                else
                    delta = delta - delta % 1.0 + 1.0;
            }
            else if (delta >= 50 && delta < 500)
            {
                if (delta % 10 < 5)
                    delta = delta - delta % 10.0;
                else
                    delta = delta - delta % 10.0 + 10.0;
            }
            else if (delta >= 500 && delta < 5000)
            {
                if (delta % 100 < 50)
                    delta = delta - delta % 100.0;
                else
                    delta = delta - delta % 100.0 + 100.0;
            }
            else if (delta >= 5000 && delta < 50000)
            {
                if (delta % 1000 < 500)
                    delta = delta - delta % 1000.0;
                else
                    delta = delta - delta % 1000.0 + 1000.0;
            }

            step = delta / count;

            // Acceptance: above 50 the step has to be a multiple of 10, above 5 a whole number,
            // above 0.5 leave a remainder below about 0.0001 against 0.1 or 0.5, and from 0.05 the
            // same against 0.01 or 0.05; below 0.05 the first count is taken. Example: delta 8000
            // accepts count 8 with a step of 1000.
            if (delta > 50)
            {
                if (step % 10.0 == 0)
                {
                    foundStep = true;
                    tickCount = count;
                }
            }
            else if (delta > 5)
            {
                if (step % 5 == 0 || step % 1 == 0)
                {
                    foundStep = true;
                    tickCount = count;
                }
            }
            else if (delta > 0.5)
            {
                if (Math.abs(step % 0.1 - 0.00001) < 0.0001 || Math.abs(step % 0.5 - 0.00001) < 0.0001)
                {
                    foundStep = true;
                    tickCount = count;
                }
            }
            else if (delta >= 0.05)
            {
                if (Math.abs(step % 0.01 - 0.00001) < 0.0001 || Math.abs(step % 0.05 - 0.00001) < 0.0001)
                {
                    foundStep = true;
                    tickCount = count;
                }
            }

            if (delta < 0.05)
            {
                foundStep = true;
                tickCount = count;
            }
        }

        // If no count from 6 to 17 qualifies, tickCount keeps its previous value and maxValue
        // stays unrounded. With a positive minimum the rounded span is added to it, so a minimum
        // of 10 and 13 steps of 20 give a maximum of 270.
        if (foundStep)
        {
            if (minValue > 0)
            {
                maxValue = tickCount * step + minValue;
            }
            else
            {
                maxValue = tickCount * step;
            }
            scaleMax = (float) maxValue;
        }
    }

    @Override
    public final String getType()
    {
        return dialType;
    }

    public final void setPosition(int x, int y)
    {
        // Only a real move marks the widget dirty.
        if (posX != x || posY != y)
        {
            dirty = true;
            posX = x;
            posY = y;
        }
    }

    @Override
    public final float getScale()
    {
        return scale;
    }

    /**
     * Takes a raw reading and its timestamp; a time of 0 is the no-data signal that resets the
     * text to a placeholder instead of moving the needle.
     */
    @Override
    public final void setValue(float value, long time)
    {
        float rawValue = value;

        // Example: changed readings 200 ms apart give 200 / 40 = 5, so animationDelay becomes 13
        // and animate divides gaps by 12; readings 720 ms or more apart give 0 and a divisor of
        // 25. The long division truncates before the cap.
        if (currentValue != value)
        {
            animationDelay = Math.abs(time - lastValueTime) / 40;
            lastValueTime = time;
            if (animationDelay > 18)
                animationDelay = 18;

            animationDelay = 18 - animationDelay;
        }

        currentValue = value;

        nowTime = System.currentTimeMillis();

        usingVacuum = false;

        lastTouchTime = time;

        lastUpdateTime = time;

        boolean forceRecalc = false;

        // The unit formula is re-read at most once per second of wall-clock time; only a changed
        // evaluated label triggers setUnit and a range recalculation.
        if (lastSwitchTime < nowTime - 1000)
        {
            lastSwitchTime = nowTime;

            rawUnit = readRawUnit();

            if (rawUnit != null)
            {
                String newLabel = FormulaEvaluator.evaluate(rawUnit);

                if (!newLabel.equals(lastUnit)) // dont act on this unless it actually changes.
                {
                    lastUnit = newLabel;

                    setUnit(newLabel);
                    forceRecalc = true;
                }
            }

        }

        // negative pressure on psi/bar dials is shown as vacuum
        if (pid == 16716290 && value < 0.0f && (lowerCaseLabel.contains("psi") || lowerCaseLabel.contains("bar")))
        {
            if (!PrefCache.getBoolean("noVacuum", false))
            {
                // The substitute comes from pid 16716298 and is negated; usingVacuum then skips
                // the unit conversion below.
                vacuumValue = (Float) TorqueData.getPidAsValue(16716298);
                if (vacuumValue != null)
                {
                    value = -vacuumValue.floatValue();
                    usingVacuum = true;
                }
            }
        }

        if (!usingVacuum)
        {
            // Converts the reading from its raw unit into the unit of the current label.
            value = FormulaEvaluator.evaluate(rawUnit, getUnit(), value);
        }

        // A reading above scaleMax moves it 10% above the reading, so 8000 with scale 1 gives
        // 8800, unless a fixed maximum is set; a reading below scaleMin becomes the new minimum
        // unless a fixed minimum is set. Either change, or a new unit, recomputes the scale and
        // redraws the face at once. pid 12 is left out, since its range comes from the configured
        // maximum.
        if (this.getPid() != 12)
        {
            if ((value / scale) > scaleMax && fixedMax == 0)
            {
                scaleMax = ((value / 10) + value) / scale;
                forceRecalc = true;
            }

            if ((value / scale) < scaleMin && fixedMin == Float.MAX_VALUE)
            {
                scaleMin = (value / scale);
                forceRecalc = true;
            }

            if (forceRecalc)
            {
                recalculateScale(usingVacuum);
                drawTicks();
            }
        }

        if (time != 0)
        {
            // The text is rebuilt only when the converted value changes; rawInput keeps the
            // unconverted reading.
            if (value != lastRawValue)
            {
                rawInput = rawValue;

                valueFormat.setMaximumFractionDigits(1);
                valueFormat.setMinimumFractionDigits(1);

                // Fraction digits follow the displayed span: above 5000 none, from 10 to 5000 and
                // from 0.3 to 10 one, from 0.03 to 0.3 two, below that three. Example: a span of 0
                // to 260 with scale 1 keeps one digit, so 123.456 shows as "123.5".
                float displayDiff = (float) Math.abs(maxValue - minValue) * scale;

                if (displayDiff > 5000)
                {
                    valueFormat.setMaximumFractionDigits(0);
                    valueFormat.setMinimumFractionDigits(0);
                }
                else if (displayDiff < 10 && displayDiff >= 0.3)
                {
                    valueFormat.setMaximumFractionDigits(1);
                    valueFormat.setMinimumFractionDigits(1);
                }
                else if (displayDiff < 0.3 && displayDiff >= 0.03)
                {
                    valueFormat.setMaximumFractionDigits(2);
                    valueFormat.setMinimumFractionDigits(2);
                }
                else if (displayDiff < 0.03)
                {
                    valueFormat.setMaximumFractionDigits(3);
                    valueFormat.setMinimumFractionDigits(3);
                }

                displayText = valueFormat.format(value);

                // Rounding a small negative such as -0.04 yields a negative zero; each such form,
                // with point or comma decimals, is replaced by its plain zero.
                if (displayText.equals("-0.0"))
                    displayText = "0.0";

                if (displayText.equals("-0"))
                    displayText = "0";

                if (displayText.equals("-0,0"))
                    displayText = "0,0";

                if (displayText.equals("-0,00"))
                    displayText = "0,00";

                if (displayText.equals("-0,000"))
                    displayText = "0,000";

                if (displayText.equals("-0.00"))
                    displayText = "0.00";

                if (displayText.equals("-0.000"))
                    displayText = "0.000";

                // Measured in all three sizes so draw can centre the value in any style.
                PaintPalette.whiteTextPaint24.getTextBounds(displayText, 0, displayText.length(), valueBoundsLarge);
                PaintPalette.whiteTextPaint18.getTextBounds(displayText, 0, displayText.length(), valueBoundsMedium);
                PaintPalette.whiteTextPaint12.getTextBounds(displayText, 0, displayText.length(), valueBoundsSmall);

                lastRawValue = value;

                invalidate();
            }

            // For pid 12 without a fixed maximum the needle is held at the top of the scale, while
            // the text set above still shows the real value.
            if (this.getPid() == 12 && (fixedMax == 0) && (value / scale) > scaleMax)
            {
                value = scaleMax * scale;
            }

            // Target in scaled units; maxTarget and minTarget track its extremes, with
            // Float.MIN_VALUE and Float.MAX_VALUE meaning none yet.
            targetValue = value / scale;

            if (targetValue > maxTarget || maxTarget == Float.MIN_VALUE)
                maxTarget = targetValue;
            if (targetValue < minTarget || minTarget == Float.MAX_VALUE)
                minTarget = targetValue;

            // Two pids draw a peak marker read from a companion pid; a null value leaves the
            // marker where it was.
            if (pid == 16716289)
            {
                Float peakValue = (Float) TorqueData.getPidValue(16732673);
                if (peakValue != null)
                {
                    // valueScale and valueOffset apply a linear map before the division by scale.
                    // With the defaults 1 and 0 the peak is unchanged.
                    maxMarkerValue = peakValue * valueScale;
                    maxMarkerValue = maxMarkerValue + valueOffset;

                    maxMarkerValue = maxMarkerValue / scale;
                }
            }

            if (pid == 16716291)
            {
                Float peakValue = (Float) TorqueData.getPidValue(16732674);

                if (peakValue != null)
                {
                    maxMarkerValue = peakValue * valueScale;
                    maxMarkerValue = maxMarkerValue + valueOffset;

                    maxMarkerValue = maxMarkerValue / scale;
                }
            }

        }
        else
        {
            // lastUpdateTime was just set to 0, so this runs for a zero reading that differs from
            // the last one shown; noDataText appears while loading, otherwise dashText, and
            // rawInput returns to its no-reading sentinel.
            if (lastUpdateTime == 0 && value == 0 && lastRawValue != value)
            {
                lastRawValue = value;

                targetValue = value;

                if (isLoading())
                    displayText = noDataText;
                else
                    displayText = dashText;

                rawInput = Float.MIN_VALUE;

                invalidate();
            }
        }
    }

    /**
     * Sets the shared yellow value paint from the dial size: textScale / 10 times uiScale times
     * the theme font scale, so 150 / 10 * 2 * 1 gives 30. Because the paint is shared, draw calls
     * this on every frame.
     */
    public void drawTicksSize()
    {
        PaintPalette.yellowTextPaint24.setTextSize((textScale / 10.0f) * uiScale * dialSettings.getFontScale());
    }

    @Override
    public final void animate()
    {
        // The min and max chevrons close 1/20 of their gap per call, so a gap of 10 moves 0.5, and
        // snap once the gap is under 0.02; each starts moving only after its target exists.
        if (animatedMaxSeen != maxTarget && maxTarget != Float.MIN_VALUE)
        {
            invalidate();

            float delta = Math.abs(animatedMaxSeen - maxTarget);

            if (delta >= 0.02f)
            {
                if (animatedMaxSeen < maxTarget)
                    animatedMaxSeen += delta / 20f;
                else
                    animatedMaxSeen -= delta / 20f;
            }
            else
                animatedMaxSeen = maxTarget;
        }

        if (animatedMinSeen != minTarget && minTarget != Float.MAX_VALUE)
        {
            invalidate();

            float delta = Math.abs(animatedMinSeen - minTarget);

            if (delta >= 0.02f)
            {
                if (animatedMinSeen < minTarget)
                    animatedMinSeen += delta / 20f;
                else
                    animatedMinSeen -= delta / 20f;
            }
            else
                animatedMinSeen = minTarget;
        }

        // The needle uses the 25 - animationDelay divisor from setValue, so frequent updates
        // make it follow faster. It snaps within 0.001.
        if (animatedValue != targetValue)
        {
            invalidate();

            float delta = Math.abs(animatedValue - targetValue);

            if (delta >= 0.001f)
            {
                if (animatedValue < targetValue)
                    animatedValue += delta / (25 - animationDelay);
                else
                    animatedValue -= delta / (25 - animationDelay);
            }
            else
                animatedValue = targetValue;
        }

        if (maxMarkerValue != Float.MAX_VALUE)
        {
            if (animatedMarker != maxMarkerValue)
            {
                invalidate();

                float delta = Math.abs(animatedMarker - maxMarkerValue);

                // The peak marker uses the needle's divisor but snaps once the gap is under 0.021.
                if (delta >= 0.021f)
                {
                    if (animatedMarker < maxMarkerValue)
                        animatedMarker += delta / (25 - animationDelay);
                    else
                        animatedMarker -= delta / (25 - animationDelay);
                }
                else
                    animatedMarker = maxMarkerValue;
            }
        }

        // frameCounter rises once per call and once more on each call with a rotation pending;
        // while its value at that second step is below 55 the rotation jumps straight to its
        // target, after that it eases by a tenth of the gap and snaps below 0.1 degrees.
        frameCounter++;
        if (rotation != targetRotation)
        {
            invalidate();

            if (frameCounter++ < 55)
                rotation = targetRotation;

            float delta = Math.abs(rotation - targetRotation);

            if (delta >= 0.1f)
            {
                if (rotation < targetRotation)
                    rotation += delta / 10.0f;
                else
                    rotation -= delta / 10.0f;
            }
            else
                rotation = targetRotation;
        }

    }

    @Override
    public final void draw(Canvas canvas)
    {
        // The flasher starts opaque at each update and fades by one alpha step per 6 ms, reaching
        // 0 after about 1.5 s.
        if (lastTouchTime != 0)
        {
            shadowAlpha = 255 - (int) ((System.currentTimeMillis() - lastTouchTime) / 6l);

            if (shadowAlpha < 0)
                shadowAlpha = 0;

            if (shadowAlpha > 255)
                shadowAlpha = 255;
        }

        // Resets the shared yellow paint before it is scaled again further down.
        drawTicksSize();

        boolean showValue = true;
        boolean showNeedle = true;

        if (isHideEnabled())
        {
            if (hideValue())
                showValue = false;
            if (hideNeedle())
                showNeedle = false;
        }

        // posX -9999 asks for the dial to be centred on the canvas; this needs the dial bitmap to
        // exist.
        if (posX == -9999)
        {
            posY = canvas.getHeight() / 2 - dialBitmap.getHeight() / 2;
            posX = canvas.getWidth() / 2 - dialBitmap.getWidth() / 2;
        }

        needleValue = animatedValue;

        // Usable sweep divided by the value span of the face. Example: start and stop angles of 45
        // leave 270 degrees; with totalSweep 260 that is about 1.04 degrees per unit.
        degreesPerUnit = (float) ((360.0 - (dialStartAngle + dialStopAngle)) / totalSweep);

        // Degrees per unit below zero: the negative labels take minorTickIndex of the tickCount +
        // 1 slots. Example: a full circle with tickCount 11, one negative label and minValue -100
        // gives 360 / 12 * 1 / 100 = 0.3, so -100 sits 30 degrees back from zero. A minValue of 0
        // gives a non-finite result here.
        degreesPerVacuumUnit = (float) ((360.0 - (dialStartAngle + dialStopAngle)) / (tickCount + 1.0) * minorTickIndex / -minValue);

        if (needleValue >= 0)
        {
            angleScale = (float) ((360.0 - (dialStartAngle + dialStopAngle)) / totalSweep);
        }
        else
        {
            angleScale = (float) ((360.0 - (dialStartAngle + dialStopAngle)) / (tickCount + 1.0) * minorTickIndex / -minValue);
        }

        // The needle is held at the fixed limits when they are set; lowerLimit puts a positive
        // fixed minimum at the start of the sweep.
        float clampedValue = needleValue;

        if (fixedMax != 0 && needleValue > fixedMax)
        {
            clampedValue = fixedMax;
        }

        if (fixedMin != Float.MAX_VALUE && needleValue < fixedMin)
        {
            clampedValue = fixedMin;
        }

        float lowerLimit = 0.0f;

        if (fixedMin > 0 && fixedMin != Float.MAX_VALUE)
        {
            lowerLimit = fixedMin;
        }

        // The 90 turns the canvas's zero angle, which points right, to point down, the zero of
        // drawTicks, so a value of zero lands dialStartAngle degrees clockwise from straight down,
        // where drawTicks puts its first label. Example: dialStartAngle 45, a value of 130 and
        // 1.04 degrees per unit give 90 + 135 + 45 = 270 degrees.
        indicatorAngle = startAngle + 90 + ((clampedValue - lowerLimit) * angleScale) + dialStartAngle;

        // Saved first, so the restore at the end also undoes the needle translation.
        canvas.save();

        if (translateNeedle)
        {
            canvas.translate(-(float) (Math.cos(indicatorAngle * 0.0174532925) * (getHeight() / 4)) - (getWidth() / 2), -(getHeight() / 2) + (float) (Math.sin(-indicatorAngle * 0.0174532925) * (getHeight() / 4)));
        }

        // The whole dial turns about its own centre.
        if (rotation != 0)
        {
            canvas.rotate(rotation, posX + (centerOffset * uiScale), posY + (centerOffset * uiScale));
        }

        if (dialBitmap != null && !dialBitmap.isRecycled())
        {
            // Same lock that drawTicks holds while replacing the bitmap.
            synchronized (this)
            {
                canvas.drawBitmap(dialBitmap, posX, posY, null);
            }
        }

        // From here on all drawing is relative to the dial centre until the matching restore.
        canvas.translate(posX + (centerOffset * uiScale), posY + (centerOffset * uiScale));

        displayValue = displayText;

        displayUnit = label;

        displaySubtitle = subtitle;

        // For this pid a negative reading on a psi or bar dial shows the vacuum value with an
        // in/Hg unit and a "Vacuum" title, measured again in the size of the current style.
        if (this.pid == 16716290)
        {
            if (targetValue < 0.0f && !PrefCache.getBoolean("noVacuum", false) && (lowerCaseLabel.contains("psi") || lowerCaseLabel.contains("bar")))
            {
                vacuumValue = (Number) TorqueData.getPidAsValue(16716298);
                if (vacuumValue != null)
                {
                    displayValue = valueFormat.format(vacuumValue);
                    displayUnit = "in/Hg";
                    displaySubtitle = "Vacuum";
                }
            }

            if (currentStyle == styleMedium)
            {
                PaintPalette.whiteTextPaint18.getTextBounds(displayUnit, 0, displayUnit.length(), labelBoundsMedium);
                PaintPalette.whiteTextPaint18.getTextBounds(displaySubtitle, 0, displaySubtitle.length(), subtitleBoundsMedium);
            }
            else if (currentStyle == styleLarge)
            {
                PaintPalette.whiteTextPaint12.getTextBounds(displayUnit, 0, displayUnit.length(), labelBoundsSmall);
                PaintPalette.whiteTextPaint12.getTextBounds(displaySubtitle, 0, displaySubtitle.length(), subtitleBoundsSmall);
            }
            else
            {
                PaintPalette.whiteTextPaint24.getTextBounds(displayUnit, 0, displayUnit.length(), labelBoundsLarge);
                PaintPalette.whiteTextPaint24.getTextBounds(displaySubtitle, 0, displaySubtitle.length(), subtitleBoundsLarge);
            }
        }
        else if (this.pid == 16716380 || pid == 16716397 || pid == 16716398 || pid == 16716361 ||
                pid == 16716365 || pid >= 16716352 && pid <= 16716359 || (pid == 16716378 && label.startsWith("gal")))
        {
            // These pids show the scaled target with two fixed decimals instead of the formatted
            // reading; the width used for centring is measured again below with the scaled yellow
            // paint.
            displayValue = preciseFormat.format(targetValue);
            if (currentStyle == styleMedium)
            {
                PaintPalette.yellowTextPaint96.getTextBounds(displayValue, 0, displayValue.length(), valueBoundsMedium);
            }
            else if (currentStyle == styleLarge)
            {
                PaintPalette.yellowTextPaint64.getTextBounds(displayValue, 0, displayValue.length(), valueBoundsSmall);
            }
            else
            {
                PaintPalette.yellowTextPaint128.getTextBounds(displayValue, 0, displayValue.length(), valueBoundsLarge);
            }
        }

        // An override sensor label replaces whatever value text was chosen above.
        if (overrideSensor != null && overrideSensor.label != null)
        {
            displayValue = overrideSensor.label;
            if (currentStyle == styleMedium)
            {
                PaintPalette.yellowTextPaint96.getTextBounds(displayValue, 0, displayValue.length(), valueBoundsMedium);
            }
            else if (currentStyle == styleLarge)
            {
                PaintPalette.yellowTextPaint64.getTextBounds(displayValue, 0, displayValue.length(), valueBoundsSmall);
            }
            else
            {
                PaintPalette.yellowTextPaint128.getTextBounds(displayValue, 0, displayValue.length(), valueBoundsLarge);
            }
        }

        // The yellow paint is scaled by the theme's value font factor only for this frame's text
        // and put back afterwards, so the factor is not applied twice.
        float textSizeSave = PaintPalette.yellowTextPaint24.getTextSize();

        PaintPalette.yellowTextPaint24.setTextSize(textSizeSave * dialSettings.dialMeterValueFontScale);

        // This measurement, made with the scaled paint, centres the value text in every style.
        PaintPalette.yellowTextPaint24.getTextBounds(displayValue, 0, displayValue.length(), valueBoundsLarge);

        try
        {

            // dial label
            if (currentStyle == styleLarge)
            {
                // Theme offsets are sized for a 300-unit dial, so dividing by 300 / textScale
                // scales them to this dial before uiScale; an offset of 30 on a 150-unit dial
                // moves 15 units. The unit appears only once a reading has arrived.
                if (lastUpdateTime > 0)
                    canvas.drawText(displayUnit, -labelBoundsSmall.width() / 2, (dialSettings.dialNeedleUnitTextOffset / (300.0f / textScale)) * uiScale + 15 * uiScale,
                            PaintPalette.whiteTextPaint12);

                // In this style the title sits 25 units above the centre, the value 10 above and
                // the multiplier 30 below, before theme offsets; the other branches use larger
                // distances.
                drawScaleText(canvas, -25, 300.0f, PaintPalette.whiteTextPaint12, subtitleBoundsSmall);

                if (showValue) // indicator
                    canvas.drawText(displayValue, -valueBoundsLarge.width() / 2, (dialSettings.dialNeedleValueTextOffset / (300.0f / textScale)) * uiScale + (-10 * uiScale),
                            PaintPalette.yellowTextPaint24);

                if (scaleText != null && !dialSettings.hideScaleLabels)
                    canvas.drawText(scaleText, -scaleTextBoundsSmall.width() / 2, (dialSettings.dialNeedleScaleTextOffset / (300.0f / textScale)) * uiScale + (30 * uiScale),
                            PaintPalette.whiteTextPaint12);

                // The flasher square fades with shadowAlpha after each update.
                if (dialSettings.showUpdateFlasher)
                    canvas.drawRect(indicatorRectLarge, PaintPalette.alphaTablePaints[shadowAlpha]);

            }
            else if (currentStyle == styleMedium)
            {

                if (lastUpdateTime > 0)
                    canvas.drawText(displayUnit, -labelBoundsMedium.width() / 2, (dialSettings.dialNeedleUnitTextOffset / (300.0f / textScale)) * uiScale + 24 * uiScale,
                            PaintPalette.whiteTextPaint18);

                drawScaleText(canvas, -35, 300.0f, PaintPalette.whiteTextPaint18, subtitleBoundsMedium);

                if (showValue) // indicator
                    canvas.drawText(displayValue, -valueBoundsLarge.width() / 2, (dialSettings.dialNeedleValueTextOffset / (300.0f / textScale)) * uiScale + (-15 * uiScale),
                            PaintPalette.yellowTextPaint24);

                if (scaleText != null && !dialSettings.hideScaleLabels)
                    canvas.drawText(scaleText, -scaleTextBoundsMedium.width() / 2, (dialSettings.dialNeedleScaleTextOffset / (300.0f / textScale)) * uiScale + 45 * uiScale,
                            PaintPalette.whiteTextPaint18);

                if (dialSettings.showUpdateFlasher)
                    canvas.drawRect(indicatorRectMedium, PaintPalette.alphaTablePaints[shadowAlpha]);
            }
            else
            {
                if (lastUpdateTime > 0)
                    canvas.drawText(displayUnit, -labelBoundsLarge.width() / 2, (dialSettings.dialNeedleUnitTextOffset / (300.0f / textScale)) * uiScale + 30 * uiScale,
                            PaintPalette.whiteTextPaint24);

                drawScaleText(canvas, -47, 300.0f, PaintPalette.whiteTextPaint24, subtitleBoundsLarge);

                if (showValue) // indicator
                    canvas.drawText(displayValue, -valueBoundsLarge.width() / 2, (dialSettings.dialNeedleValueTextOffset / (300.0f / textScale)) * uiScale + (-20 * uiScale),
                            PaintPalette.yellowTextPaint24);

                if (scaleText != null && !dialSettings.hideScaleLabels)
                    canvas.drawText(scaleText, -scaleTextBoundsLarge.width() / 2, (dialSettings.dialNeedleScaleTextOffset / (300.0f / textScale)) * uiScale + 58 * uiScale,
                            PaintPalette.whiteTextPaint24);

                if (dialSettings.showUpdateFlasher)
                    canvas.drawRect(indicatorRectSmall, PaintPalette.alphaTablePaints[shadowAlpha]);

            }
        }
        catch (Throwable t)
        {

            // A failure while drawing the text is logged, and the markers and needle are still
            // drawn.
            Log2.recordException(t);
        }

        // Puts back the size set by drawTicksSize.
        PaintPalette.yellowTextPaint24.setTextSize(textSizeSave);

        // The lowest value seen is held within the fixed limits, then placed on the positive scale
        // when it is positive or the dial has start or stop angles, where a negative minimum sits
        // at zero, or on the vacuum scale otherwise; a NaN slope skips it.
        if (dialSettings.dialNeedleShowMinValue)
        {
            float indicatorAnimatedMin = animatedMinSeen;

            if (fixedMax != Float.MIN_VALUE && fixedMax != 0)
            {
                if (animatedMinSeen > fixedMax)
                {
                    indicatorAnimatedMin = fixedMax;
                }
            }

            if (fixedMin != Float.MAX_VALUE)
            {
                if (indicatorAnimatedMin < fixedMin)
                    indicatorAnimatedMin = fixedMin;
            }

            boolean doMin = true;
            canvas.save();

            if (indicatorAnimatedMin > 0 || dialStartAngle != 0.0f || dialStopAngle != 0.0f)
            {
                indicatorAnimatedMin = indicatorAnimatedMin < 0 ? 0 : indicatorAnimatedMin;
                if (Float.isNaN(degreesPerUnit))
                    doMin = false;
                else
                    canvas.rotate(startAngle + 90 + (indicatorAnimatedMin - lowerLimit) * degreesPerUnit + dialStartAngle);
            }
            else if (Float.isNaN(degreesPerVacuumUnit))
                doMin = false;
            else
                canvas.rotate(startAngle + 90 + (indicatorAnimatedMin - lowerLimit) * degreesPerVacuumUnit);

            if (doMin)
            {
                // Two short lines that meet at labelRadius + 11 form an outward-pointing chevron.
                canvas.drawLine(labelRadius + PrefCache.displayScale * 6, PrefCache.displayScale * 2, labelRadius + PrefCache.displayScale * 11, 0, centerPaint);
                canvas.drawLine(labelRadius + PrefCache.displayScale * 6, PrefCache.displayScale * -2, labelRadius + PrefCache.displayScale * 11, 0, centerPaint);

            }
            canvas.restore();
        }

        // The max chevron uses the same clamping but picks its scale only by its sign, and is
        // drawn with needleInnerPaint.
        if (dialSettings.dialNeedleShowMaxValue)
        {
            float indicatorAnimatedMax = animatedMaxSeen;

            if (fixedMax != Float.MIN_VALUE && fixedMax != 0)
            {
                if (animatedMaxSeen > fixedMax)
                {
                    indicatorAnimatedMax = fixedMax;
                }
            }

            if (fixedMin != Float.MAX_VALUE)
            {
                if (indicatorAnimatedMax < fixedMin)
                    indicatorAnimatedMax = fixedMin;
            }

            boolean doMax = true;

            canvas.save();
            if (indicatorAnimatedMax > 0)
            {
                if (Float.isNaN(degreesPerUnit))
                    doMax = false;
                else
                    canvas.rotate(startAngle + 90 + (indicatorAnimatedMax - lowerLimit) * degreesPerUnit + dialStartAngle);
            }
            else if (Float.isNaN(degreesPerVacuumUnit))
                doMax = false;
            else
                canvas.rotate(startAngle + 90 + (indicatorAnimatedMax - lowerLimit) * degreesPerVacuumUnit);

            if (doMax)
            {
                canvas.drawLine(labelRadius + PrefCache.displayScale * 6, PrefCache.displayScale * 2, labelRadius + PrefCache.displayScale * 11, 0, needleInnerPaint);
                canvas.drawLine(labelRadius + PrefCache.displayScale * 6, PrefCache.displayScale * -2, labelRadius + PrefCache.displayScale * 11, 0, needleInnerPaint);

            }
            canvas.restore();
        }

        // This save covers only the needle rotation, so the peak marker below starts again from
        // the unrotated dial centre.
        canvas.save();

        canvas.rotate(indicatorAngle);

        if (showNeedle) // central needle
        {
            if (needleBitmap != null)
            {
                // The needle image is drawn upright, so a further -90 turns it onto the needle
                // angle; it is centred across its width and shifted along its length by the
                // theme's needle offset.
                canvas.rotate(-90);
                canvas.drawBitmap(needleBitmap, -(width * dialSettings.getDialNeedleSizeRatio() / dialSettings.dialTickLength / 2.0f),
                                -((width * dialSettings.getDialNeedleSizeRatio()) / 2.0f) * dialSettings.getDialNeedleOffset(),
                        PaintPalette.blackFillPaint);
            }
            else
            {
                // Without an image the needle is a line from 5 pixels out to a third of the width
                // times the theme length factor.
                canvas.drawLine(5, 0, innerRadius * dialSettings.dialNeedleLengthMultiplier, 0, tickPaint);
            }

        }

        canvas.restore();

        // The peak marker uses the needle's current angleScale, and its rotation about the dial
        // centre stays in effect until the outer restore.
        if (maxMarkerValue != Float.MAX_VALUE)
        {
            canvas.rotate(startAngle + 90 + (animatedMarker - lowerLimit) * angleScale + dialStartAngle);
            canvas.drawLine(5, 0, outerRadius * dialSettings.dialNeedleLengthMultiplier, 0, needleOuterPaint);
        }

        // The centre circle serves as the hub of the line needle only.
        if (needleBitmap == null)
            canvas.drawCircle(0, 0, centerRadius * uiScale, PaintPalette.blackFillPaint); // central circle

        // Matches the save before the needle translation, undoing the move to the dial centre.
        canvas.restore();

        // The border is drawn in canvas coordinates around posX, posY and the bitmap size.
        if (borderVisible)
        {
            visibleRect.left = posX;
            visibleRect.right = posX + width;
            visibleRect.top = posY;
            visibleRect.bottom = posY + height;

            canvas.drawRoundRect(visibleRect, 4.0f, 4.0f, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(visibleRect, 4.0f, 4.0f, PaintPalette.orangeStrokePaint);
        }
    }

    public void drawScaleText(Canvas canvas, float y, float heightScale, Paint textPaint, Rect textBounds)
    {
        // The title text displaySubtitle is placed y units from the centre plus the theme title
        // offset, scaled from a heightScale-unit design as for the other texts. In curved mode it
        // runs along a circle of that radius; alignment is switched to CENTER for the call and
        // back to LEFT, and the 90-degree turn is undone, since paint and canvas are shared.
        if (dialSettings.globalTitleTextCurved == 1.0f)
        {
            Path path = new Path();

            float yPosition = y * uiScale + (dialSettings.dialMeterTitleTextOffset / (heightScale / textScale)) * uiScale;

            path.addCircle(0, 0, Math.abs(yPosition), Path.Direction.CW);

            canvas.rotate(90);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawTextOnPath(displaySubtitle, path, 0, 0, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.rotate(-90);
        }
        else
        {
            // Straight mode centres the text with the bounds measured in setLabel.
            canvas.drawText(displaySubtitle, -textBounds.width() / 2, (y * uiScale) + (dialSettings.dialMeterTitleTextOffset / (heightScale / textScale)) * uiScale, textPaint);
        }
    }

    @Override
    public final int getWidth()
    {
        return width;
    }

    @Override
    public final int getHeight()
    {
        return height;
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
    public final void setX(int posX)
    {
        this.posX = posX;
        dirty = true;
    }

    @Override
    public final void setY(int posY)
    {
        this.posY = posY;
        dirty = true;
    }

    @Override
    public final void setShowBorder(boolean visible)
    {
        dirty = true;
        borderVisible = visible;
    }

    @Override
    public final boolean isShowBorder()
    {
        return borderVisible;
    }

    @Override
    public final void setScale(float scale)
    {
        this.scale = scale;

        // Only a scale other than 1 has a multiplier text; a scale of 1 clears it.
        if (scale != 1.0f)
        {
            // Example: a scale of 1000 gives "x1000", measured in all three sizes for centring.
            scaleText = "x" + scaleFormat.format(scale);

            PaintPalette.whiteTextPaint24.getTextBounds(scaleText, 0, scaleText.length(), scaleTextBoundsLarge);
            PaintPalette.whiteTextPaint18.getTextBounds(scaleText, 0, scaleText.length(), scaleTextBoundsMedium);
            PaintPalette.whiteTextPaint12.getTextBounds(scaleText, 0, scaleText.length(), scaleTextBoundsSmall);
        } else {
            scaleText = null;
        }

        dirty = true;
    }

    @Override
    public final void setUnit(String label)
    {
        this.label = label;

        // lastUnit is seeded only when empty, so setValue compares later formula results with
        // this first label instead of relabelling.
        if (lastUnit.length() == 0)
        {
            lastUnit = label;
        }

        // Measured in all three sizes so draw can centre the unit in any style.
        PaintPalette.whiteTextPaint24.getTextBounds(label, 0, label.length(), labelBoundsLarge);
        PaintPalette.whiteTextPaint18.getTextBounds(label, 0, label.length(), labelBoundsMedium);
        PaintPalette.whiteTextPaint12.getTextBounds(label, 0, label.length(), labelBoundsSmall);

        // Lower-cased once here for the psi and bar checks in setValue and draw.
        lowerCaseLabel = label.toLowerCase();

        dirty = true;
    }

    @Override
    public final String getUnit()
    {
        return label;
    }

    @Override
    public final void setLabel(String subtitle)
    {
        // A title rename from the theme for this pid takes priority over the given subtitle.
        String overrideValue = dialSettings.getRenameTitle(pid);

        subtitle = overrideValue != null ? overrideValue : subtitle;

        // Also resets the shared yellow paint size as a side effect.
        drawTicksSize();

        this.subtitle = subtitle;

        PaintPalette.whiteTextPaint24.getTextBounds(this.subtitle, 0, this.subtitle.length(), subtitleBoundsLarge);
        PaintPalette.whiteTextPaint18.getTextBounds(this.subtitle, 0, this.subtitle.length(), subtitleBoundsMedium);
        PaintPalette.whiteTextPaint12.getTextBounds(this.subtitle, 0, this.subtitle.length(), subtitleBoundsSmall);

        dirty = true;
    }

    @Override
    public String getLabel()
    {
        return subtitle;
    }

    private final void layoutDial()
    {
        float scale = PrefCache.displayScale;

        // Provisional slope over a full circle; draw replaces it on every frame.
        angleScale = (360.0f / (scaleMax - scaleMin));

        drawTicks();

        // Without a bitmap, on a disabled widget or a failed load, the sizes, style and paints
        // keep their earlier values.
        if (dialBitmap == null)
            return;

        // Example: a 300-pixel bitmap with a display scale of 2 gives textScale 150, centerOffset
        // 75, innerRadius 100 and outerRadius 75.
        textScale = (int) (this.width / scale);
        centerOffset = textScale / 2;
        innerRadius = (this.width) / 3;
        outerRadius = (this.width) / 4;

        // textScale from 146 to 154 picks styleLarge, from 216 to 244 styleMedium, any other value
        // dialStyle; the label radius goes from width / 3 to width / 2.8 and width / 2.7
        // accordingly.
        if (textScale > 145 && textScale < 155)
        {
            labelRadius = (this.width) / 3;
            currentStyle = styleLarge;
        }
        else if (textScale > 215 && textScale < 245)
        {
            labelRadius = (int) (this.width / 2.8);
            currentStyle = styleMedium;
        }
        else
        {
            labelRadius = (int) (this.width / 2.7);
            currentStyle = dialStyle;
        }

        // Each style pairs its own hub radius with its own set of palette paints.
        if (currentStyle == styleLarge)
        {
            centerRadius = 5;

            tickPaint = PaintPalette.whiteFillCapPaint;
            needleOuterPaint = PaintPalette.greenFillThinPaint;
            needleInnerPaint = PaintPalette.redFillRoundPaint;
            centerPaint = PaintPalette.orangeFillSmallPaint;

        }
        else if (currentStyle == styleMedium)
        {
            centerRadius = 7;

            tickPaint = PaintPalette.whiteFillRoundThickPaint;
            needleOuterPaint = PaintPalette.greenFillMidPaint;
            needleInnerPaint = PaintPalette.redFillRound3Paint;
            centerPaint = PaintPalette.orangeFillRoundPaint;

        }
        else
        {
            centerRadius = 12;

            tickPaint = PaintPalette.whiteRoundStrokePaint;
            needleOuterPaint = PaintPalette.greenFillPaint;
            needleInnerPaint = PaintPalette.redFillPaint;
            centerPaint = PaintPalette.orangeFillPaint;
        }

    }

    /**
     * Renders the dial face for the current range: loads the background and needle images, draws
     * minor ticks, then labels and major ticks from zero upward, then labels for the negative
     * part, and records width, height, totalSweep and the label counts that draw reads.
     */
    public final void drawTicks()
    {
        // majorTickIndex starts at -1 so that after the first label loop it holds the index of the
        // last non-negative label.
        minorTickIndex = 0;
        majorTickIndex = -1;

        // Held for the whole rebuild so draw never paints a bitmap that is half replaced.
        synchronized (this)
        {
            dialSettings = TorqueData.getDataProvider();

            // With an override sensor, its pid supplies the theme angles, label radius and tick
            // setting.
            if (overrideSensor != null)
            {
                dialStartAngle = dialSettings.getDialStartAngle(overrideSensor.getPid());
                dialStopAngle = dialSettings.getDialStopAngle(overrideSensor.getPid());
                textRadius = dialSettings.getTextRadius(overrideSensor.getPid());
                hideTicks = dialSettings.isHideTicks(overrideSensor.getPid());
            }
            else
            {
                dialStartAngle = dialSettings.getDialStartAngle(getPid());
                dialStopAngle = dialSettings.getDialStopAngle(getPid());
                hideTicks = dialSettings.isHideTicks(getPid());
                textRadius = dialSettings.getTextRadius(getPid());
            }

            // Both angles 0 means a full circle, where the end tick would coincide with the start.
            boolean fullCircle = dialStartAngle == 0 && dialStopAngle == 0;

            // Degrees between the start and stop gaps; 45 and 45 leave 270.
            double sweep = 360.0f - (dialStartAngle + dialStopAngle);
            float stopAngle = dialStopAngle;
            // Tick rings as multiples of tickRadius; with the defaults and a 300-pixel face, where
            // tickRadius is about 90.9, they run from about 113.6 to 121.8 pixels.
            float innerTickRadius = dialSettings.getFloatProperty("dialTickInnerRadius", 1.25f);
            float outerTickRadius = dialSettings.getFloatProperty("dialTickOuterRadius", 1.34f);

            Paint labelPaint;
            int textSize;

            // The dial type picks the base label size: "7" gives 150, "11" gives 220, anything
            // else 300.
            if (dialType.equals("7"))
            {
                textSize = 150;
                labelPaint = PaintPalette.whiteTextPaint12;
            }
            else if (dialType.equals("11"))
            {
                textSize = 220;
                labelPaint = PaintPalette.whiteTextPaint18;
            }
            else
            {
                labelPaint = PaintPalette.whiteTextPaint24;
                textSize = 300;
            }

            float oldTextSize = labelPaint.getTextSize();

            // labelPaint is a shared palette paint, so every exit from this block must restore
            // oldTextSize, including the early return below.
            labelPaint.setTextSize(textSizeScale * oldTextSize);

            // Face size in pixels: the base size times textSizeScale and display density, used as
            // the requested bitmap size and for all geometry below.
            int desiredLabelSize = (int) (textSize * this.textSizeScale * TorqueData.appContext.getResources().getDisplayMetrics().density);

            dialBitmap = createDialBitmap(desiredLabelSize, desiredLabelSize);

            if (!disabled)
            {
                // A custom needle file is loaded at face size / dialTickLength times the needle
                // ratio wide and face size times the ratio tall; the default file name loads the
                // built-in vector needle at the same proportions.
                if (dialSettings.needleBackgroundFile != null && !dialSettings.needleBackgroundFile.equals(DialSettings.DEFAULT_NEEDLE_FILE))
                    needleBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.needleBackgroundFile, BitmapLoader.DEFAULT_MODE, desiredLabelSize / dialSettings.dialTickLength * dialSettings.getDialNeedleSizeRatio(), desiredLabelSize * dialSettings.getDialNeedleSizeRatio());

                if (DialSettings.DEFAULT_NEEDLE_FILE.equals(dialSettings.needleBackgroundFile))
                {
                    Resources resources = TorqueData.appContext.getResources();
                    float needleWidth = desiredLabelSize / dialSettings.dialTickLength;
                    needleBitmap = BitmapLoader.load(resources, ResourceIds.Drawable.vector_needle, BitmapLoader.DEFAULT_MODE, dialSettings.getDialNeedleSizeRatio() * needleWidth, dialSettings.getDialNeedleSizeRatio() * desiredLabelSize, true);
                }
            }

            // Restores the shared paint before returning, leaving width, height and totalSweep
            // from the previous build.
            if (dialBitmap == null)
            {
                labelPaint.setTextSize(oldTextSize);
                return;
            }

            height = dialBitmap.getHeight();
            this.width = dialBitmap.getWidth();

            // Example: maxValue 260, minValue 0 and tickCount 13 give a step of 20. With a
            // negative minimum the step covers only zero to maxValue, and a full circle gets one
            // extra slot for the negative side.
            if (minValue < 0)
            {
                majorTickStep = (maxValue / tickCount);

                if (fullCircle)
                    tickCount++;

            }
            else
            {
                majorTickStep = ((maxValue - minValue) / tickCount);
            }

            // When the minimum lies further below zero than half the maximum, one division is
            // dropped and the step becomes maxValue over half the remaining count; on a dial that
            // is not a full circle, maxValue 200 and tickCount 10 become 9 divisions with a step
            // of 200 / 4.5, about 44.4. These changes go into the tickCount field itself.
            if (minValue < 0 && -(maxValue / 2) > minValue)
            {
                tickCount--;
                majorTickStep = (float) (maxValue / (tickCount / 2.0));

            }

            // With a positive fixed minimum the labels start there and cover the span between the
            // limits; otherwise they start at 0.
            float startValue = 0;
            float range = (float) maxValue;

            if (fixedMin > 0 && fixedMin != Float.MAX_VALUE)
            {
                startValue = fixedMin;
                range = (float) Math.abs(maxValue - minValue);
            }

            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(0);

            // Label decimals: spans under 9 get one, under 0.9 two, under 0.09 three; NumberFormat
            // drops trailing zeros, so 20 still reads "20".
            if (range < 9)
            {
                nf.setMaximumFractionDigits(1);
            }

            if (range < 0.9)
            {
                nf.setMaximumFractionDigits(2);
            }

            if (range < 0.09)
            {
                nf.setMaximumFractionDigits(3);
            }

            Canvas bitmapCanvas = new Canvas(dialBitmap);

            // Radius basis for ticks and labels, about 0.3 of the face size, around a centre at
            // half the face size.
            float tickRadius = desiredLabelSize / 3.3f;

            Rect textBounds = new Rect();

            float pathRadius = Math.abs((outerTickRadius - innerTickRadius) * tickRadius);

            // triangular marker drawn at each major tick in the elliptical style
            dialPath = new Path();
            dialPath.setFillType(Path.FillType.EVEN_ODD);
            dialPath.moveTo(0, -pathRadius);
            dialPath.lineTo(pathRadius / 2, 0);
            dialPath.lineTo(-(pathRadius / 2), 0);
            dialPath.lineTo(0, -pathRadius);

            int numTicks = tickCount;

            // A full circle gets one more division so that the last one closes back on the first.
            if (fullCircle)
                numTicks += 1;

            // The angle for position c is sweep / numTicks × (numTicks − c) + stopAngle degrees,
            // with sin giving x and cos giving y, so 0 degrees points down and values grow
            // clockwise. Example: start and stop angles of 45 put c = 0 at 315 degrees, lower
            // left, and the last tick at 45, lower right. The elliptical style steps by 0.5 /
            // dialStepsDivisor and joins neighbouring ticks with arcs on both rings.
            if (dialSettings.dialTickStyle == 1)
            {
                float lastAngle = Float.MIN_VALUE;

                for (double c = 0; c < numTicks; c += 0.5 / dialSettings.dialStepsDivisor)
                {
                    bitmapCanvas.drawLine((int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * innerTickRadius) + desiredLabelSize / 2d),
                            (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * innerTickRadius) + desiredLabelSize / 2d),
                            (int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * outerTickRadius) + desiredLabelSize / 2d),
                            (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * outerTickRadius) + desiredLabelSize / 2d),
                            PaintPalette.whiteFillPaint);

                    float theAngle = (float) (sweep / numTicks * (numTicks - c) + stopAngle);

                    if (lastAngle != Float.MIN_VALUE)
                    {
                        float angle1 = 90 + Math.min(lastAngle, theAngle);
                        float sweepAngle = Math.max(lastAngle, theAngle) + 90 - angle1;
                        arcRect.set((desiredLabelSize / 2) - tickRadius * innerTickRadius, (desiredLabelSize / 2) - tickRadius * innerTickRadius, (desiredLabelSize / 2) + tickRadius * innerTickRadius, (desiredLabelSize / 2) + tickRadius * innerTickRadius);
                        bitmapCanvas.drawArc(arcRect, angle1, sweepAngle, false, PaintPalette.whiteStrokeAlphaPaint);
                        arcRect.set((desiredLabelSize / 2) - tickRadius * outerTickRadius, (desiredLabelSize / 2) - tickRadius * outerTickRadius, (desiredLabelSize / 2) + tickRadius * outerTickRadius, (desiredLabelSize / 2) + tickRadius * outerTickRadius);
                        bitmapCanvas.drawArc(arcRect, angle1, sweepAngle, false, PaintPalette.whiteStrokeAlphaPaint);
                    }
                    lastAngle = theAngle;
                }
            }
            else
            {
                // The plain style draws half-step ticks starting slightly outside the inner ring.
                for (double c = 0; c < numTicks; c += 0.5)
                {
                    bitmapCanvas.drawLine((int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * (innerTickRadius * 1.02)) + desiredLabelSize / 2d),
                            (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * (innerTickRadius * 1.02)) + desiredLabelSize / 2d),
                            (int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * outerTickRadius) + desiredLabelSize / 2d),
                            (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * outerTickRadius) + desiredLabelSize / 2d),
                            PaintPalette.whiteFillRoundPaint);
                }
            }

            // A full circle stops one label short so the last label does not land on the first.
            int maxVal = numTicks;

            if (fullCircle)
                maxVal--;

            int lastPrimaryMarker = Integer.MIN_VALUE;

            int lastTick = (int) stopAngle;

            // labels and major ticks for zero and above
            for (int c = 0; c < maxVal + 1; c++)
            {
                // Label value for position c, offset by a positive fixed minimum when one is set.
                String textValue = nf.format((majorTickStep * c) + startValue);

                // On a full circle the loop stops once the value passes maxValue by more than half
                // a step, leaving the remaining positions for negative labels; majorTickIndex then
                // holds the last label drawn.
                if (majorTickStep * c > maxValue + (majorTickStep / 2) && fullCircle)
                    break;

                majorTickIndex++;

                // The label sits at textRadius times tickRadius from the centre, with 6% more in
                // the vertical direction.
                int textX = (int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * tickRadius * textRadius + desiredLabelSize / 2d);
                int textY = (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * 1.06) * textRadius + desiredLabelSize / 2d);

                if (lastPrimaryMarker == Integer.MIN_VALUE)
                {
                    lastPrimaryMarker = (int) (sweep / numTicks * (numTicks - c) + stopAngle);
                }

                int rotation = (int) (sweep / numTicks * (numTicks - c) + stopAngle);

                int startX = (int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * outerTickRadius) + desiredLabelSize / 2d);
                int startY = (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * outerTickRadius) + desiredLabelSize / 2d);

                // When tickCount is 11 or more, only every other label is drawn.
                if (tickCount < 11 || c % 2 == 0)
                {
                    labelPaint.getTextBounds(textValue, 0, textValue.length(), textBounds);
                    bitmapCanvas.drawText(textValue, textX - textBounds.width() / 2, textBounds.height() / 2 + textY, labelPaint);
                }

                if (dialSettings.dialTickStyle == 1)
                {
                    bitmapCanvas.save();
                    bitmapCanvas.translate(startX, startY);
                    bitmapCanvas.rotate(-rotation);
                    bitmapCanvas.drawPath(dialPath, PaintPalette.whiteFillPaint);
                    bitmapCanvas.restore();
                }

                int stopX = (int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * innerTickRadius) + desiredLabelSize / 2d);
                int stopY = (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * innerTickRadius) + desiredLabelSize / 2d);

                if (!hideTicks)
                {
                    bitmapCanvas.drawLine(stopX, stopY, startX, startY, PaintPalette.whiteFillPaint);
                }
            }

            // Value span across the whole sweep and the denominator of degreesPerUnit in draw; 13
            // divisions of 20 give 260.
            totalSweep = numTicks * majorTickStep;

            nf.setMaximumFractionDigits(0);

            // Negative label decimals follow the minimum: above -9 one, above -0.9 two, above
            // -0.09 three.
            if (minValue > -9)
            {
                nf.setMaximumFractionDigits(1);
            }

            if (minValue > -0.9)
            {
                nf.setMaximumFractionDigits(2);
            }

            if (minValue > -0.09)
            {
                nf.setMaximumFractionDigits(3);
            }

            // labels and major ticks for the negative part of the scale
            for (int c = -1; c > majorTickIndex - numTicks; c--)
            {
                // Runs once for each position left over after the non-negative labels, from c = -1
                // backwards from zero, splitting the minimum evenly so the furthest label equals
                // minValue. Example: a full circle with maxValue 200, minValue -100, tickCount 11
                // after adjustment and numTicks 12 fills c = 0 to 10 with 0 to 200, leaving c =
                // -1, labelled -100, 30 degrees before zero.
                String textValue = nf.format(minValue / (majorTickIndex - (numTicks - 1.0f)) * (float) c);

                minorTickIndex++;

                int textX = (int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * tickRadius * textRadius + desiredLabelSize / 2d);
                int textY = (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * 1.06) * textRadius + desiredLabelSize / 2d);

                int startX = (int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * outerTickRadius) + desiredLabelSize / 2d);
                int startY = (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * outerTickRadius) + desiredLabelSize / 2d);

                labelPaint.getTextBounds(textValue, 0, textValue.length(), textBounds);
                bitmapCanvas.drawText(textValue, textX - textBounds.width() / 2, textBounds.height() / 2 + textY, labelPaint);

                int rotation = (int) (sweep / numTicks * (numTicks - c) + stopAngle);

                if (dialSettings.dialTickStyle == 1)
                {
                    bitmapCanvas.save();
                    bitmapCanvas.translate(startX, startY);
                    bitmapCanvas.rotate(-rotation);
                    bitmapCanvas.drawPath(dialPath, PaintPalette.whiteFillPaint);
                    bitmapCanvas.restore();
                }

                int stopX = (int) (Math.sin((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * innerTickRadius) + desiredLabelSize / 2d);
                int stopY = (int) (Math.cos((sweep / numTicks * (numTicks - c) + stopAngle) / 180.0 * 3.141) * (tickRadius * innerTickRadius) + desiredLabelSize / 2d);

                if (!hideTicks)
                {
                    bitmapCanvas.drawLine(stopX, stopY, startX, startY, PaintPalette.whiteFillPaint);
                }
            }

            // Restores the shared label paint's size.
            labelPaint.setTextSize(oldTextSize);
        }
    }
}
