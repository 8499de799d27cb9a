/*
 * Draws a 180-degree gauge: a background bitmap with ticks and numeric labels painted on it, plus
 * a live value, label, units, highest and lowest markers, a filled arc and, in ring mode, a
 * needle. setValue converts each reading, grows the scale when needed, records extremes and stores
 * the needle goal in dial units. animate eases the needle, markers, target and rotation toward
 * those goals a fraction per call, and draw renders the current state. computeScaleRange picks
 * round limits and tick counts; rebuildDial turns those into tickStep, totalSweep and
 * maxTickValue, which draw reads to turn values into angles. setType has to run before the first
 * prepare or rebuild, because rebuildDial picks its text size from the dial name, and rebuildDial
 * and draw share the dial bitmap under the object's monitor.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.FormulaEvaluator;
import app.recorder.Log2;
import app.recorder.LocalStrings;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;
import org.soltetec.recorder.R;

public class HalfMeter extends Widget
{
    
    /**
     * Returns null while the widget is disabled, which leaves rebuildDial with nothing to paint.
     * Otherwise it refreshes dialSettings from the data provider and tries the "halfmeter"
     * background configured for this pid. It falls back to the defaultsquare drawable when no
     * background is configured or the configured one fails to load; both loads request the given
     * width and height.
     */
    public Bitmap loadDialBitmap(int dialWidth, int dialHeight)
    {
        
        if (disabled)
        {
            return null;
        }
        
        Bitmap bitmap = null;
        dialSettings = TorqueData.getDataProvider();
        // A null provider skips straight to the default drawable.
        if (dialSettings != null && dialSettings.findDisplayBackground(pid, "halfmeter") != null)
        {
            bitmap =
                    BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.findDisplayBackground(pid,
                            "halfmeter"), BitmapLoader.DEFAULT_MODE, dialWidth, dialHeight, true);
        }
        
        if (bitmap == null)
        {
            bitmap =
                    BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultsquare,
                            BitmapLoader.DEFAULT_MODE, dialWidth, dialHeight, true);
        }
        return bitmap;
        
    }
    
    /**
     * Background with ticks and labels painted onto it by rebuildDial; null tells prepare to run a
     * full layout. draw only blits it, inside the same monitor that rebuildDial holds while
     * replacing and painting it.
     */
    private Bitmap dialBitmap;

    /** Where the arc starts, the scale of its text, whether the needle hangs off centre and the last raw input */
    private float arcStart;
    /**
     * Multiplies both the label paint size and the requested bitmap size in rebuildDial; 1 keeps
     * the base sizes.
     */
    private float dialTextScale = 1f;
    private boolean offsetCenter;
    /**
     * Float.MIN_VALUE is the smallest positive float, used here as the no-reading marker that
     * setValue puts back when it shows the placeholder text.
     */
    private float lastRawValue = Float.MIN_VALUE;
    
    /**
     * Set by setType. rebuildDial compares it with "7" and "11" to choose a 150 or 220 base size
     * and a smaller label paint; any other name gets 300.
     */
    private String dialName;
    
    /**
     * Drops the dial bitmap, so the next prepare rebuilds the dial.
     */
    @Override
    public final void recycle()
    {
        dialBitmap = null;
        
    }
    
    /**
     * The range is recomputed on every call, but the bitmap is rebuilt only when none exists, so a
     * changed range alone leaves the old tick labels on an existing bitmap.
     */
    @Override
    public final void prepare()
    {
        computeScaleRange(false);
        
        if (dialBitmap == null)
        {
            updateLayout();
            
        }
        
    }
    
    /**
     * Dial width in display-independent units (bitmap width divided by PrefCache.displayScale). It
     * stays 0 until updateLayout gets a bitmap, and until then updateTextSizes sets text sizes of
     * 0.
     */
    private int dialSize = 0;
    
    public final int getDialSize()
    {
        return dialSize;
    }
    
    /**
     * Stores the dial type and recomputes the range. It then seeds animatedValue and
     * animatedTarget at maxValue / 1.5 and maxValue / 1.7, so the needle starts part way up and
     * eases to the first real reading; with maxValue 150 that is 100 and about 88.2. The range is
     * computed before seeding so maxValue reflects the current limits, and prepare runs last to
     * build the bitmap if none exists.
     */
    @Override
    public final void setType(String type)
    {
        dirty = true;
        dialName = type;
        
        degreesPerUnitFloat = 4.5F;
        computeScaleRange(false);
        animatedValue = (float) maxValue / 1.5F;
        animatedTarget = (float) maxValue / 1.7F;
        prepare();
        
    }
    
    /**
     * After the base reset, limits are recomputed and updateLayout rebuilds the bitmap, so the
     * tick labels match the new range.
     */
    @Override
    public void reset()
    {
        super.reset();
        computeScaleRange(false);
        updateLayout();
    }
    
    /**
     * The range is recomputed every time, but the bitmap and its printed tick labels are redrawn
     * only when resetRange is true. With false, the labels keep their old numbers until the next
     * rebuild.
     */
    @Override
    public void setMaxValue(float cutOff, boolean resetRange)
    {
        super.setMaxValue(cutOff, resetRange);
        computeScaleRange(false);
        if (resetRange)
        {
            updateLayout();
        }
    }
    
    /**
     * Same split as setMaxValue: the range is always recomputed, the bitmap only when resetRange
     * is true.
     */
    @Override
    public void setMinValue(float cutOff, boolean resetRange)
    {
        super.setMinValue(cutOff, resetRange);
        computeScaleRange(false);
        if (resetRange)
        {
            updateLayout();
        }
    }
    
    /**
     * Turns the current limits into round numbers for the dial. Limits come from the pid-12
     * settings fallback, the user's fixedMax and fixedMin (0 and Float.MAX_VALUE mean unset) and
     * the auto-grown scaleMax and scaleMin. A first search picks tickMajorCount, a number of equal
     * steps that gives a round step, and snaps maxValue to a whole number of steps. A second
     * search picks tickMinorCount, a count that divides minValue evenly, for the negative side.
     * resetMin true forces minValue back to scaleMin.
     */
    public final void computeScaleRange(boolean resetMin)
    {
        
        // Assign the range max. The user setting overrides if it has a valid
        // value, otherwise, we use the PID
        if (pid == 12)
        {
            // For pid 12 the maximum comes from the settings' getMaxRpm, divided by dialScale. Any
            // Throwable while reading it falls back to 7000 before the same division. The value is
            // reassigned on every call, so for this pid the maximum follows the setting.
            try
            {
                
                fallbackMax = TorqueData.createSettings().getMaxRpm() / dialScale;
                
            }
            catch (Throwable e)
            {
                fallbackMax = 7000 / dialScale;
            }
            
            scaleMax = fallbackMax;
            
        }
        
        // A non-zero fixedMax replaces both the working and the fallback maximum, overriding the
        // pid-12 value above.
        if (fixedMax != 0)
        {
            scaleMax = fixedMax / dialScale;
            fallbackMax = scaleMax;
        }
        
        // Float.MAX_VALUE marks an unset user minimum; any other value, zero included, is used.
        if (fixedMin != Float.MAX_VALUE)
        {
            scaleMin = fixedMin / dialScale;
            fallbackMin = scaleMin;
        }
        
        maxValue = scaleMax;
        minValue = scaleMin;

        if (pid == 16716290 && !PrefCache.getBoolean("noVacuum", false))
        {
            minValue = scaleMin;
        }

        // User limits then replace the working limits as stored, without the dialScale division
        // applied to scaleMax and scaleMin above.
        if (fixedMax != 0)
        {
            maxValue = fixedMax;
        }

        if (fixedMin != Float.MAX_VALUE)
        {
            minValue = fixedMin;
        }

        // setValue passes its vacuumMode flag here, so in that mode the minimum is pulled back to
        // scaleMin even when a user minimum is set.
        if (resetMin) minValue = scaleMin;
        
        // The total sweep (max - min) when a user minimum is set
        double sweep = maxValue;
        // Without a positive user minimum, the sweep is measured from zero, so a negative minimum
        // does not widen it and only the positive side is fitted with major ticks.
        if (fixedMin > 0 && fixedMin != Float.MAX_VALUE)
        {
            sweep = (float) Math.abs(maxValue - minValue);
        }
        
        // Counts 4 through 17 are tried in order (the counter starts at 3 and is bumped before
        // use), and the first acceptable one wins.
        boolean rangeSelected = false;
        int tickCountPick = 3;
        double tickSizeV = sweep;
        while (!rangeSelected && tickCountPick < 17)
        {
            tickCountPick++;
            
            // Each pass rounds the sweep half up to about two significant figures within its
            // decade: 3.47 becomes 3.5, 147 becomes 150 and 7040 becomes 7000. A sweep that is
            // already round stays unchanged on later passes, and sweeps below 0.5 or from 50000 up
            // are not rounded.
            if (sweep >= 0.5 && sweep < 5)
            {
                if (sweep % 0.1 < 0.05)
                {
                    sweep = sweep - sweep % 0.1;
                }
                else
                {
                    sweep = sweep - sweep % 0.1 + 0.1;
                }
            }
            else
            
            if (sweep >= 5 && sweep < 50)
            {
                if (sweep % 1 < 0.5)
                {
                    sweep = sweep - sweep % 1;
                }
                else
                {
                    sweep = sweep - sweep % 1 + 1;
                }
            }
            else
            
            if (sweep >= 50 && sweep < 500)
            {
                if (sweep % 10 < 5)
                {
                    sweep = sweep - sweep % 10;
                }
                else
                {
                    sweep = sweep - sweep % 10 + 10;
                }
            }
            else
            
            if (sweep >= 500 && sweep < 5000)
            {
                
                if (sweep % 100 < 50)
                {
                    sweep = sweep - sweep % 100;
                }
                else
                {
                    sweep = sweep - sweep % 100 + 100;
                }
            }
            else
            
            if (sweep >= 5000 && sweep < 50000)
            {
                if (sweep % 1000 < 500)
                {
                    sweep = sweep - sweep % 1000;
                }
                else
                {
                    sweep = sweep - sweep % 1000 + 1000;
                }
            }
            
            // Candidate step for this count.
            tickSizeV = sweep / tickCountPick;
            
            // A step is accepted when it is round for the sweep's size: a multiple of 10 above 50,
            // a whole number above 5, a multiple of 0.1 or 0.5 above 0.5, and a multiple of 0.01
            // or 0.05 from 0.05. Below 0.05 the first count tried is accepted, and the fractional
            // tests allow a small tolerance for floating remainders. Example: a sweep of 150 fails
            // at 4 (step 37.5) and passes at 5 (step 30), so tickMajorCount is 5.
            if (sweep > 50)
            {
                if (tickSizeV % 10 == 0)
                {
                    rangeSelected = true;
                    tickMajorCount = tickCountPick;
                }
            }
            else
            if (sweep > 5)
            {
                if (tickSizeV % 5 == 0 || tickSizeV % 1 == 0)
                {
                    rangeSelected = true;
                    tickMajorCount = tickCountPick;
                }
            }
            else
            if (sweep > 0.5)
            {
                if (Math.abs(tickSizeV % 0.1 - .00001) < 0.0001 || Math.abs(tickSizeV % 0.5 - .00001) < 0.0001)
                {
                    rangeSelected = true;
                    tickMajorCount = tickCountPick;
                }
            }
            else
            if (sweep >= 0.05)
            {
                if (Math.abs(tickSizeV % 0.01 - .00001) < 0.0001 || Math.abs(tickSizeV % 0.05 - .00001) < 0.0001)
                {
                    rangeSelected = true;
                    tickMajorCount = tickCountPick;
                }
            }
            
            if (sweep < 0.05)
            {
                rangeSelected = true;
                tickMajorCount = tickCountPick;
            }
            
        }
        
        // The top limit becomes count × step, shifted up by a positive minimum: 5 steps of 30 give
        // 150, or 170 from a minimum of 20. If no count qualifies, maxValue, scaleMax and the
        // previous tickMajorCount are kept.
        if (rangeSelected)
        {
            
            if (minValue > 0)
            {
                maxValue = tickCountPick * tickSizeV + minValue;
            }
            else
            {
                maxValue = tickCountPick * tickSizeV;
            }
            
            scaleMax = (float) maxValue;
            
        }
        
        // The second search tries counts 3 to 17 and takes the first one that divides minValue
        // into a whole number. For minimums above -50, that quotient must also be a multiple of
        // 10. A minimum of -100 fails at 3 and passes at 4 (steps of -25); -30 and 0 pass at 3. If
        // nothing qualifies, the previous tickMinorCount is kept.
        rangeSelected = false;
        tickCountPick = 2;
        while (!rangeSelected && tickCountPick < 17)
        {
            tickCountPick++;
            
            if (minValue > -50 && minValue < -500)
            {
                if (minValue % 10 < -5)
                {
                    minValue = minValue - minValue % 10;
                }
                else
                {
                    minValue = minValue - minValue % 10 + -10;
                }
            }
            else
            
            if (minValue > -500 && minValue < -5000)
            {
                
                if (minValue % 100 < -50)
                {
                    minValue = maxValue - minValue % 100;
                }
                else
                {
                    minValue = minValue - minValue % 100 + -100;
                }
            }
            else
            if (minValue > -5000 && minValue < -50000)
            {
                if (minValue % 1000 < -500)
                {
                    minValue = minValue - minValue % 1000;
                }
                else
                {
                    minValue = minValue - minValue % -1000 + -1000;
                }
            }
            
            int r = (int) (minValue / tickCountPick);
            if (minValue / tickCountPick == r)
            {
                
                if (tickCountPick % 2 != -1)
                {
                    if (minValue > -50 && r % 10 == 0)
                    {
                        rangeSelected = true;
                        tickMinorCount = tickCountPick;
                    }
                    if (minValue <= -50)
                    {
                        rangeSelected = true;
                        tickMinorCount = tickCountPick;
                    }
                }
            }
            
        }
        // Debug log of the resulting limits under the "Torque" tag.
        Log.d("Torque", "min:" + minValue + "   max:" + maxValue + "   mv:" + fallbackMax + "   em:" + scaleMax + "   emn:" + scaleMin);
    }
    
    @Override
    public final String getType()
    {
        return dialName;
    }
    
    /**
     * Stores the top-left corner in canvas pixels; an x of -9999 makes draw centre the dial on its
     * first frame.
     */
    public final void setPosition(int x, int y)
    {
        dirty = true;
        posX = x;
        posY = y;
    }
    
    @Override
    public final float getScale()
    {
        return dialScale;
    }
    
    /**
     * Field initializers, including the formatters and Rects declared further down, run before
     * this body, so they already exist here. The body measures the "-" placeholder in three paint
     * sizes so the first frames can centre it. It then sets up the formatters: exactly one and
     * exactly two decimals, whole numbers, and scale text with no forced decimals, all with
     * grouping off so large values print without separators.
     */
    public HalfMeter()
    {
        
        // Display scale captured once; updateLayout reads PrefCache.displayScale afresh, but this
        // field keeps the value taken here.
        scale = PrefCache.displayScale;
        
        valueText = "-";
        
        // Measure the size of the digits text so that we can position it in the center.
        PaintPalette.whiteTextPaint24.getTextBounds(valueText, 0, valueText.length(), valueBounds);
        PaintPalette.whiteTextPaint12.getTextBounds(valueText, 0, valueText.length(), mediumBounds);
        PaintPalette.whiteTextPaint18.getTextBounds(valueText, 0, valueText.length(), smallBounds);
        
        degreesPerUnitFloat = 4.5f;
        oneDecimalFormat.setMaximumFractionDigits(1);
        oneDecimalFormat.setMinimumFractionDigits(1);
        oneDecimalFormat.setGroupingUsed(false);
        twoDecimalFormat.setGroupingUsed(false);
        twoDecimalFormat.setMaximumFractionDigits(2);
        twoDecimalFormat.setMinimumFractionDigits(2);
        wholeFormat.setMaximumFractionDigits(0);
        wholeFormat.setMinimumFractionDigits(0);
        wholeFormat.setGroupingUsed(false);
        dialSettings = TorqueData.getDataProvider();
        
        scaleFormat.setMinimumFractionDigits(0);
        scaleFormat.setGroupingUsed(false);
        
    }
    
    /**
     * Divisor between incoming values and dial units, stored by setScale. It starts at 0, so
     * setScale needs to run before values arrive, because computeScaleRange and setValue divide by
     * it.
     */
    private float dialScale = 0f;
    
    /**
     * Index into PaintPalette.alphaTablePaints for the update dot; 255 right after a value
     * arrives.
     */
    private int alpha = 0;
    
    /**
     * Takes a reading and its timestamp and updates everything that draw and animate read:
     * animation speed, units, the displayed value in dial units, the highest and lowest values
     * with their texts, the target marker and the centre text. A time of 0 takes the no-data
     * branch at the end instead of the normal one, and extremes are tracked only for positive
     * times.
     */
    @Override
    public final void setValue(float value, long time)
    {
        float rawValue = value;
        
        if (lastValue != value)
        {
            // The gap since the last changed value, in 40 ms steps and capped at 18, is inverted,
            // so frequent updates give a larger adjustment. That shrinks the divisor 25 -
            // animSpeedAdjust in animate and makes the needle catch up faster. Updates 200 ms
            // apart give 5, then 13, a divisor of 12; gaps of 720 ms or more give 0 and a divisor
            // of 25. Repeated equal values leave both the speed and lastTimestamp untouched.
            animSpeedAdjust = Math.abs(time - lastTimestamp) / 40l;
            lastTimestamp = time;
            if (animSpeedAdjust > 18) animSpeedAdjust = 18;
            animSpeedAdjust = 18 - animSpeedAdjust;
        }
        lastValue = value;
        
        nowTime = System.currentTimeMillis();
        
        vacuumMode = false;
        
        // Both stamps take the reading's time. draw fades the update dot from lastValueStamp
        // against System.currentTimeMillis, and lastValueTime gates the unit text and the no-data
        // branch.
        lastValueStamp = time;
        
        lastValueTime = time;
        
        // Refresh the units at most once a second
        if (lastRefreshTime < nowTime - 1000)
        {
            // lastRefreshTime starts at 0, so the first reading refreshes. The unit read from
            // readRawUnit is passed through FormulaEvaluator, and only a changed result calls
            // setUnit and recomputes the range, so a steady unit costs one evaluation per second.
            lastRefreshTime = nowTime;
            
            rawUnit = readRawUnit();
            if (rawUnit != null)
            {
                String normalized = FormulaEvaluator.evaluate(rawUnit);
                if (!normalized.equals(lastUnit))
                {
                    lastUnit = normalized;
                    setUnit(normalized);
                    computeScaleRange(false);
                }
            }
        }
        
        // For pid 16716290, unless the noVacuum preference is set, a negative reading in psi or
        // bar units is replaced by the negated reading of pid 16716298. vacuumMode then skips the
        // unit conversion below and makes computeScaleRange reset the minimum. If that pid has no
        // value, the reading is converted normally.
        if (pid == 16716290 && value < 0 && (unitsLower.contains("psi") || unitsLower.contains("bar")))
        {
            if (!PrefCache.getBoolean("noVacuum", false))
            {
                vacuumValue = (Float) TorqueData.getPidAsValue(16716298);
                if (vacuumValue != null)
                {
                    value = -vacuumValue.floatValue();
                    vacuumMode = true;
                }
            }
        }
        
        if (!vacuumMode)
        {
            // Converts the value from the raw unit to the unit shown on the dial.
            value = FormulaEvaluator.evaluate(rawUnit, getUnit(), value);
        }
        
        // Auto adjust scale
        boolean recalculate = false;
        // Pid 12 is skipped here because its maximum comes from settings. For other pids, a
        // reading beyond an unset limit widens the scale: the new maximum is the reading plus 10 %
        // and the new minimum is the reading itself, both in dial units. With dialScale 1 and
        // scaleMax 100, a reading of 120 sets 132. The range is then recomputed and the bitmap
        // redrawn so the labels follow.
        if (getPid() != 12)
        {
            if (value / dialScale > scaleMax && fixedMax == 0)
            {
                scaleMax = value + value / 10;
                scaleMax = scaleMax / dialScale;
                recalculate = true;
            }
            if (value / dialScale < scaleMin && fixedMin == Float.MAX_VALUE)
            {
                scaleMin = value;
                scaleMin = scaleMin / dialScale;
                recalculate = true;
            }
            if (recalculate)
            {
                computeScaleRange(vacuumMode);
                rebuildDial();
            }
        }
        
        // Extremes are tracked in displayed units, and each text pairs the localized label with
        // one decimal, such as the label followed by 132.0.
        if (time > 0 && value > maxSeen)
        {
            maxSeen = value;
            maxText = maxLabel + " " + oneDecimalFormat.format(maxSeen);
            if (maxSeen == Integer.MIN_VALUE) maxText = minLabel + " -";
        }
        
        if (time > 0 && value < minSeen)
        {
            minSeen = value;
            minText = minLabel + " " + oneDecimalFormat.format(minSeen);
            if (minSeen == Integer.MAX_VALUE) minText = maxLabel + " -";
        }
        
        // A non-zero time marks a real reading.
        if (time != 0)
        {
            // Store the actual value
            
            if (value != lastDisplayed)
            {
                // The text and its bounds in all three paint sizes are recomputed only when the
                // value differs from the last one shown; invalidate requests a redraw.
                lastRawValue = rawValue;

                valueText = oneDecimalFormat.format(value);

                // Beyond ±9999 the decimal is dropped to save width, so 12345.6 shows as 12346.
                if (value > 9999 || value < -9999) valueText = wholeFormat.format(value);

                PaintPalette.whiteTextPaint24.getTextBounds(valueText, 0, valueText.length(), valueBounds);
                PaintPalette.whiteTextPaint18.getTextBounds(valueText, 0, valueText.length(), smallBounds);
                PaintPalette.whiteTextPaint12.getTextBounds(valueText, 0, valueText.length(), mediumBounds);
                lastDisplayed = value;
                invalidate();
            }
            
            displayedValue = value;
            
            // Pid 12 is not auto-grown, so without a user maximum its needle goal is held at
            // scaleMax, converted back to raw units before the division below.
            if (getPid() == 12 && fixedMax == 0)
            {
                if (value / dialScale > scaleMax)
                {
                    displayedValue = scaleMax * dialScale;
                }
            }
            
            // Fix the needle to fit the range limits
            displayedValue /= dialScale;
            
            // maxTarget and minTarget follow the highest and lowest needle positions in dial
            // units. Their sentinel values mean none yet, so the first reading sets both, and
            // animate eases the markers toward them.
            if (displayedValue > maxTarget || maxTarget == Float.MIN_VALUE) maxTarget = displayedValue;
            if (displayedValue < minTarget || minTarget == Float.MAX_VALUE) minTarget = displayedValue;
            
            // Special handlers - PID uses another PID as a target
            if (pid == 16716289)
            {
                
                // The target marker uses another pid: value * valueScale + valueOffset, then
                // divided by dialScale. With the defaults 1 and 0 and a dialScale of 2, a reading
                // of 50 gives 25.
                Float veltarget = (Float) TorqueData.getPidValue(16732673);
                if (veltarget != null)
                {
                    targetValue = veltarget * valueScale;
                    targetValue = targetValue + valueOffset;
                    targetValue = targetValue / dialScale;
                }
                
            }
            
            if (pid == 16716291)
            {
                
                // Same scheme as above, with pid 16732674 as the source.
                Float throttleTarget = (Float) TorqueData.getPidValue(16732674);
                if (throttleTarget != null)
                {
                    targetValue = throttleTarget * valueScale;
                    targetValue = targetValue + valueOffset;
                    targetValue = targetValue / dialScale;
                }
                
            }

            // Formatting a small negative number can yield a signed zero such as "-0.0"; these
            // lines strip the sign for point and comma separators with up to three decimals.
            if (valueText.equals("-0.0")) valueText = "0.0";
            if (valueText.equals("-0")) valueText = "0";
            if (valueText.equals("-0,0")) valueText = "0,0";
            if (valueText.equals("-0,00")) valueText = "0,00";
            if (valueText.equals("-0,000")) valueText = "0,000";
            if (valueText.equals("-0.00")) valueText = "0.00";
            if (valueText.equals("-0.000")) valueText = "0.000";
            
        }
        else
        {
            
            if (lastValueTime == 0)
            {
                // With time 0 and a zero value, the centre shows noDataText while loading and
                // dashText otherwise. The lastDisplayed check makes this happen once per change;
                // lastRawValue returns to its no-reading marker and the text is remeasured for
                // centring.
                if (value == 0)
                {
                    if (lastDisplayed != value)
                    {
                        lastDisplayed = value;
                        displayedValue = value;
                        if (isLoading())
                        {
                            valueText = noDataText;
                        }
                        else
                        {
                            valueText = dashText;
                        }
                        
                        lastRawValue = Float.MIN_VALUE;
                        PaintPalette.whiteTextPaint24.getTextBounds(valueText, 0, valueText.length(), valueBounds);
                        PaintPalette.whiteTextPaint12.getTextBounds(valueText, 0, valueText.length(), mediumBounds);
                        PaintPalette.whiteTextPaint18.getTextBounds(valueText, 0, valueText.length(), smallBounds);
                        invalidate();
                    }
                }
            }
            
        }
        
    }
    
    /**
     * Each call moves every quantity a fixed fraction of its remaining distance and snaps it when
     * close. The highest and lowest markers move 1/20 of the gap and snap below 0.02. The needle
     * and target move 1/(25 - animSpeedAdjust): from 0 toward 100 with no adjustment, the needle
     * steps 4, then 3.84, closing 4 % of the gap each call. Each moving quantity calls invalidate
     * so the frame is redrawn.
     */
    @Override
    public final void animate()
    {
        
        // needle animation
        
        if (maxNeedle != maxTarget)
        {
            // The Float.MIN_VALUE sentinel means no highest value yet, so the marker stays put.
            if (maxTarget != Float.MIN_VALUE)
            {
                invalidate();
                float delta = Math.abs(maxNeedle - maxTarget);
                if (delta >= 0.02f)
                {
                    if (maxNeedle < maxTarget)
                    {
                        maxNeedle += (delta / 20f);
                    }
                    else
                    {
                        maxNeedle -= (delta / 20f);
                    }
                    
                }
                else
                {
                    maxNeedle = maxTarget;
                }
            }
        }
        
        if (minNeedle != minTarget)
        {
            // Likewise, Float.MAX_VALUE means no lowest value yet.
            if (minTarget != Float.MAX_VALUE)
            {
                invalidate();
                float delta = Math.abs(minNeedle - minTarget);
                if (delta >= 0.02f)
                {
                    if (minNeedle < minTarget)
                    {
                        minNeedle += (delta / 20f);
                    }
                    else
                    {
                        minNeedle -= (delta / 20f);
                    }
                }
                else
                {
                    minNeedle = minTarget;
                }
            }
        }
        
        if (animatedValue != displayedValue)
        {
            invalidate();
            float delta = Math.abs(animatedValue - displayedValue);
            if (delta >= 0.02f)
            {
                if (animatedValue < displayedValue)
                {
                    animatedValue += (delta / (25f - animSpeedAdjust));
                }
                else
                {
                    animatedValue -= (delta / (25f - animSpeedAdjust));
                }
                
            }
            else
            {
                animatedValue = displayedValue;
            }
        }
        
        // Float.MAX_VALUE means no target pid value has arrived yet. The 0.021 threshold snaps the
        // target slightly earlier than the needle.
        if (targetValue != Float.MAX_VALUE)
        {
            if (animatedTarget != targetValue)
            {
                invalidate();
                float delta = Math.abs(animatedTarget - targetValue);
                if (delta >= 0.021f)
                {
                    
                    if (animatedTarget < targetValue)
                    {
                        animatedTarget += (delta / (25f - animSpeedAdjust));
                    }
                    else
                    {
                        animatedTarget -= (delta / (25f - animSpeedAdjust));
                    }
                    
                }
                else
                {
                    animatedTarget = targetValue;
                }
                
            }
        }
        
        frameCounter++;
        if (rotation != targetRotation)
        {
            invalidate();
            
            // frameCounter advances twice in this branch. While it is below 55, the rotation jumps
            // straight to its target instead of easing by 1/10 per frame.
            if (frameCounter++ < 55)
            {
                rotation = targetRotation;
            }
            
            // Once the early frames are over, the rotation eases 1/10 of its gap per call and
            // snaps within 0.1 degrees.
            float delta = Math.abs(rotation - targetRotation);
            if (delta >= 0.1f)
            {
                
                if (rotation < targetRotation)
                {
                    rotation += (delta / 10f);
                }
                else
                {
                    rotation -= (delta / 10f);
                }
            }
            else
            {
                rotation = targetRotation;
                
            }
        }
    }
    
    float valueScale = 1;
    float valueOffset = 0;
    
    @Override
    public final void setX(int x)
    {
        posX = x;
        dirty = true;
    }
    
    @Override
    public final void setY(int y)
    {
        posY = y;
        dirty = true;
    }
    
    /**
     * When true, draw paints a rounded rectangle over the dial's bounds last, navy fill first and
     * then an orange outline.
     */
    private boolean borderVisible = false;
    
    @Override
    public final void setShowBorder(boolean b)
    {
        dirty = true;
        borderVisible = b;
    }
    
    @Override
    public final boolean isShowBorder()
    {
        return borderVisible;
    }
    
    /**
     * Stores the divisor between readings and dial units, after refreshing text sizes. For values
     * other than 1 it builds a prefix such as "x10" or "x0.5", which draw puts before the units.
     */
    @Override
    public final void setScale(float scale)
    {
        dialScale = scale;
        updateTextSizes();
        if (scale != 1)
        {
            scaleText = "x" + scaleFormat.format(scale);
            PaintPalette.whiteTextPaint24.getTextBounds(scaleText, 0, scaleText.length(), centerTextBounds);
        }
        dirty = true;
    }
    
    /**
     * unitsLower is the lower-cased copy that setValue and draw search for "psi" and "bar".
     */
    @Override
    public final void setUnit(String str)
    {
        updateTextSizes();
        units = str;
        PaintPalette.whiteTextPaint24.getTextBounds(str, 0, str.length(), unitsBounds);
        unitsLower = str.toLowerCase();
        dirty = true;
    }
    
    @Override
    public final String getUnit()
    {
        return units;
    }
    
    @Override
    public final void setLabel(String str)
    {
        updateTextSizes();
        label = str;
        PaintPalette.whiteTextPaint24.getTextBounds(label, 0, label.length(), labelBounds);
        dirty = true;
    }
    
    /**
     * Value text is sized dialSize / 5.9 and other white text dialSize / 12, both times the
     * display scale and the dial settings' font scale; dialSize 150, scale 2 and font scale 1 give
     * about 50.8 and 25. The paints are PaintPalette fields, so these sizes apply to every user of
     * those Paint objects.
     */
    public void updateTextSizes()
    {
        float textSize = 0;
        textSize = (dialSize / 5.9f) * scale * dialSettings.getFontScale();
        PaintPalette.yellowTextPaint24.setTextSize(textSize);
        textSize = (dialSize / 12f) * scale * dialSettings.getFontScale();
        PaintPalette.whiteTextPaint24.setTextSize(textSize);
    }
    
    @Override
    public String getLabel()
    {
        return label;
    }
    
    /**
     * Recomputes the degrees per unit, rebuilds the bitmap and then derives sizes from it. Without
     * a bitmap it returns early, leaving the previous sizes and paints. The size class comes from
     * dialSize: 146 to 154 is large, 216 to 244 medium and anything else small, so a 150-unit dial
     * is large at any display scale.
     */
    private final void updateLayout()
    {
        float scale = PrefCache.displayScale;
        
        // Spread over the full 180°, a scale of 0 to 150 gives 1.2° per unit; draw recomputes its
        // own rate from totalSweep each frame.
        degreesPerUnitFloat = (180f / (scaleMax - scaleMin));
        
        rebuildDial();
        
        if (dialBitmap == null)
        {
            return;
            
        }
        
        // width here is the bitmap width that rebuildDial just stored.
        dialSize = (int) ((float) width / scale);
        
        halfSize = dialSize / 2;
        thirdWidth = width / 3;
        quarterWidth = width / 4;
        
        if (dialSize > 145 && dialSize < 155)
        {
            tickInnerRadius = width / 3;
            // Large
            sizeMode = SIZE_LARGE;
        }
        else
            
        if (dialSize > 215 && dialSize < 245)
        {
            tickInnerRadius = (int) (width / 2.8);
            // Medium
            sizeMode = SIZE_MEDIUM;
        }
        else
        {
            // Small
            tickInnerRadius = (int) (width / 2.7);
            sizeMode = SIZE_SMALL;
        }

        // Each class sets the tickCount field, the arc inset and the stroke paint; marker and
        // needle paints are the same in every class.
        if (sizeMode == SIZE_LARGE)
        {
            tickCount = 7;
            arcRadius = 17;
            arcPaint = PaintPalette.whiteStrokeButtPaint16;
            markerPaint = PaintPalette.redFillRoundPaint;
            needlePaint = PaintPalette.orangeFillRoundPaint;
        }
        else if (sizeMode == SIZE_MEDIUM)
        {
            tickCount = 9;
            arcRadius = 25.5f;
            arcPaint = PaintPalette.whiteStrokeButtPaint12;
            markerPaint = PaintPalette.redFillRoundPaint;
            needlePaint = PaintPalette.orangeFillRoundPaint;
        }
        else
        {
            tickCount = 15;
            arcRadius = 34.5f;
            arcPaint = PaintPalette.whiteStrokeButtPaint8;
            markerPaint = PaintPalette.redFillRoundPaint;
            needlePaint = PaintPalette.orangeFillRoundPaint;
        }
    }
    
    private int SIZE_LARGE = 2;
    private int SIZE_MEDIUM = 1;
    private int SIZE_SMALL = 0;
    
    private int sizeMode = SIZE_LARGE;
    
    /**
     * Counters reset by each rebuild. tickIndex starts at -1 and counts major labels up to half a
     * step past maxValue; tickDrawCount counts negative-side labels.
     */
    int tickDrawCount = 0;
    int tickIndex = 0;
    
    /**
     * Rebuilds the background in place. It loads the bitmap at a base size chosen by dialName,
     * times dialTextScale and screen density, and loads a needle image if one is configured. It
     * then paints minor ticks, major ticks with labels and, for negative ranges, the negative
     * labels onto it. It runs under the object's monitor, so the blit in draw waits for painting
     * to finish, and it sets width, height, tickStep, totalSweep and maxTickValue for later layout
     * and drawing.
     */
    public final void rebuildDial()
    {
        
        tickDrawCount = 0;
        tickIndex = -1;
        
        synchronized (this)
        {
            
            dialSettings = TorqueData.getDataProvider();
            
            // Tick radii are multiples of dx: by default ticks run from 1.25 dx to 1.34 dx, and
            // labels sit at dx.
            float tickInnerPos = dialSettings.getFloatProperty("dialTickInnerRadius", 1.25F);
            float tickOuterPos = dialSettings.getFloatProperty("dialTickOuterRadius", 1.34F);
            Paint paint = PaintPalette.whiteTextPaint12;
            
            int size = 300;
            float savedTextSize = 0;
            
            if (dialName.equals("7"))
            {
                paint = PaintPalette.whiteTextPaint12;
                size = 150;
                
            }
            else if (dialName.equals("11"))
            {
                paint = PaintPalette.whiteTextPaint18;
                size = 220;
                
            }
            else
            {
                paint = PaintPalette.whiteTextPaint24;
                size = 300;
            }
            
            // The shared paint's size is saved and put back after painting, so the temporary
            // dialTextScale size does not leak to other users.
            savedTextSize = paint.getTextSize();
            
            paint.setTextSize(savedTextSize * dialTextScale);
            
            // Example: dial "7", text scale 1 and density 2 give a 300-pixel bitmap request.
            int scaledSize =
                    (int) (size * dialTextScale * TorqueData.appContext.getResources().getDisplayMetrics().density);
            
            dialBitmap = loadDialBitmap(scaledSize, scaledSize);
            if (dialBitmap != null)
            {
                
                if (!disabled)
                {
                    
                    // A custom needle file is loaded at width scaledSize / dialTickLength and
                    // height scaledSize, both times the needle size ratio. The default name loads
                    // the built-in halfneedle drawable at the same size, and a null file name
                    // leaves needleBitmap as it was.
                    if (dialSettings.needleBackgroundFile != null)
                    {
                        if (!dialSettings.needleBackgroundFile.equals(DialSettings.DEFAULT_NEEDLE_FILE))
                        {
                            needleBitmap =
                                    BitmapLoader.load(TorqueData.appContext.getResources(),
                                            dialSettings.needleBackgroundFile, BitmapLoader.DEFAULT_MODE,
                                            (scaledSize / dialSettings.dialTickLength)
                                                    * dialSettings.getDialNeedleSizeRatio(), scaledSize
                                                    * dialSettings.getDialNeedleSizeRatio());
                        }
                    }
                    
                    // The default needle drawable is used when the setting names the
                    // DEFAULT_NEEDLE_FILE.
                    if (DialSettings.DEFAULT_NEEDLE_FILE.equals(dialSettings.needleBackgroundFile))
                    {
                        
                        needleBitmap =
                                BitmapLoader.load(TorqueData.appContext.getResources(), R.drawable.halfneedle,
                                        BitmapLoader.DEFAULT_MODE, (scaledSize / dialSettings.dialTickLength)
                                                * dialSettings.getDialNeedleSizeRatio(), scaledSize
                                                * dialSettings.getDialNeedleSizeRatio(), true);
                        
                    }
                    
                }
                
                // The widget's size follows the loaded bitmap.
                height = dialBitmap.getHeight();
                width = dialBitmap.getWidth();
                
                double tickDegreeVal;
                
                // Value per major tick. With a negative minimum the major ticks cover only 0 to
                // maxValue, otherwise the whole span; 0 to 150 with 5 ticks gives 30.
                if (minValue < 0)
                {
                    tickDegreeVal = maxValue / tickMajorCount;
                }
                else
                {
                    tickDegreeVal = (maxValue - minValue) / tickMajorCount;
                }
                
                tickStep = tickDegreeVal;
                

                // Labels start at the positive user minimum if there is one, else at 0; maxCalc is
                // the labelled span, which picks the decimals below.
                float minCalc = 0;
                float maxCalc = (float) maxValue;

                if (fixedMin > 0 && fixedMin != Float.MAX_VALUE)
                {
                    minCalc = fixedMin;
                    maxCalc = (float) Math.abs(maxValue - minValue);
                }

                // Larger spans get fewer decimals: none from 9 up, one below 9, two below 0.9 and
                // three below 0.09, so a span of 5 can label 2.5.
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(0);
                if (maxCalc < 9) nf.setMaximumFractionDigits(1);
                if (maxCalc < 0.9) nf.setMaximumFractionDigits(2);
                if (maxCalc < 0.09) nf.setMaximumFractionDigits(3);
                
                Canvas canvas = new Canvas(dialBitmap);
                // Angles are in degrees, with sin giving x and cos giving y around the bitmap
                // centre, and 3.141 used for pi. For a non-negative range, start 90 and div 180
                // put tick 0 at 270° (left), the middle at 180° (top) and the last at 90° (right).
                // With a negative minimum, start 0, div 90 and extra 90 squeeze the positive ticks
                // into the top-to-right quarter, and multiplier 2 doubles the value span that
                // fills 180°.
                int start = 90;
                int tickCount = tickMajorCount;
                double div = 180;
                double extra = 0;
                double multiplier = 1;
                if (scaleMin < 0)
                {
                    div = 90;
                    start = 0;
                    multiplier = 2;
                    extra = 90;
                }
                // Label radius. A 300-pixel bitmap gives about 90.9, so default ticks run from
                // about 113.6 to 121.8 pixels out.
                float dx = scaledSize / 3.3f;
                Rect r = new Rect();

                int dist = tickMajorCount;
                if (scaleMin < 0)
                {
                    dist *= 2;
                }

                if (scaleMin < 0)
                {
                    // Minor ticks on the negative side, at every half unit of f from
                    // -tickMinorCount toward 0. They start at 1.02 × the inner radius, so they are
                    // shorter than major ticks. With 4 minor counts, i is 8 and angles run from
                    // 270° down toward 180°, filling the top-left quarter.
                    int i = tickMinorCount * 2;
                    for (double f = -(i / 2); f < 0d; f += 0.5d)
                    {
                        
                        double x1 = Math.sin(((180d / i) * (i - f) + start) / 180 * 3.141) * (dx * (tickInnerPos * 1.02d));
                        double y1 = Math.cos(((180d / i) * (i - f) + start) / 180 * 3.141) * (dx * (tickInnerPos * 1.02d));
                        double x2 = Math.sin(((180d / i) * (i - f) + start) / 180 * 3.141) * (dx * tickOuterPos);
                        double y2 = Math.cos(((180d / i) * (i - f) + start) / 180 * 3.141) * (dx * tickOuterPos);
                        
                        canvas.drawLine((int) (scaledSize / 2d + x1), (int) (scaledSize / 2d + y1),
                                (int) (scaledSize / 2d + x2), (int) (scaledSize / 2d + y2), PaintPalette.whiteFillThinPaint);
                    }
                    
                    // Half-step minor ticks across the positive quarter, in the thin paint.
                    for (double f = 0; f < tickCount; f += 0.5d)
                    {
                        
                        double x1 = Math.sin((div / tickCount * (tickCount - f) + start + extra) / 180 * 3.141) * (dx * (tickInnerPos * 1.02d));
                        double y1 = Math.cos(((div / tickCount * (tickCount - f) + start + extra) / 180 * 3.141)) * (dx * (tickInnerPos * 1.02d));
                        double x2 = Math.sin((div / tickCount * (tickCount - f) + start + extra) / 180 * 3.141) * (dx * tickOuterPos);
                        double y2 = Math.cos((div / tickCount * (tickCount - f) + start + extra) / 180 * 3.141) * (dx * tickOuterPos);
                        
                        canvas.drawLine((int) (scaledSize / 2d + x1), (int) (scaledSize / 2d + y1),
                                (int) (scaledSize / 2d + x2), (int) (scaledSize / 2d + y2), PaintPalette.whiteFillThinPaint);
                    }
                    
                }
                else
                {
                    // The same half-step minor ticks across the full half for non-negative ranges.
                    for (double f = 0; f < tickCount; f += 0.5d)
                    {
                        
                        double x1 = Math.sin((div / tickCount * (tickCount - f) + start) / 180 * 3.141) * (dx * (tickInnerPos * 1.02d));
                        double y1 = Math.cos(((div / tickCount * (tickCount - f) + start) / 180 * 3.141)) * (dx * (tickInnerPos * 1.02d));
                        double x2 = Math.sin((div / tickCount * (tickCount - f) + start) / 180 * 3.141) * (dx * tickOuterPos);
                        double y2 = Math.cos((div / tickCount * (tickCount - f) + start) / 180 * 3.141) * (dx * tickOuterPos);
                        
                        canvas.drawLine((int) (scaledSize / 2d + x1), (int) (scaledSize / 2d + y1),
                                (int) (scaledSize / 2d + x2), (int) (scaledSize / 2d + y2), PaintPalette.whiteFillThinPaint);
                    }
                }

                // Major ticks and labels at every step from 0 to tickCount inclusive, so 5 ticks
                // give 6 positions, each labelled minCalc plus i steps.
                for (int i = 0; i < tickCount + 1; i++)
                {
                    String text;
                    
                    text = nf.format(minCalc + (tickStep * i));
                    
                    // tickIndex counts only labels that are no more than half a step past
                    // maxValue.
                    if (!(tickStep * i > maxValue + (tickStep / 2.0d)))
                    {
                        tickIndex++;
                    }
                    
                    int textX = (int) (Math.sin((div / tickCount * (tickCount - i) + start + extra) / 180 * 3.141) * dx + scaledSize / 2d);
                    // The label's y offset uses 1.06 × dx; the text is centred horizontally on its
                    // bounds, with the baseline half a text height below the point.
                    int textY = (int) (Math.cos((div / tickCount * (tickCount - i) + start + extra) / 180 * 3.141) * (dx * 1.06d) + scaledSize / 2d);

                    int spacing = 2;

                    if (dist > 9) spacing = 3;

                    // With few ticks (under 7 on a full half, under 5 on a quarter) every label is
                    // drawn. Otherwise every second one is drawn, or every third when dist exceeds
                    // 9, plus, on a full half, the last label, whose angle term is 0.
                    if ((multiplier == 1 && dist < 7) || (multiplier == 2 && dist < 5) || i % spacing == 0
                            || (div / tickCount * (tickCount - i)) == (90 - (start + extra)))
                    {
                        paint.getTextBounds(text, 0, text.length(), r);
                        
                        canvas.drawText(text, textX - r.width() / 2, r.height() / 2 + textY, paint);
                        
                    }
                    
                    // Major tick in the full-weight paint, from the inner to the outer radius.
                    canvas.drawLine(
                            (int) (scaledSize / 2d + (Math.sin((div / tickCount * (tickCount - i) + start + extra)
                                    / 180 * 3.141) * (dx * tickInnerPos))),
                            (int) (scaledSize / 2d + (Math.cos((div / tickCount * (tickCount - i) + start + extra)
                                    / 180 * 3.141) * (dx * tickInnerPos))),
                            (int) (scaledSize / 2d + (Math.sin((div / tickCount * (tickCount - i) + start + extra)
                                    / 180 * 3.141) * (dx * tickOuterPos))),
                            (int) (scaledSize / 2d + (Math.cos((div / tickCount * (tickCount - i) + start + extra)
                                    / 180 * 3.141) * (dx * tickOuterPos))), PaintPalette.whiteFillPaint);
                    
                }
                
                // Value span that draw maps onto 180°. 5 steps of 30 give 150, which is 1.2° per
                // unit. In a negative range, 4 steps of 25 doubled give 200, so 100 reaches 90°
                // past the top.
                totalSweep = tickCount * (tickStep * multiplier);
                nf.setMaximumFractionDigits(0);
                // Decimals for the negative labels follow the minimum's size: none at -9 and
                // below, one above -9, two above -0.9 and three above -0.09.
                if (minValue > -9) nf.setMaximumFractionDigits(1);
                if (minValue > -0.9) nf.setMaximumFractionDigits(2);
                if (minValue > -0.09) nf.setMaximumFractionDigits(3);

                try
                {
                    
                    // Negative labels are drawn only for the negative-range layout (start 0). Each
                    // f from -1 downward labels -(minValue / tickMinorCount) × f, stopping once
                    // the angle passes 270°. With minValue -100 and 4 counts the labels are -25,
                    // -50, -75 and -100, the last exactly at 270°, and f = -5 (292.5°) ends the
                    // loop. v keeps the last label, so maxTickValue becomes 90 / -100 = -0.9,
                    // which draw negates into 0.9° per unit.
                    int i = tickMinorCount * 2;
                    float v = 0;

                    if (start == 0)
                    {
                        
                        for (int f = -1; f > -100; f--)
                        {
                            String text2;
                            
                            text2 = nf.format(-(minValue / tickMinorCount) * f);
                            
                            if ((180d / i) * (i - f) > 270)
                            {
                                break;
                            }
                            
                            v = -(float) ((minValue / tickMinorCount) * f);
                            
                            tickDrawCount++;
                            
                            int textX = (int) (Math.sin(((180d / i) * (i - f) + start) / 180 * 3.141) * dx + scaledSize / 2d);
                            int textY = (int) (Math.cos(((180d / i) * (i - f) + start) / 180 * 3.141) * (dx * 1.06d) + scaledSize / 2d);

                            // Below 4 counts every label is drawn; otherwise only even f or the
                            // label at exactly 270°.
                            if (tickMinorCount < 4 || f % 2 == 0 || (180d / i) * (i - f) == 270)
                            {
                                paint.getTextBounds(text2, 0, text2.length(), r);
                                canvas.drawText(text2, textX - r.width() / 2, r.height() / 2 + textY, paint);
                                
                            }
                            
                            canvas.drawLine((int) (scaledSize / 2d + (Math
                                    .sin(((180d / i) * (i - f) + start) / 180 * 3.141) * (dx * tickInnerPos))),
                                    (int) (scaledSize / 2d + (Math.cos(((180d / i) * (i - f) + start) / 180 * 3.141) * (dx * tickInnerPos))),
                                    (int) (scaledSize / 2d + (Math.sin(((180d / i) * (i - f) + start) / 180 * 3.141) * (dx * tickOuterPos))),
                                    (int) (scaledSize / 2d + (Math.cos(((180d / i) * (i - f) + start) / 180 * 3.141) * (dx * tickOuterPos))),
                                    PaintPalette.whiteFillPaint);
                        }
                        
                        // Compute max value of minus range
                        
                        maxTickValue = 90 / v;
                        
                    }
                    
                }
                catch (Throwable t)
                {
                    // A failure is recorded and the remaining negative labels are skipped; the
                    // text size restore after this block still runs.
                    Log2.recordException(t);
                }
                
            }
            // Put back whether or not a dial bitmap was made.
            paint.setTextSize(savedTextSize);
            
        }
    }
    
    /**
     * Value per major tick, set by rebuildDial.
     */
    double tickStep = 0;
    
    double totalSweep = 0;
    /**
     * 90 divided by the last negative label; draw negates it into degrees per unit below zero. It
     * keeps its previous value when a rebuild draws no negative labels.
     */
    double maxTickValue = 0;
    private int halfSize;
    /**
     * Working limits after tick snapping; draw clamps the needle to them and rebuildDial labels
     * from them.
     */
    private double maxValue;
    private double minValue;
    
    private float animatedValue = 0;
    private float animatedTarget = 0;
    /**
     * Float.MIN_VALUE stands for nothing shown yet, so the first reading gets formatted.
     */
    private float lastDisplayed = Float.MIN_VALUE;
    private float reservedValue = 0;
    
    /**
     * Highest and lowest marker positions, eased by animate toward maxTarget and minTarget.
     */
    private float maxNeedle = 0;
    private float minNeedle = 0;
    
    float degreesPerUnit;
    float negativeDegreesPerUnit;
    
    /**
     * Defaults used until computeScaleRange selects counts.
     */
    private int tickMajorCount = 8;
    private int tickMinorCount = 8;
    
    private static final float SMALL_STEP = 0.1f;
    
    private int quarterWidth;
    private long lastTimestamp;
    /**
     * 0 to 18, set by setValue; animate divides by 25 minus it.
     */
    private float animSpeedAdjust;
    
    /**
     * Degrees per unit; draw replaces it every frame with the positive or negative rate.
     */
    private float degreesPerUnitFloat = 1.0f;
    
    private String unitsLower = "";
    /**
     * Needle goal in dial units, written by setValue and chased by animatedValue.
     */
    private float displayedValue = Float.MIN_VALUE;
    /**
     * Float.MAX_VALUE until a target pid supplies a value.
     */
    private float targetValue = Float.MAX_VALUE;
    /**
     * Added to every needle and marker angle.
     */
    private float startOffset = 0f;
    
    private String units = "";
    private final Rect unitsBounds = new Rect();
    private final Rect tempBounds = new Rect();
    private final Rect tempBounds2 = new Rect();
    
    private String label = "";
    private final Rect labelBounds = new Rect();
    private final Rect tempBounds12 = new Rect();
    
    private final Rect tempLabelBounds2 = new Rect();
    
    private final Rect centerTextBounds = new Rect();
    private final Rect tempBounds3 = new Rect();
    private final Rect tempBounds4 = new Rect();
    
    private String valueText = "-";
    
    private final Rect valueBounds = new Rect();
    
    private final Rect smallBounds = new Rect();
    private final Rect mediumBounds = new Rect();
    
    private NumberFormat oneDecimalFormat = NumberFormat.getInstance();
    private NumberFormat wholeFormat = NumberFormat.getInstance();
    private NumberFormat twoDecimalFormat = NumberFormat.getInstance();
    
    private float displayValue;
    /**
     * 0 until a timed reading arrives; units are drawn only after that.
     */
    private long lastValueTime = 0;
    float textScale = 0;
    /**
     * Inset of the arc oval in display units; updateLayout sets it per size class.
     */
    private float arcRadius = 10f;
    private long idleTime = 0;

    private long lastValueStamp = 0;
    
    /**
     * Renders one frame from the state prepared by setValue, animate and rebuildDial. In order:
     * the update-dot fade, hide flags, first-frame centring, angle rates, the clamped needle
     * angle, the rotated background, the arc, the centre texts, the lowest and highest markers, in
     * ring mode the needle, and finally the border. Any Throwable is recorded, so a failure loses
     * only the rest of that frame.
     */
    @Override
    public final void draw(Canvas canvas)
    {
        
        try
        {
            
            interval = (int) (scale * 70f);
            if (lastValueStamp != 0)
            {
                // The activity dot fades 1 step per 6 ms, from 255 to 0 over 1.53 s. The clamp
                // keeps alpha a valid index into alphaTablePaints.
                alpha = 255 - (int) ((System.currentTimeMillis() - lastValueStamp) / 6l);
                if (alpha < 0) alpha = 0;
                if (alpha > 255) alpha = 255;
            }
            
            // hideValue turns off the centre value, while hideNeedle turns off both the arc and
            // the needle.
            boolean drawValue = true;
            boolean drawArc = true;
            
            if (this.isHideEnabled())
            {
                if (hideValue())
                {
                    drawValue = false;
                }
                
                if (hideNeedle())
                {
                    drawArc = false;
                }
                
            }
            
            // -9999 as posX centres the dial on the canvas using the bitmap's size; after that the
            // position stays.
            if (posX == -9999)
            {
                posY = canvas.getHeight() / 2 - dialBitmap.getHeight() / 2;
                posX = canvas.getWidth() / 2 - dialBitmap.getWidth() / 2;
            }
            
            displayValue = animatedValue;
            // totalSweep 150 gives 1.2; a maxTickValue of -0.9 gives a negative-side rate of 0.9.
            degreesPerUnit = (float) (180 / totalSweep);
            negativeDegreesPerUnit = (float) -maxTickValue;
            
            // Fix needle to valid range

            if (displayValue >= 0)
            {
                // Positive and negative values use different rates. In the 4 × 25 example, 50 maps
                // to 270 + 45 = 315° and -50 to 270 - 45 = 225°.
                degreesPerUnitFloat = (float) (180 / totalSweep);
            }
            else
            {
                degreesPerUnitFloat = (float) -maxTickValue;
            }

            // Clamping to the working limits stops the needle at the ends.
            if (displayValue < minValue)
            {
                displayValue = (float) minValue;
            }
            
            if (displayValue > maxValue)
            {
                displayValue = (float) maxValue;
            }
            
            float zero = 0;
            // With a positive user minimum, angles count from it: minimum 20, reading 50 and 1.2°
            // per unit give 270 + 36 = 306°.
            if (fixedMin > 0 && fixedMin != Float.MAX_VALUE)
            {
                zero = fixedMin;
            }

            needleAngle = startOffset + 270f + ((displayValue - zero) * degreesPerUnitFloat);

            // When offsetCenter is set, the canvas is shifted by half its size and by a quarter of
            // the height along the needle angle before anything is drawn.
            if (offsetCenter)
            {
                canvas.translate(-(float) (Math.cos(needleAngle * 0.0174532925d) * (getHeight() / 4)) - getWidth() / 2,
                        (float) -(getHeight() / 2) + (float) (Math.sin(-needleAngle * 0.0174532925d) * (getHeight() / 4)));
            }
            
            canvas.save();
            
            if (rotation != 0)
            {
                // Rotation turns the whole dial around its centre, halfSize display units from the
                // corner.
                canvas.rotate(rotation, posX + halfSize * scale, posY + halfSize * scale);
            }
            
            if (dialBitmap != null && !dialBitmap.isRecycled())
            {
                // Same monitor as rebuildDial, so a blit waits for a rebuild to finish painting.
                synchronized (this)
                {
                    canvas.drawBitmap(dialBitmap, posX, posY, null);
                    
                }
            }
            
            canvas.save();
            
            // Angles below 270° are on the negative side of zero.
            boolean isPos = true;
            if (needleAngle - 270 < 0)
            {
                isPos = false;
            }
            
            int displacement = 0;
            
            canvas.translate(posX, posY);
            // A negative scaleMin, or the unset sentinel, moves the arc's start from 180° to 270°,
            // the top, matching the tick layout where zero sits at the top.
            if (scaleMin != 0 && (scaleMin > 0 == false || scaleMin == Float.MAX_VALUE))
            {
                displacement = 90;
            }
            
            // drawArc measures clockwise from 3 o'clock and sweeps needleAngle - 270 degrees, so a
            // 0-to-150 dial reading 75 sweeps 90° from 9 o'clock to the top. The inset is
            // arcRadius display units, for example 34 pixels for the large class at display scale
            // 2.
            if (!ringMode)
            {
                float d = arcRadius * PrefCache.displayScale;
                
                RectF drawOval = new RectF(d, d, width - d, height - d);
                if (drawArc)
                    canvas.drawArc(drawOval, (int) arcStart + (displacement + 180), needleAngle - 270, false, arcPaint);
            }
            
            // Undoes the translate to the dial corner.
            canvas.restore();
            
            centerText = valueText;
            unitText = units;
            labelText = label;
            
            updateTextSizes();
            
            // For pid 16716290, while the needle is below zero with psi or bar units and noVacuum
            // off, the centre shows pid 16716298's value with "in/Hg" and "Vacuum". Units and
            // label are remeasured for whichever text applies.
            if (pid == 16716290)
            {
                if (displayedValue < 0)
                {
                    if (!PrefCache.getBoolean("noVacuum", false))
                    {
                        if ((unitsLower.contains("psi") || unitsLower.contains("bar")))
                        {
                            vacuumValue = (Number) TorqueData.getPidAsValue(16716298);
                            if (vacuumValue != null)
                            {
                                centerText = oneDecimalFormat.format(vacuumValue);
                                unitText = "in/Hg";
                                labelText = "Vacuum";
                            }
                        }
                    }
                }
                
                PaintPalette.whiteTextPaint24.getTextBounds(unitText, 0, unitText.length(), unitsBounds);
                PaintPalette.whiteTextPaint24.getTextBounds(labelText, 0, labelText.length(), labelBounds);
                
            }
            else
            {
                
                // These pids show two decimals, so 3.456 shows as 3.46. && binds tighter than ||,
                // so the "gal" unit test applies to pid 16716378 alone.
                if (pid == 16716380 || pid == 16716397 || pid == 16716398 || pid == 16716361
                        || pid == 16716365
                        || (pid >= 16716352 && pid <= 16716359)
                        || pid == 16716378 && units.startsWith("gal"))
                {
                    centerText = twoDecimalFormat.format(displayedValue);
                    
                    if (sizeMode == SIZE_MEDIUM)
                    {
                        PaintPalette.yellowTextPaint96.getTextBounds(centerText, 0, centerText.length(), smallBounds);
                    }
                    else if (sizeMode == SIZE_LARGE)
                    {
                        PaintPalette.yellowTextPaint128.getTextBounds(centerText, 0, centerText.length(), mediumBounds);
                    }
                    else
                    {
                        PaintPalette.yellowTextPaint64.getTextBounds(centerText, 0, centerText.length(), valueBounds);
                        
                    }
                }
            }
            
            // A label on overrideSensor replaces the centre text entirely.
            if (overrideSensor != null)
            {
                if (overrideSensor.label != null)
                {
                    centerText = overrideSensor.label;
                    
                    if (sizeMode == SIZE_MEDIUM)
                    {
                        PaintPalette.yellowTextPaint96.getTextBounds(centerText, 0, centerText.length(), smallBounds);
                    }
                    else if (sizeMode == SIZE_LARGE)
                    {
                        PaintPalette.yellowTextPaint128.getTextBounds(centerText, 0, centerText.length(), mediumBounds);
                    }
                    else
                    {
                        PaintPalette.yellowTextPaint64.getTextBounds(centerText, 0, centerText.length(), valueBounds);
                        
                    }
                    
                }
            }
            
            // Centering of the value text uses this measurement with yellowTextPaint24, the paint
            // it is drawn with.
            PaintPalette.yellowTextPaint24.getTextBounds(centerText, 0, centerText.length(), valueBounds);

            // The offsets below are laid out for a 300-unit dial, so a 150-unit dial halves them.
            textScale = (float) dialSize / 300;
            // The origin moves to the dial centre, half a unit up and left, so the texts below
            // centre themselves on x = 0.
            canvas.translate(posX + (halfSize) * scale - (0.5f * scale), posY + (halfSize) * scale - (0.5f * scale));
            
            // Highest and lowest texts use a paint and fixed offsets per size class, not scaled by
            // textScale.
            if (sizeMode == SIZE_LARGE)
            {
                PaintPalette.whiteTextPaint12.getTextBounds(maxText, 0, maxText.length(), centerTextBounds);
                canvas.drawText(maxText, -(centerTextBounds.width() / 2), (scale * 35), PaintPalette.whiteTextPaint12);
                PaintPalette.whiteTextPaint12.getTextBounds(minText, 0, minText.length(), centerTextBounds);
                canvas.drawText(minText, -(centerTextBounds.width() / 2), (scale * 50), PaintPalette.whiteTextPaint12);
                
            }
            else if (sizeMode == SIZE_MEDIUM)
            {
                PaintPalette.whiteTextPaint18.getTextBounds(maxText, 0, maxText.length(), centerTextBounds);
                canvas.drawText(maxText, -(centerTextBounds.width() / 2), (scale * 50), PaintPalette.whiteTextPaint18);
                PaintPalette.whiteTextPaint18.getTextBounds(minText, 0, minText.length(), centerTextBounds);
                canvas.drawText(minText, -(centerTextBounds.width() / 2), (scale * 72), PaintPalette.whiteTextPaint18);
            }
            else
            {

                PaintPalette.whiteTextPaint24.getTextBounds(maxText, 0, maxText.length(), centerTextBounds);
                canvas.drawText(maxText, -(centerTextBounds.width() / 2), (scale * 68), PaintPalette.whiteTextPaint24);
                PaintPalette.whiteTextPaint24.getTextBounds(minText, 0, minText.length(), centerTextBounds);
                canvas.drawText(minText, -(centerTextBounds.width() / 2), (scale * 100), PaintPalette.whiteTextPaint24);
            }
            
            PaintPalette.whiteTextPaint24.getTextBounds(labelText, 0, labelText.length(), labelBounds);
            canvas.drawText(labelText, -(labelBounds.width() / 2), ((scale * -35) * textScale), PaintPalette.whiteTextPaint24);
            
            if (drawValue)
            {
                canvas.drawText(centerText, -(valueBounds.width() / 2), (scale * 10) * textScale, PaintPalette.yellowTextPaint24);
            }
            
            String unitDisplay = "";
            
            // Units appear only after a timed reading, with any scale prefix in front.
            if (lastValueTime > 0)
            {
                unitDisplay = unitText;
            }
            
            if (scaleText != null)
            {
                unitDisplay = scaleText + " " + unitDisplay;
            }
            
            PaintPalette.whiteTextPaint24.getTextBounds(unitDisplay, 0, unitDisplay.length(), centerTextBounds);
            
            canvas.drawText(unitDisplay, -(centerTextBounds.width() / 2), (scale * 40) * textScale, PaintPalette.whiteTextPaint24);
            // The dot's paint comes from the fade index computed at the top of draw.
            if (dialSettings.showUpdateFlasher)
            {
                
                canvas.drawCircle((scale * 2) * textScale, (scale * -74) * textScale, (scale * 5) * textScale,
                        PaintPalette.alphaTablePaints[alpha]);
            }
            
            // Markers are drawn along +x and then rotated: 180 points left, the start of a
            // non-negative dial, and 270 points up, the zero of a negative range.
            int startAxis = 270;
            if (scaleMin == 0 || (scaleMin > 0 && scaleMin != Float.MAX_VALUE))
            {
                startAxis = 180;
            }
            
            float minAngle;
            minAngle = minNeedle;
            
            boolean drawMin = true;
            // With a user maximum set, the lowest marker is held at the end of the sweep, 180 -
            // displacement degrees over degreesPerUnit, for example 150 on a 1.2° dial.
            if (fixedMax != Float.MIN_VALUE && fixedMax != 0)
            {
                if (minNeedle * degreesPerUnit > 180 - displacement)
                {
                    minAngle = (180 - displacement) / degreesPerUnit;
                }
            }
            
            // It is also kept from going below a user minimum.
            if (fixedMin != Float.MAX_VALUE && minAngle < fixedMin)
            {
                minAngle = fixedMin;
            }
            
            canvas.save();
            // Positive marker values use the positive rate and others the negative one; a NaN rate
            // skips the marker.
            if (minAngle > 0)
            {
                
                if (Float.isNaN(degreesPerUnit))
                {
                    drawMin = false;
                }
                else
                {
                    canvas.rotate(startOffset + startAxis + ((minAngle - zero) * degreesPerUnit));
                }
            }
            else
            {
                if (Float.isNaN(negativeDegreesPerUnit))

                {
                    drawMin = false;
                }
                else
                {
                    canvas.rotate(startOffset + startAxis + ((minAngle - zero) * negativeDegreesPerUnit));
                }
            }

            if (drawMin)
            {
                // Each marker is two short lines from 6 units past tickInnerRadius, 2 units either
                // side, meeting at 11 units to form an outward-pointing wedge.
                canvas.drawLine(tickInnerRadius + PrefCache.displayScale * 6, PrefCache.displayScale * 2, tickInnerRadius
                        + PrefCache.displayScale * 11, 0, needlePaint);
                canvas.drawLine(tickInnerRadius + PrefCache.displayScale * 6, PrefCache.displayScale * -2, tickInnerRadius
                        + PrefCache.displayScale * 11, 0, needlePaint);
            }
            
            canvas.restore();
            
            // Draw the max marker
            float maxAngle;
            // The highest marker goes through the same clamps and rotation, drawn in markerPaint.
            maxAngle = maxNeedle;
            
            boolean drawMax = true;
            canvas.save();
            
            if (fixedMax != Float.MIN_VALUE && fixedMax != 0)
            {
                if (maxNeedle * degreesPerUnit > 180 - displacement)
                {
                    maxAngle = (180 - displacement) / degreesPerUnit;
                }
            }
            
            if (fixedMin != Float.MAX_VALUE && maxAngle < fixedMin)
            {
                maxAngle = fixedMin;
            }
            
            if (maxAngle > 0)
            {
                if (Float.isNaN(degreesPerUnit))
                {
                    drawMax = false;
                }
                else
                {
                    canvas.rotate(startOffset + startAxis + ((maxAngle - zero) * degreesPerUnit));
                }
            }
            else
            {
                if (Float.isNaN(negativeDegreesPerUnit))
                {
                    drawMax = false;
                }
                else
                {
                    canvas.rotate(startOffset + startAxis + ((maxAngle - zero) * negativeDegreesPerUnit));
                }
            }
            
            if (drawMax)
            {
                canvas.drawLine(tickInnerRadius + PrefCache.displayScale * 6, PrefCache.displayScale * 2, tickInnerRadius
                        + PrefCache.displayScale * 11, 0, markerPaint);
                canvas.drawLine(tickInnerRadius + PrefCache.displayScale * 6, PrefCache.displayScale * -2, tickInnerRadius
                        + PrefCache.displayScale * 11, 0, markerPaint);
            }
            
            canvas.restore();
            
            // Draw the needle
            canvas.save();
            if (ringMode)
            {
                
                // Ring mode clips out a central rectangle about 0.4 dialSize wide, so the needle
                // passes behind the centre text.
                clipRect.bottom = (dialSize / 9) * scale;
                clipRect.left = (int) -(dialSize / 4.9 * scale);
                clipRect.right = (int) (dialSize / 4.9 * scale);
                
                clipRect.top = (int) -(dialSize / 9.2 * scale);

                canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
                
            }
            
            // The base rotation uses the same negative-range test as displacement.
            if (scaleMin != 0 && (scaleMin > 0 == false || scaleMin == Float.MAX_VALUE))
            {
                canvas.rotate(270);
            }
            else
            {
                canvas.rotate(180);
            }
            if (ringMode)
            {
                if (needleAngle - 90 != 0)
                {
                    if (isPos)
                    {
                        // The needle image is drawn a quarter turn back, centred on its width and
                        // shifted along its length by the needle offset. Without an image, an
                        // orange line of tickInnerRadius + 11 units times the length multiplier is
                        // drawn instead. Both need drawArc.
                        canvas.rotate((int) needleAngle + 90);
                        if (drawArc)
                            if (needleBitmap != null)
                            {
                                canvas.rotate(-90);
                                canvas.drawBitmap(
                                        needleBitmap,
                                        -(width * dialSettings.getDialNeedleSizeRatio() / dialSettings.dialTickLength / 2),
                                        -(width * dialSettings.getDialNeedleSizeRatio() / 2)
                                                * dialSettings.getDialNeedleOffset(), PaintPalette.blackFillPaint);
                            }
                            else
                            {
                                canvas.drawLine(
                                        0,
                                        0,
                                        (tickInnerRadius + PrefCache.displayScale * 11)
                                                * dialSettings.dialNeedleLengthMultiplier, 0, PaintPalette.orangeFillPaint);
                            }
                    }
                    else
                    {
                        
                        canvas.rotate((int) needleAngle + 90);
                        if (drawArc)
                        if (needleBitmap != null)
                        {
                            canvas.rotate(-90);
                            canvas.drawBitmap(
                                    needleBitmap,
                                    -(width * dialSettings.getDialNeedleSizeRatio() / dialSettings.dialTickLength / 2),
                                    -(width * dialSettings.getDialNeedleSizeRatio() / 2)
                                            * dialSettings.getDialNeedleOffset(), PaintPalette.blackFillPaint);
                        }
                        else
                        {
                            canvas.drawLine(
                                    0,
                                    0,
                                    (tickInnerRadius + PrefCache.displayScale * 11)
                                            * dialSettings.dialNeedleLengthMultiplier, 0, PaintPalette.orangeFillPaint);
                        }

                    }
                }
            }
            canvas.restore();
            
        }
        catch (Throwable t)
        {
        
            // Failures are recorded, and the frame carries on to the border.
            Log2.recordException(t);
            
        }
        
        // Pairs with the save before the background.
        canvas.restore();
        
        // Drawn after the final restore, so the border ignores the dial rotation.
        if (borderVisible)
        {
            // The border covers the dial's corner and bitmap size.
            borderRect.left = posX;
            borderRect.right = posX + width;
            borderRect.top = posY;
            borderRect.bottom = posY + height;
            
            canvas.drawRoundRect(borderRect, 4, 4, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(borderRect, 4, 4, PaintPalette.orangeStrokePaint);
        }
        
    }
    
    int interval = 0;
    
    /**
     * The field initializers below read this before the constructor assigns the display scale, so
     * the badge rectangles use 1.0.
     */
    private float scale = 1.0f;
    
    private final RectF borderRect = new RectF();
    
    private final RectF smallBadgeRect = new RectF((scale * 16), -(scale * 3), (scale * 22), (scale * 3));
    private final RectF mediumBadgeRect = new RectF((scale * 20), -(scale * 4), (scale * 28), (scale * 4));
    private final RectF largeBadgeRect = new RectF((scale * 25), -(scale * 5), (scale * 35), (scale * 5));
    
    /**
     * Measures with the small white paint. Left alignment places the text 34 display units right
     * of the origin; otherwise the text is centred on its measured width around x = sizeMode / 2.
     */
    public final void drawCenteredText(Canvas canvas, String text, float y, boolean leftAlign)
    {
        PaintPalette.whiteTextPaint12.getTextBounds(text, 0, text.length(), unitsBounds);
        if (leftAlign)
            canvas.drawText(text, (scale * 34), y, PaintPalette.whiteTextPaint12);
        else
            canvas.drawText(text, (sizeMode / 2) - (unitsBounds.width() / 2), y, PaintPalette.whiteTextPaint12);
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
    
    private NumberFormat scaleFormat = NumberFormat.getInstance();
    /**
     * Reused each frame for the ring-mode clip.
     */
    private RectF clipRect = new RectF();
    
    private Number vacuumValue;
    
    /**
     * Null until setScale gets a value other than 1.
     */
    private String scaleText;
    private long lastRefreshTime = 0;
    private long nowTime = 0;
    private boolean vacuumMode = false;
    private String lastUnit = "";
    private String rawUnit;
    /**
     * When true, the arc is skipped and the needle is drawn with the centre clipped out;
     * subclasses can set it.
     */
    protected boolean ringMode = false;
    private Bitmap needleBitmap;
    private float needleAngle;
    private Paint arcPaint;
    private Paint extraPaint;
    private Paint markerPaint;
    private Paint needlePaint;
    
    private String centerText;
    private String labelText;
    private String unitText;
    
    private String maxText = "";
    private String minText = "";
    
    /**
     * Looked up once per instance, at construction.
     */
    private String maxLabel = LocalStrings.lookup("Highest Value:");
    private String minLabel = LocalStrings.lookup("Lowest Value:");
    
    /**
     * Copied from the bitmap in rebuildDial; 0 before the first bitmap.
     */
    public int width = 0;
    public int height = 0;
    
    private float lastValue;
    
    /**
     * Pixel radius where the markers start and the base length of the line needle, set per size
     * class from width.
     */
    private int tickInnerRadius;
    private int thirdWidth;
    
    /**
     * Per-class tick count set by updateLayout; rebuildDial uses its own local of the same name.
     */
    private int tickCount;
    
}
