/*
 * Shows one value as a bar graph: a title line and a formatted reading, then 20 rising bars above
 * a base line labelled with 0 and the scale maximum. setValue turns each raw reading into a target
 * through FormulaEvaluator and formats the text shown. animate eases currentValue toward that
 * target, and rotation toward targetRotation, calling invalidate while they differ; draw renders
 * currentValue. setType fixes the width, height and the centre offsets used for rotation and text,
 * and its prepare call loads a background for that size. All layout is done in a 300 by 300 design
 * space, multiplied by displayScale and stretched to the widget size.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.PrefCache;
import app.recorder.Log2;
import app.recorder.FormulaEvaluator;
import app.recorder.PaintPalette;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;

public final class BarMeter extends Widget {


    private int originX;
    private int originY;
    private float targetValue;
    private float lastValue;
    private Bitmap backgroundBitmap;
    private Bitmap cachedBitmap;
    private Bitmap scratchBitmap;
    private String label;
    private float animationSpeed;
    /**
     * setValue derives this from the gap between distinct inputs: 20 minus the gap in 80 ms units,
     * floored at 0. A gap of 1600 ms or more gives 0, and updates under 80 ms apart give 20.
     * animate divides the remaining distance by 25 minus it, so the divisor runs from 25 down to
     * 5.
     */
    private float animationStep;
    private float lastInputValue;
    private long lastInputTime;
    /**
     * setType maps the codes "7", "11" and "8" to the small, medium and large square sizes.
     */
    private String meterType = "7";

    private boolean showBorder = false;
    private int smallSizeIndex = 2;
    private int mediumSizeIndex = 1;
    private int largeSizeIndex = 0;
    /**
     * Records which of the three size slots setType chose last.
     */
    private int currentIndex = smallSizeIndex;

    private RectF bounds = new RectF();
    /**
     * This is the size before setType runs: 100 by 60 design units times displayScale.
     */
    private int width = (int) (100f * PrefCache.displayScale);
    private int height = (int) (60f * PrefCache.displayScale);
    /**
     * The constructor fixes this at one decimal place, and draw drops to no decimals above 999.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private String valueSource = "";

    private final Rect labelBounds = new Rect();
    private final Rect valueBounds = new Rect();
    private final Rect titleBounds = new Rect();
    private String titleText = "";
    private final Rect titleTextBounds = new Rect();
    private final Rect unitBounds = new Rect();
    private final Rect tickBounds = new Rect();

    /**
     * This text is shown until setValue formats a first reading.
     */
    private String displayValue = "-";
    private final Rect displayValueBounds = new Rect();


    private final Rect tickLabelBounds = new Rect();
    private final Rect zeroLabelBounds = new Rect();

    private final float scale = PrefCache.displayScale;
    private long timeOffset = 0;
    private boolean dirty = false;


    public BarMeter() {
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
    }

    String statusText = "";
    /**
     * This is the divisor between evaluated values and scale units. targetValue and currentValue
     * are in evaluated units, while scaleMax is in units of scaleFactor, so every comparison
     * divides by this first.
     */
    float scaleFactor = 1;
    float maxScale = 300;
    float multiplier = 1;
    float minValue = 0;
    float baseValue = 0;
    float rangeValue = 0;
    float currentValue = 0;

    /**
     * Together with currentTime, this limits how often setValue re-reads and re-evaluates the unit
     * source.
     */
    private long lastRedrawTime = 0;
    private long currentTime = 0;
    String rawUnit = "";
    String lastUnit = "";

    /**
     * Draws in three layers. The background bitmap goes at posX, posY. A canvas centred on the
     * widget holds the title and value text. A canvas at the top-left corner holds the bars, base
     * line and end labels. Both inner canvases map the 300-unit design space onto width by height.
     */
    @Override
    public final void draw(Canvas canvas) {


        // A posX of -9999 marks the widget as unplaced. It is then centred on the canvas, and
        // because the result is stored, this happens only once.
        if (posX == -9999) {
            posY = (canvas.getHeight() / 2) - height / 2;
            posX = (canvas.getWidth() / 2) - width / 2;
        }

        // This save pairs with the restore after the try block, so the rotation is dropped before
        // the border is drawn and the border stays unrotated.
        canvas.save();

        // Rotates about the widget centre; originX and originY are set to half the size in
        // setType.
        if (rotation != 0) {
            canvas.rotate(rotation, posX + originX, posY + originY);
        }

        bounds.left = posX;
        bounds.right = posX + width;
        bounds.top = posY;
        bounds.bottom = posY + height;
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, posX, posY, null);
        }

        // Any Throwable while drawing the contents is logged and swallowed, so the outer restore
        // and the border still run.
        try {

            // Update text sizes
            setTextSizes();


            canvas.save();
            canvas.translate(posX + originX, posY + originY);

            // Build the title
            String sourceName = FormulaEvaluator.evaluate(valueSource);
            // The title is rebuilt every frame as the label followed by the evaluated source name
            // in brackets, so a changed source shows without calling setLabel.
            statusText = titleText + "(" + sourceName + ")";
            PaintPalette.whiteTextPaint24b.getTextBounds(statusText, 0, statusText.length(), titleTextBounds);

            // Measure the current value
            PaintPalette.yellowTextPaint24.getTextBounds(displayValue, 0, displayValue.length(), displayValueBounds);

            // With type "7", width is 150 * scale, so each design unit is drawn at 150 / 300 = 0.5
            // of its size.
            canvas.scale(((float) width / (300f * scale)), ((float) height / (300f * scale)));
            // Both texts start 110 units left of the centre, which is x 40 in the 300-unit space
            // and matches the start of the base line.
            canvas.drawText(statusText, -(110f * scale), -80f * scale, PaintPalette.whiteTextPaint24b);
            canvas.drawText(displayValue, -(110f * scale), -35f * scale, PaintPalette.yellowTextPaint24);

            canvas.restore();

            canvas.save();
            canvas.translate(posX, posY);
            canvas.scale(((float) width / (300f * scale)), ((float) height / (300f * scale)));

            // Without a fixed maximum, the scale grows once the value passes it: the value plus
            // 10%, truncated, in units of scaleFactor. With currentValue 110 and scaleFactor 2 that
            // gives 121 / 2 = 60.5.
            if (fixedMax == 0f && (currentValue / scaleFactor) > scaleMax) {
                // Here scaleMax can only grow, and the only other place that changes it in this
                // class is the fixed maximum set in setValue.
                scaleMax = currentValue + (currentValue / 10);
                scaleMax = scaleMax / scaleFactor;
            }

            // The format chosen here also applies to the scaleMax label below and to the next
            // displayValue that setValue formats.
            if (currentValue > 999) {
                numberFormat.setMaximumFractionDigits(0);
            } else {
                numberFormat.setMaximumFractionDigits(1);
            }

            // The scale is split into 20 bars, each covering one twentieth of scaleMax. Bar i
            // lights when the ratio exceeds i * barStep, so bar 0 lights for any value above 0.
            float barStep = scaleMax / 20;


            // A 44-unit inset on each side leaves 300 - 88 = 212 units for the bars.
            float margin = 44f * scale;

            //draw the bars
            for (int i = 0; i < 20; i++) {
                if (currentValue / scaleFactor > i * barStep) {
                    // Each slot is 212 / 20 = 10.6 units wide, and each bar is 6 wide, which
                    // leaves a 4.6-unit gap. Bar 19 starts at 44 + 19 * 10.6 = 245.4.
                    float ex = ((300f * scale) - (2f * margin)) / 20f;
                    float nx = i * ex;

                    bounds.left = nx + margin;
                    bounds.right = (6f * scale) + nx + margin;
                    // Tops run 224 - 7i against a common bottom at 226, so bar 0 is 2 units tall
                    // and bar 19 is 135 units tall, forming a rising staircase.
                    bounds.top = (180f * scale) + margin - (i * (7f * scale));
                    bounds.bottom = (300f * scale) - margin - (30f * scale);
                    canvas.drawRoundRect(bounds, 5, 5, PaintPalette.whiteFillCapThickPaint);
                }
            }

            float startx = 40f * scale;
            float endx = 260f * scale;
            // The base line sits at 230, just under the bar bottoms at 226, and the end labels use
            // a baseline of 245.
            float h = 230f * scale;

            canvas.drawLine(startx, h, endx, h, PaintPalette.whiteFillThinPaint);

            // PaintPalette paints are shared static objects. This size stays on whiteTextPaint24b
            // until setTextSizes resets it to 35 * scale at the start of the next draw.
            PaintPalette.whiteTextPaint24b.setTextSize(19f * scale);

            // The label field is reused here as scratch text for the two end labels.
            label = "0";

            PaintPalette.whiteTextPaint24b.getTextBounds(label, 0, label.length(), displayValueBounds);
            canvas.drawText(label, startx, 245f * scale, PaintPalette.whiteTextPaint24b);

            label = numberFormat.format(scaleMax);
            PaintPalette.whiteTextPaint24b.getTextBounds(label, 0, label.length(), displayValueBounds);
            // Subtracting the measured width right-aligns the maximum so that it ends at x 260,
            // the end of the base line.
            canvas.drawText(label, endx - displayValueBounds.width(), 245f * scale, PaintPalette.whiteTextPaint24b);

            canvas.restore();

        } catch (Throwable e) {
            Log2.recordException(e);
        }

        canvas.restore();

        // The border is painted over the contents as a navy fill followed by an orange outline.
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
     * Centres the caption on originX only, so the canvas must already be translated to the
     * widget's top-left corner.
     */
    public final void drawLabel(Canvas canvas, String caption, float baseLine) {
        PaintPalette.whiteTextPaint17.getTextBounds(caption, 0, caption.length(), labelBounds);
        canvas.drawText(caption, originX - (labelBounds.width() / 2), baseLine, PaintPalette.whiteTextPaint17);
    }

    /**
     * Pads the binary string of value to 8 digits and returns count bits whose lowest is bit
     * start. For example, 10110100 with start 2 and count 3 takes substring(3, 6) = "101", which
     * is 5. The bit numbering holds for values 0 to 255, and start + count above 8 makes substring
     * throw.
     */
    public final int extractBits(int value, int start, int count) {

        int mask = 8 - start;
        String bits = Integer.toBinaryString(value);
        if (bits.length() < 8) {
            for (int i = bits.length(); i < 8; i++) {
                bits = "0" + bits;
            }
        }
        return Integer.parseInt(bits.substring(mask - count, mask), 2);

    }


    /**
     * Returns null when disabled. Otherwise it tries the "bar" background configured for this pid,
     * and falls back to the default square drawable, both sized to width by height.
     */
    public Bitmap loadBackground(int width, int height) {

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
        return scaleFactor;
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
    public final void setScale(float value) {
        scaleFactor = value;
    }


    @Override
    public final void setShowBorder(boolean flag) {
        showBorder = flag;
    }


    /**
     * Sizes are 150, 220 or 300 design pixels times displayScale. For example, "11" at
     * displayScale 2 gives 440 by 440 with the origin at 220, 220.
     */
    @Override
    public final void setType(String type) {
        meterType = type;

        if (type.equals("7")) {
            height = 150;
            width = 150;
            currentIndex = smallSizeIndex;
        } else if (type.equals("11")) {
            height = 220;
            width = 220;
            currentIndex = mediumSizeIndex;
        } else if (type.equals("8")) {
            height = 300;
            width = 300;
            currentIndex = largeSizeIndex;
        }

        width = (int) (width * PrefCache.displayScale);
        height = (int) (height * PrefCache.displayScale);

        maxScale = height;

        originX = width / 2;
        originY = height / 2;
        // prepare loads a background only when none is held, so a resize keeps the old bitmap
        // until recycle.
        prepare();
    }


    @Override
    public final void prepare() {
        if (backgroundBitmap == null) {
            backgroundBitmap = loadBackground(width, height);
        }

    }

    @Override
    public final void recycle() {

        // Clearing the reference makes the next prepare or setType load a bitmap for the current
        // size, and draw skips the background until then.
        backgroundBitmap = null;
    }


    @Override
    public final String getType() {

        return meterType;
    }


    @Override
    public final void setUnit(String value) {
        // draw evaluates this source every frame for the title, and setValue overwrites it
        // whenever the evaluated raw unit changes.
        valueSource = value;

    }


    @Override
    public final String getUnit() {
        return valueSource;
    }


    @Override
    public final void setLabel(String title) {
        titleText = title;
        PaintPalette.whiteTextPaint24b.getTextBounds(titleText, 0, titleText.length(), titleTextBounds);
    }


    @Override
    public final void setX(int x) {
        posX = x;
        dirty = true;

    }


    @Override
    public final void setY(int y) {
        posY = y;
        dirty = true;

    }


    /**
     * Each call moves currentValue by 1 / (25 - animationStep) of the remaining gap and snaps once
     * within 0.02. A gap of 10 moves 2 per call at step 20, or 0.4 at step 0.
     */
    @Override
    public final void animate() {
        if (currentValue != targetValue) {
            invalidate();  //This will cause us to be redrawd.
            float d = Math.abs(currentValue - targetValue);
            if (d >= 0.02f) {
                if (currentValue < targetValue) {
                    currentValue += (d / (25f - animationStep));
                } else {
                    currentValue -= (d / (25f - animationStep));
                }
            } else {
                currentValue = targetValue;
            }
        }

        frameCounter++;

        if (rotation != targetRotation) {
            invalidate();  //This will cause us to be redrawd.
            // These calls advance frameCounter twice. While it is under 55, rotation jumps
            // straight to the target; after that it closes a tenth of the gap per call and snaps
            // within 0.1.
            if (frameCounter++ < 55) {
                this.rotation = targetRotation;
            }
            float d = Math.abs(rotation - targetRotation);
            if (d >= 0.1f) {
                if (rotation < targetRotation) {
                    rotation += (d / 10f);
                } else {
                    rotation -= (d / 10f);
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


    /**
     * Recalculate the text sizes based on the display scale
     */
    public void setTextSizes() {
        float size;

        size = (50f * scale);
        PaintPalette.yellowTextPaint24.setTextSize(size);

        size = (35f * scale);
        PaintPalette.whiteTextPaint24b.setTextSize(size);

    }

    @Override
    public final String getLabel() {
        return titleText;
    }


    @Override
    public final void setValue(float value, long timestamp) {
        if (lastInputValue != value) {
            // This is long division first. A 400 ms gap gives 5, so the step becomes 20 - 5 = 15.
            animationStep = (Math.abs(timestamp - lastInputTime) / 80L);
            lastInputTime = timestamp;
            if (animationStep > 20f) {
                animationStep = 20f;
            }
            animationStep = 20f - animationStep;
        }
        lastInputValue = value;

        // A timestamp of 0 means no live reading and takes the placeholder branch below.
        if (timestamp != 0) {

            currentTime = System.currentTimeMillis();
            // refresh the value source at most once a second
            if (lastRedrawTime < currentTime - 1000) {
                lastRedrawTime = currentTime;
                rawUnit = readRawUnit();

                if (rawUnit != null) {
                    String name = FormulaEvaluator.evaluate(rawUnit);

                    // No need to reset it to the save value
                    if (!name.equals(lastUnit)) {
                        lastUnit = name;
                        setUnit(name);
                    }
                }
            }

            // The reading is evaluated with the raw unit source and the current unit name.
            float evaluated = FormulaEvaluator.evaluate(rawUnit, getUnit(), value);

            // To save loads of refreshes.
            if (value != lastValue) {
                // The text is reformatted only when the raw value changes, so a new unit name
                // alone does not update it.
                displayValue = numberFormat.format(evaluated);
                lastValue = value;
                invalidate();
            }


            // Clamp type 12 values to the top of the scale
            targetValue = getPid() == 12 && evaluated / scaleFactor > scaleMax ? scaleMax * scaleFactor : evaluated;


            // A fixed maximum overrides the grown scale on every reading.
            if (fixedMax != 0) {
                scaleMax = fixedMax / scaleFactor;
            }

            // maxSeen keeps the largest target seen so far, clamped values included.
            if (targetValue > maxSeen) {
                maxSeen = targetValue;
            }
        } else {
            // This acts only on a first zero while lastUpdate is 0 and lastValue differs. It shows
            // the no-data text while loading, and a dash text otherwise.
            if (lastUpdate == 0 && value == 0 && lastValue != value) {
                lastValue = value;
                targetValue = FormulaEvaluator.evaluate(valueSource, FormulaEvaluator.evaluate(valueSource), value);

                if (isLoading()) {
                    displayValue = noDataText;
                } else {
                    displayValue = dashText;
                }
                invalidate();
            }


        }
    }


}
