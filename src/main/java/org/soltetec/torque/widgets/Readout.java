package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import app.recorder.BitmapLoader;
import app.recorder.FormulaEvaluator;
import app.recorder.Log2;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;

/**
 * A Readout gauge, where the value is shown large and bold and with the unit type below it.
 */
public final class Readout extends Widget {

    /**
     * Drawing helpers and formatted results
     */
    private float value = Float.MIN_VALUE, lastValue = Float.MIN_VALUE;
    private String formattedValue = "-";
    private Float vacuumValue;
    private Float rpm;
    private float bestSpeed;
    private float lastRawValue = Float.MIN_VALUE;
    private String unitName = "", unitLower = "";
    private final Rect textBounds = new Rect(), unitBoundsLarge = new Rect(), unitBoundsMedium = new Rect(), unitBoundsSmall = new Rect();
    private final Rect valueBoundsLarge = new Rect(), valueBoundsMedium = new Rect(), valueBoundsSmall = new Rect();
    private String subtitle = "";
    private final Rect subtitleBoundsLarge = new Rect(), subtitleBoundsMedium = new Rect(), subtitleBoundsSmall = new Rect();
    private Bitmap background;
    private boolean showBorder = false;
    private RectF borderRect = new RectF();
    /**
     * The default size is 100x60 dp until setType sets one.
     */
    private int widthPx = (int) (PrefCache.displayScale * 100.0F), heightPx = (int) (PrefCache.displayScale * 60.0F);
    private int pivotX, pivotY;
    private String gaugeType = "8";
    /**
     * The large layout is 300, the medium one 220 and the small one 150.
     */
    private final int largeLayout = 0, mediumLayout = 1, smallLayout = 2;
    private int layoutMode = largeLayout;
    /**
     * Timing and unit tracking
     */
    private long lastSampleTime;
    private long nowMs;
    private String rawUnit;
    private String lastUnit = "";
    /**
     * Anything requiring formatting (or might need it) uses this formatter.
     */
    private final NumberFormat fmtDecimal1 = NumberFormat.getInstance(),
            fmtDecimal2 = NumberFormat.getInstance(),
            fmtWhole = NumberFormat.getInstance(),
            fmtTwoDigit = NumberFormat.getInstance(),
            fmtDecimal1Plain = NumberFormat.getInstance(),
            fmtRaw = NumberFormat.getInstance();
    private final float displayScale = PrefCache.displayScale;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private float valueShift;
    private float previousDrawnValue = -9999.0F;
    private int fadeAlpha = 0;
    float textScale = 1.0F;
    float textOffset = 0.0F;

    public Readout() {
        fmtDecimal1.setMaximumFractionDigits(1);
        fmtDecimal1.setMinimumFractionDigits(1);
        fmtWhole.setMaximumFractionDigits(0);
        fmtWhole.setMinimumFractionDigits(0);
        fmtDecimal1.setGroupingUsed(false);
        fmtWhole.setGroupingUsed(false);
        fmtRaw.setGroupingUsed(false);
        fmtDecimal2.setGroupingUsed(false);
        fmtDecimal2.setMaximumFractionDigits(2);
        fmtDecimal2.setMinimumFractionDigits(2);
        fmtTwoDigit.setMaximumFractionDigits(0);
        fmtTwoDigit.setMinimumFractionDigits(0);
        // Minimum and maximum integer digits of 2 make single digits padded, for example 5 becomes
        // "05".
        fmtTwoDigit.setMaximumIntegerDigits(2);
        fmtTwoDigit.setMinimumIntegerDigits(2);
        fmtDecimal1Plain.setMaximumFractionDigits(1);
        fmtDecimal1Plain.setMinimumFractionDigits(1);
        dialSettings = TorqueData.getDataProvider();
        // The "-" placeholder is measured at all three sizes, so the first draw has bounds before
        // any value arrives.
        PaintPalette.yellowTextPaint128b.getTextBounds(formattedValue, 0, formattedValue.length(), valueBoundsLarge);
        PaintPalette.yellowTextPaint96b.getTextBounds(formattedValue, 0, formattedValue.length(), valueBoundsMedium);
        PaintPalette.yellowTextPaint64b.getTextBounds(formattedValue, 0, formattedValue.length(), valueBoundsSmall);
    }

    /**
     * Returns true if this gauge shows a number, false otherwise
     *
     * @return true or false
     */
    @Override
    public boolean showsNumber() {
        // These pids show a status, animated dots or a time in place of a number.
        return pid != 16716334 && pid != 16716407 && pid != 16716408 && pid != 16716367 && pid != 16716333 && pid != 16716335 && pid != 16716336 && pid != 16716382 && pid != 16716384 && pid != 16716383 && pid != 16716385 && pid != 16716405 && pid != 16716388 && pid != 16716406 && pid != 16716416 && pid != 16716389 && pid != 16716390 && pid != 16716391 && pid != 16716392 && pid != 31 && pid != 16716290;
    }

    /**
     * This is the draw() phase.
     *
     * @param canvas the canvas to draw on
     */
    @Override
    public final void draw(Canvas canvas) {
        try {
            if (lastUpdate != 0) {
                // The fade drops by 1 for every 6 ms since the last update. For example, 600 ms
                // gives 155, and it reaches 0 after 1530 ms. The clamp keeps it within 0..255
                // because it indexes alphaTablePaints, and it also covers an update time in the
                // future.
                fadeAlpha = 255 - (int) ((System.currentTimeMillis() - lastUpdate) / 6);
                if (fadeAlpha < 0)
                    fadeAlpha = 0;
                if (fadeAlpha > 255)
                    fadeAlpha = 255;
            }
            /**
             * The value itself is hidden while the widget is both off and paused.
             */
            boolean drawValue = true;
            // The value is hidden only when the widget is both off and paused. The labels are
            // still drawn.
            if (isHideEnabled() && hideValue())
                drawValue = false;
            /**
             * Centre the widget on the canvas if it has no position yet.
             */
            if (posX == -9999) {
                // -9999 means the widget has no position yet. For example, a 300x300 widget on an
                // 800x480 canvas is placed at (250, 90).
                posY = canvas.getHeight() / 2 - heightPx / 2;
                posX = canvas.getWidth() / 2 - widthPx / 2;
            }
            /**
             * This just positions it where it needs to go
             */
            canvas.save();
            if (rotation != 0) {
                // The rotation pivot is given in canvas coordinates, so it is applied before the
                // translate. Everything drawn after this, including the background, turns about
                // the widget centre.
                canvas.rotate(rotation, posX + pivotX, posY + pivotY);
            }
            /**
             * Draws the background at its position
             */
            if (background != null && !background.isRecycled()) {
                canvas.drawBitmap(background, posX, posY, null);
            }
            /**
             * Moves the canvas to the x,y that this gauge should be rendered from
             */
            canvas.translate(posX + pivotX, posY + pivotY);
            /**
             * Now uses the string so formatting is correct
             */
            valueText = formattedValue;
            unitText = unitName;
            labelText = subtitle;
            /**
             * Gauges showing a status instead of a number
             */
            if (pid == 16716334 || pid == 16716407 || pid == 16716408 || pid == 16716367 || pid == 16716333 || pid == 16716335 || pid == 16716336) {
                // Torque reads 0 while no time has been recorded.
                if ((Float) TorqueData.getPidAsValue(pid) != 0) {
                    valueText = formattedValue;
                } else if (!(Boolean) TorqueData.getPidAsValue(16732677) && !(Boolean) TorqueData.getPidAsValue(16732676)) {
                    valueText = "x";
                } else if ((Boolean) TorqueData.getPidAsValue(16732677)) {
                    valueText = ".";
                    // (time / 800) % 3 adds 0 to 2 extra dots, so the text cycles ".", "..", "..."
                    // with one step every 800 ms.
                    for (long i = 0; i < (System.currentTimeMillis() / 800) % 3; i++) {
                        valueText += ".";
                    }
                } else if ((Boolean) TorqueData.getPidAsValue(16732676)) {
                    valueText = "Ready";
                } else {
                    valueText = formattedValue;
                }
                // An empty text and 0 are passed, so during a hold this text also counts one extra
                // character.
                fitText(valueText.length(), 0f, "");
            } else if (pid == 16716382 || pid == 16716384 || pid == 16716383 || pid == 16716405 || pid == 16716416 || pid == 16716406 || pid == 16716385 || pid == 16716388 || pid == 16716389) {
                Float reading = (Float) TorqueData.getPidAsValue(pid);
                if (reading != null) {

                    // 0 shows the animated dots, -1 shows "-", and any other value shows the
                    // formatted value. A null value shows "Ready".
                    if (reading.floatValue() == 0) {
                        // use .
                        valueText = ".";
                        for (long i = 0; i < (System.currentTimeMillis() / 800) % 3; i++) {
                            valueText += ".";
                        }
                    } else if (reading.floatValue() == -1) {
                        valueText = "-";
                    } else {
                        valueText = formattedValue;
                    }
                } else {
                    valueText = "Ready";
                }
                fitText(valueText.length(), 0f, "");
            } else if (pid == 16716380 || pid == 16716397 || pid == 16716398 || pid == 16716361 || pid == 16716365 || (pid >= 16716352 && pid <= 16716359) || ((pid == 16716378 || pid == 16716381 || pid == 16716297) && unitName.startsWith("gal"))) {
                valueText = fmtDecimal2.format(value);
                fitText(valueText.length(), value, valueText);
            } else if (pid == 16716390 || pid == 16716391 || pid == 16716392 || pid == 31) {
                Float time = (Float) TorqueData.getPidAsValue(pid);
                if (time != null) {
                    // The value is in seconds. For example, 3725 s gives h = 1, m = 2, s = 5 and
                    // shows "01:02" with unit "5s". 125 s gives h = 0 and shows "02:05" with unit
                    // "m:s". Hours wrap at 24. fmtTwoDigit pads to two digits, and none of these
                    // parts exceeds two.
                    long ms = (long) (time * 1000);
                    int s = (int) (ms / 1000L) % 60;
                    int m = (int) ((ms / 60000L) % 60L);
                    int h = (int) ((ms / 3600000L) % 24L);
                    if (h == 0) {
                        valueText = fmtTwoDigit.format(m) + ":" + fmtTwoDigit.format(s);
                        unitText = "m:s";
                    } else {
                        valueText = fmtTwoDigit.format(h) + ":" + fmtTwoDigit.format(m);
                        unitText = s + "s";
                    }
                } else {
                    valueText = "00:00";
                }
                fitText(valueText.length(), 0f, "");

            } else if (pid == 16716290) {
                float newValue = value;
                // A negative reading in psi or bar units is replaced by the value of another pid,
                // shown as in/Hg with the label "Vacuum", unless the noVacuum preference is set.
                // Bar gets two decimals and psi gets one. unitLower makes the unit match
                // case-insensitive.
                if (value < 0 && PrefCache.getBoolean("noVacuum", false) == false) {
                    if (unitLower.contains("psi") || unitLower.contains("bar")) {
                        vacuumValue = (Float) TorqueData.getPidAsValue(16716298);
                        if (vacuumValue != null) {
                            newValue = vacuumValue.floatValue();
                            if (unitLower.contains("bar"))
                                valueText = fmtDecimal2.format(vacuumValue);
                            else
                                valueText = fmtDecimal1.format(vacuumValue);
                            unitText = "in/Hg";
                            labelText = "Vacuum";
                        }
                    }
                }
                fitText(valueText.length(), newValue, valueText);
                // The unit and label text may have just changed, so they are measured again at the
                // current layout size.
                if (layoutMode == mediumLayout) {
                    PaintPalette.whiteTextPaint40.getTextBounds(unitText, 0, unitText.length(), unitBoundsMedium);
                    PaintPalette.whiteTextPaint40.getTextBounds(labelText, 0, labelText.length(), subtitleBoundsMedium);
                    PaintPalette.yellowTextPaint96b.getTextBounds(valueText, 0, valueText.length(), valueBoundsMedium);
                } else if (layoutMode == smallLayout) {
                    PaintPalette.whiteTextPaint24d.getTextBounds(unitText, 0, unitText.length(), unitBoundsSmall);
                    PaintPalette.whiteTextPaint24d.getTextBounds(labelText, 0, labelText.length(), subtitleBoundsSmall);
                    PaintPalette.yellowTextPaint64b.getTextBounds(valueText, 0, valueText.length(), valueBoundsSmall);
                } else {
                    PaintPalette.whiteTextPaint55.getTextBounds(unitText, 0, unitText.length(), unitBoundsLarge);
                    PaintPalette.whiteTextPaint55.getTextBounds(labelText, 0, labelText.length(), subtitleBoundsLarge);
                    PaintPalette.yellowTextPaint128b.getTextBounds(valueText, 0, valueText.length(), valueBoundsLarge);
                }

            } else {
                fitText(valueText.length(), value, valueText);
                PaintPalette.yellowTextPaint128b.getTextBounds(valueText, 0, valueText.length(), valueBoundsLarge);
                PaintPalette.yellowTextPaint96b.getTextBounds(valueText, 0, valueText.length(), valueBoundsMedium);
                PaintPalette.yellowTextPaint64b.getTextBounds(valueText, 0, valueText.length(), valueBoundsSmall);
            }
            /**
             * For those who don't like defaults and want more digits...
             */
            if (decimals.intValue() != -1) {
                fmtRaw.setMinimumFractionDigits(decimals);
                fmtRaw.setMaximumFractionDigits(decimals);
                valueText = fmtRaw.format(value);
                fitText(valueText.length(), value, valueText);
            }
            /**
             * In-place text override?
             */
            if (overrideSensor != null && overrideSensor.label != null) {
                valueText = overrideSensor.label;
                fitText(valueText.length(), 0f, valueText);
            }
            /**
             * Special cases
             */
            if (pid == 16716289 && value >= 512.0) {
                valueText = ">" + valueText;
                fitText(valueText.length(), value, valueText);
            }
            if (pid == 16716291 && value >= 181.0) {
                valueText = ">" + valueText;
                fitText(valueText.length(), value, valueText);
            }

            if (layoutMode == smallLayout) {
                drawMultiline(canvas, (110f / 2) * displayScale, PaintPalette.whiteTextPaint24d, unitText);
                canvas.drawText(labelText, 0 - subtitleBoundsSmall.width() / 2, -40f * displayScale, PaintPalette.whiteTextPaint24d);
                if (drawValue) {
                    // Only the small layout uses dashHalfWidth. The text moves right by half of
                    // it, keeping its place while the dash offset shrinks.
                    canvas.drawText(valueText, -((valueBoundsSmall.width() + -dashHalfWidth) / 2f), 20f * displayScale, PaintPalette.yellowTextPaint64b);
                }
                // The tick sits 3 dp to the right of the subtitle's right edge, and its fade
                // follows the time since the last update.
                tickRectSmall.left = subtitleBoundsSmall.width() / 2 + 3 * displayScale;
                tickRectSmall.right = subtitleBoundsSmall.width() / 2 + 7 * displayScale;
                if (dialSettings.showUpdateFlasher)
                    canvas.drawRect(tickRectSmall, PaintPalette.alphaTablePaints[fadeAlpha]);
            } else if (layoutMode == mediumLayout) {
                drawMultiline(canvas, (160f / 2) * displayScale, PaintPalette.whiteTextPaint40, unitText);
                canvas.drawText(labelText, 0 - subtitleBoundsMedium.width() / 2, -50f * displayScale, PaintPalette.whiteTextPaint40);
                if (drawValue) {
                    canvas.drawText(valueText, 0 - valueBoundsMedium.width() / 2, 30 * displayScale, PaintPalette.yellowTextPaint96b);
                }
                tickRectMedium.left = subtitleBoundsMedium.width() / 2 + 3 * displayScale;
                tickRectMedium.right = subtitleBoundsMedium.width() / 2 + 9 * displayScale;
                if (dialSettings.showUpdateFlasher)
                    canvas.drawRect(tickRectMedium, PaintPalette.alphaTablePaints[fadeAlpha]);
            } else {
                drawMultiline(canvas, (220f / 2) * displayScale, PaintPalette.whiteTextPaint55, unitText);
                canvas.drawText(labelText, 0 - subtitleBoundsLarge.width() / 2, -75 * displayScale, PaintPalette.whiteTextPaint55);
                if (drawValue) {
                    canvas.drawText(valueText, 0 - valueBoundsLarge.width() / 2, 40 * displayScale, PaintPalette.yellowTextPaint128b);
                }
                tickRectLarge.left = subtitleBoundsLarge.width() / 2 + 3 * displayScale;
                tickRectLarge.right = subtitleBoundsLarge.width() / 2 + 11 * displayScale;
                if (dialSettings.showUpdateFlasher)
                    canvas.drawRect(tickRectLarge, PaintPalette.alphaTablePaints[fadeAlpha]);
            }
            /**
             * End of gauge
             */
            canvas.restore();
            /**
             * Draw border?
             */
            if (showBorder) {
                // This runs after restore, so the border is drawn unrotated at the widget's
                // position on the canvas.
                borderRect.left = posX;
                borderRect.right = posX + widthPx;
                borderRect.top = posY;
                borderRect.bottom = posY + heightPx;
                canvas.drawRoundRect(borderRect, 4, 4, PaintPalette.navyFillPaint);
                canvas.drawRoundRect(borderRect, 4, 4, PaintPalette.orangeStrokePaint);
            }
        } catch (Throwable e) {
            Log2.recordException(e);
        }
        // The text paints are shared through PaintPalette, so they go back to full size after
        // every frame, even after an exception. Without this, the shrink applied by fitText would
        // carry over to the next widget drawn with the same paints.
        PaintPalette.yellowTextPaint96.setTextSize(96 * displayScale);
        PaintPalette.yellowTextPaint64.setTextSize(64 * displayScale);
        PaintPalette.yellowTextPaint128.setTextSize(128 * displayScale);
        PaintPalette.yellowTextPaint96b.setTextSize(96 * displayScale);
        PaintPalette.yellowTextPaint64b.setTextSize(64 * displayScale);
        PaintPalette.yellowTextPaint128b.setTextSize(128 * displayScale);
    }

    /**
     * 0 means no hold is active.
     */
    private long holdTime = 0L;
    private String valueText;
    private String unitText;
    private String labelText;

    /**
     * Sizes the value paints to fit the text length and measures the current value text
     */
    public void fitText(int length, float newValue, String valueText) {
        // For five seconds after a negative value, a value shown without a minus sign counts one
        // extra character and keeps a dash-width offset. This stops the text from jumping in size
        // and position as soon as the sign goes away. nowMs is set only by setValue(), so the hold
        // is checked against the time of the last sample.
        if (holdTime > nowMs) {
            if (newValue >= 0 && valueText.startsWith("-") == false) {
                length += 1;
                dashHalfWidth = measureDashWidth();
            } else {
                dashHalfWidth = 0;
            }
        }
        // Up to 5 characters the text is drawn at full size. Longer text is divided by
        // 1 + (length - 4) / 10. For example, 8 characters give a scale of 1.4, so the 128 size
        // becomes about 91.4.
        if (length > 5) {
            float scale = 1f + ((length - 4f) / 10f);
            PaintPalette.yellowTextPaint96.setTextSize(96 * displayScale / scale);
            PaintPalette.yellowTextPaint64.setTextSize(64 * displayScale / scale);
            PaintPalette.yellowTextPaint128.setTextSize(128 * displayScale / scale);
            PaintPalette.yellowTextPaint96b.setTextSize(96 * displayScale / scale);
            PaintPalette.yellowTextPaint64b.setTextSize(64 * displayScale / scale);
            PaintPalette.yellowTextPaint128b.setTextSize(128 * displayScale / scale);
        } else {
            PaintPalette.yellowTextPaint96b.setTextSize(96 * displayScale);
            PaintPalette.yellowTextPaint64b.setTextSize(64 * displayScale);
            PaintPalette.yellowTextPaint128b.setTextSize(128 * displayScale);
            PaintPalette.yellowTextPaint96.setTextSize(96 * displayScale);
            PaintPalette.yellowTextPaint64.setTextSize(64 * displayScale);
            PaintPalette.yellowTextPaint128.setTextSize(128 * displayScale);
        }
        // Bounds are measured from the valueText field, not the parameter, which is used only for
        // the minus-sign check. Callers must assign the field before calling.
        if (layoutMode == mediumLayout) {
            PaintPalette.yellowTextPaint96b.getTextBounds(this.valueText, 0, this.valueText.length(), valueBoundsMedium);
        } else if (layoutMode == smallLayout) {
            PaintPalette.yellowTextPaint64b.getTextBounds(this.valueText, 0, this.valueText.length(), valueBoundsSmall);
        } else {
            PaintPalette.yellowTextPaint128b.getTextBounds(this.valueText, 0, this.valueText.length(), valueBoundsLarge);
        }
    }

    /**
     * Draws a 2 line message
     */
    public void drawMultiline(Canvas canvas, float subtitleY, Paint labelPaint, String text) {
        if (text.contains("\n")) {
            // The text splits at the first newline, and everything after it, including further
            // newlines, goes on the second line.
            String line1 = text.substring(0, text.indexOf("\n"));
            String line2 = text.substring(text.indexOf("\n") + 1, text.length());
            /**
             * Smaller paint and vertical offset for two lines
             */
            float dx = 0;
            // Each standard label paint is swapped for a smaller one, and the two lines move up by
            // dx more dp. Any other paint is used as is, with dx = 0.
            if (labelPaint == PaintPalette.whiteTextPaint24d) {
                labelPaint = PaintPalette.whiteTextPaint18b;
                dx = 0;
            } else if (labelPaint == PaintPalette.whiteTextPaint40) {
                labelPaint = PaintPalette.whiteTextPaint30;
                dx = 7;
            } else if (labelPaint == PaintPalette.whiteTextPaint55) {
                labelPaint = PaintPalette.whiteTextPaint37;
                dx = 16;
            }
            labelPaint.getTextBounds(line1, 0, line1.length(), textBounds);
            float lineHeight = textBounds.height();
            canvas.drawText(line1, -textBounds.width() / 2, subtitleY + -(15f + dx) * displayScale, labelPaint);
            labelPaint.getTextBounds(line2, 0, line2.length(), textBounds);
            // The second line sits one first-line height below the first, minus 10 + dx dp.
            canvas.drawText(line2, -textBounds.width() / 2, subtitleY + lineHeight + -(10f + dx) * displayScale, labelPaint);
        } else {
            labelPaint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, -textBounds.width() / 2, subtitleY, labelPaint);
        }
    }

    /**
     * Loads the background bitmap at the given size
     *
     * @param w desired width.
     * @param h desired height.
     */
    public Bitmap createBackground(int w, int h) {
        // A disabled widget gets no background. Otherwise a bitmap key defined by the provider is
        // used, and the default square is used when there is none or it fails to load.
        if (disabled) return null;
        Bitmap bitmap = null;
        /**
         * Read back from Torque Data - if not defined will be null.
         */
        dialSettings = TorqueData.getDataProvider();
        if (dialSettings != null && dialSettings.findDisplayBackground(pid, "readout") != null) {
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.findDisplayBackground(pid, "readout"), BitmapLoader.DEFAULT_MODE, w, h);
        }
        /**
         * No bitmap found, so use the default
         */
        if (bitmap == null) {
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultsquare, BitmapLoader.DEFAULT_MODE, w, h);
        }
        return bitmap;
    }

    /**
     * Returns the height of this widget in pixels.
     *
     * @return int value representing how big this widget is.
     */
    @Override
    public final int getHeight() {
        return heightPx;
    }

    /**
     * Returns the width of this widget in pixels.
     *
     * @return int value representing how wide this widget is.
     */
    @Override
    public final int getWidth() {
        return widthPx;
    }

    /**
     * Returns the scale, at 1.0 == 100% scale.
     */
    @Override
    public final float getScale() {
        return scale;
    }

    /**
     * Returns the x position that this widget sits at.
     */
    @Override
    public final int getX() {
        return posX;
    }

    /**
     * Returns the y position that this widget sits at.
     */
    @Override
    public final int getY() {
        return posY;
    }

    /**
     * Sets a new scale for this gauge.
     *
     * @param f new scale to use on the widget (100% is 1.0)
     */
    @Override
    public final void setScale(float f) {
        scale = f;
    }

    /**
     * When called with a true flag, this enables the border of the readout.
     *
     * @param b whether the border is drawn
     */
    @Override
    public final void setShowBorder(boolean b) {
        showBorder = b;
    }

    @Override
    public final void setType(String t) {
        gaugeType = t;
        // "7" is 150 small, "11" is 220 medium, and "8" is 300 large, in dp before density. The
        // rotation pivot is half of the scaled size.
        if (t.equals("7")) {
            heightPx = 150;
            widthPx = 150;
            layoutMode = smallLayout;
        } else if (t.equals("11")) {
            heightPx = 220;
            widthPx = 220;
            layoutMode = mediumLayout;
        } else if (t.equals("8")) {
            heightPx = 300;
            widthPx = 300;
            layoutMode = largeLayout;
        }
        widthPx = (int) (widthPx * PrefCache.displayScale);
        heightPx = (int) (heightPx * PrefCache.displayScale);
        /**
         * Rotation pivot is the centre of the widget
         */
        pivotX = widthPx / 2;
        pivotY = heightPx / 2;
        dirty = true;
        prepare();
    }

    @Override
    public final void prepare() {
        // A background is loaded only when none is held, so a size change keeps a bitmap that was
        // already loaded.
        if (background == null)
            background = createBackground(widthPx, heightPx);
    }

    @Override
    public final void recycle() {
        // This drops the reference without recycling it. draw() skips a null or recycled bitmap.
        background = null;
    }

    @Override
    public final String getType() {
        return gaugeType;
    }

    /**
     * Sets the unit text shown below the value and marks the widget for re-layout.
     *
     * @param unit the unit text
     */
    @Override
    public final void setUnit(String unit) {
        unitName = unit;
        // Bounds are measured at all three sizes up front, so a later layout change needs no new
        // measurement.
        PaintPalette.whiteTextPaint55.getTextBounds(unitName, 0, unitName.length(), unitBoundsLarge);
        PaintPalette.whiteTextPaint40.getTextBounds(unitName, 0, unitName.length(), unitBoundsMedium);
        PaintPalette.whiteTextPaint24d.getTextBounds(unitName, 0, unitName.length(), unitBoundsSmall);
        unitLower = unit.toLowerCase();
        dirty = true;
    }

    Rect measureRect = new Rect();

    public float measureDashWidth() {
        if (layoutMode == mediumLayout) {
            // This uses the non-bold paints, so the width follows the size set by the latest
            // fitText.
            PaintPalette.yellowTextPaint96.getTextBounds("-", 0, 1, measureRect);
        } else if (layoutMode == smallLayout) {
            PaintPalette.yellowTextPaint64.getTextBounds("-", 0, 1, measureRect);
        } else {
            PaintPalette.yellowTextPaint128.getTextBounds("-", 0, 1, measureRect);
        }
        return measureRect.width();
    }

    /**
     * Returns a helpful default label instead of the unit
     *
     * @return the default label
     */
    @Override
    public final String getUnit() {
        // special exception for display showing max/best
        if (this.getPid() == 16716326 || this.getPid() == 16716403 || this.getPid() == 16716325)
            return "Max: -";
        else if (this.getPid() == 16716333 || this.getPid() == 16716334 || this.getPid() == 16716367 || this.getPid() == 16716407 || this.getPid() == 16716408 || this.getPid() == 16716389 || this.getPid() == 16716388 || this.getPid() == 16716382 || this.getPid() == 16716383 || this.getPid() == 16716384 || this.getPid() == 16716385 || this.getPid() == 16716405 || this.getPid() == 16716416 || this.getPid() == 16716406 || this.getPid() == 16716336 || this.getPid() == 16716335)
            return "Best: -";
        else
            return unitName;
    }

    /**
     * Second large text to sit above the unit text (if a long title is too much, set this and change
     * the unit type)
     *
     * @param label the subtitle text
     */
    @Override
    public final void setLabel(String label) {
        subtitle = label;
        PaintPalette.whiteTextPaint55.getTextBounds(subtitle, 0, subtitle.length(), subtitleBoundsLarge);
        PaintPalette.whiteTextPaint40.getTextBounds(subtitle, 0, subtitle.length(), subtitleBoundsMedium);
        PaintPalette.whiteTextPaint24d.getTextBounds(subtitle, 0, subtitle.length(), subtitleBoundsSmall);
        dirty = true;
    }

    /**
     * This API supplies you with new values, each time a new value arrives from the data provider.
     * <p/>
     * The rawValue parameter is the value as it comes from the car, before unit conversion.
     *
     * @param rawValue   the raw value from the car.
     * @param updateTime the time that this value was updated.
     */
    @Override
    public final void setValue(float rawValue, long updateTime) {
        nowMs = System.currentTimeMillis();
        lastUpdate = updateTime;
        /**
         * Check units here and see if the unit has changed.
         */
        if (lastSampleTime < nowMs - 1000) {
            // lastSampleTime starts at 0, so the first update always checks the unit. After that
            // the check runs at most once per second, and setUnit is called only when the unit
            // text changes.
            lastSampleTime = nowMs;
            rawUnit = readRawUnit();
            if (rawUnit != null) {
                String units = FormulaEvaluator.evaluate(rawUnit);
                if (!units.equals(lastUnit)) {
                    lastUnit = units;
                    setUnit(units);
                }
            }
        }
        // track the peak value and the rpm it was reached at
        if (getPid() == 16716326 || getPid() == 16716403 || getPid() == 16716325) {
            // The peak keeps the rpm read from another pid at the moment it was reached. The
            // two-line unit text is split by drawMultiline.
            if (rawValue > maxSeen) {
                maxSeen = rawValue;
                if (getPid() == 16716326)
                    rpm = (Float) TorqueData.getPidAsValue(16716374);
                else if (getPid() == 16716403)
                    rpm = (Float) TorqueData.getPidAsValue(16716374);
                else
                    rpm = (Float) TorqueData.getPidAsValue(16716373);
            }
            if (rpm != null && rpm > 0) {
                setUnit("Max: " + fmtDecimal1Plain.format(maxSeen) + "\n" + fmtWhole.format(rpm) + "rpm");
            } else {
                setUnit("Max: " + fmtDecimal1Plain.format(maxSeen));
            }
        }
        if (getPid() == 16716334 || getPid() == 16716333 || getPid() == 16716335 || getPid() == 16716336) {
            // Only readings above 1 count as a best time. bestTime equals Float.MAX_VALUE until
            // one has been recorded, so no "Best" text is shown before that.
            if (rawValue > 1 && rawValue < bestTime) {
                bestTime = rawValue;
                if (getPid() == 16716335) {
                    bestSpeed = (Float) TorqueData.getPidAsValue(16716371);
                    // The speed is converted with FormulaEvaluator for the km/h unit, and the unit
                    // name is added to the text.
                    bestSpeed = FormulaEvaluator.evaluate("km/h", FormulaEvaluator.evaluate("km/h"), bestSpeed);
                } else if (getPid() == 16716336) {
                    bestSpeed = (Float) TorqueData.getPidAsValue(16716372);
                    bestSpeed = FormulaEvaluator.evaluate("km/h", FormulaEvaluator.evaluate("km/h"), bestSpeed);
                }
            }
            if (bestTime != Float.MAX_VALUE) {
                if (bestSpeed > 0)
                    setUnit("Best: " + fmtDecimal1Plain.format(bestTime) + "s\n" + fmtDecimal1Plain.format(bestSpeed) + FormulaEvaluator.evaluate("km/h"));
                else
                    setUnit("Best: " + fmtDecimal1Plain.format(bestTime) + "s");
            }
        }
        if (getPid() == 16716406 || getPid() == 16716382 || getPid() == 16716384 || getPid() == 16716416 || getPid() == 16716383 || getPid() == 16716385 || getPid() == 16716405 || getPid() == 16716389 || getPid() == 16716388) {
            // This group accepts readings above 0.2 as a best time and never sets bestSpeed.
            if (rawValue > 0.2f && rawValue < bestTime) {
                bestTime = rawValue;
            }
            if (bestTime != Float.MAX_VALUE) {
                if (bestSpeed > 0)
                    setUnit("Best: " + fmtDecimal1Plain.format(bestTime) + "s\n" + fmtDecimal1Plain.format(bestSpeed) + FormulaEvaluator.evaluate("km/h"));
                else
                    setUnit("Best: " + fmtDecimal1Plain.format(bestTime) + "s");
            }
        }

        /**
         * Process and round, then put to strings.
         */
        float newValue = FormulaEvaluator.evaluate(rawUnit, getUnit(), rawValue);
        /**
         * Only format once a sample has arrived; before that show a placeholder.
         */
        if (lastUpdate != 0) {
            // Text is rebuilt only when the converted value changes. An unchanged value keeps its
            // existing formattedValue.
            if (newValue != lastValue) {
                lastRawValue = rawValue;
                /**
                 * Start with this format and determine best decimal position
                 */
                if (pid == 12 || pid == 16715792 || newValue > 9999 || newValue < -9999) {
                    formattedValue = fmtWhole.format(newValue);
                } else {
                    /**
                     * These always show one digit after the decimal point
                     */
                    if (pid == 16716326 || pid == 16716403 || pid == 16716325) {
                        formattedValue = fmtDecimal1Plain.format(newValue);

                    } else {
                        // fmtDecimal1 is shared and its digit counts are changed below, so they
                        // are reset to one decimal on every pass.
                        fmtDecimal1.setMaximumFractionDigits(1);
                        fmtDecimal1.setMinimumFractionDigits(1);
                        formattedValue = fmtDecimal1.format(newValue);
                        // work out low/high end of range
                        float low = scaleMin;
                        float high = scaleMax;
                        // A custom maximum counts only when it is above 0. A custom minimum counts
                        // only when it is not Float.MAX_VALUE.
                        if (fixedMax > 0) high = fixedMax;
                        if (fixedMin != Float.MAX_VALUE) low = fixedMin;
                        /**
                         * Wide ranges get no decimals, narrower ranges get more
                         */
                        float range = Math.abs(high - low);
                        if (range > 5000) {
                            fmtDecimal1.setMaximumFractionDigits(0);
                            fmtDecimal1.setMinimumFractionDigits(0);
                            formattedValue = fmtDecimal1.format(newValue);
                        } else if (range < 10 && range >= 0.3) {
                            fmtDecimal1.setMaximumFractionDigits(1);
                            fmtDecimal1.setMinimumFractionDigits(1);
                            formattedValue = fmtDecimal1.format(newValue);
                        } else if (range < 0.3 && range >= 0.03) {
                            fmtDecimal1.setMaximumFractionDigits(2);
                            fmtDecimal1.setMinimumFractionDigits(2);
                            formattedValue = fmtDecimal1.format(newValue);
                        } else if (range < 0.03) {
                            fmtDecimal1.setMaximumFractionDigits(3);
                            fmtDecimal1.setMinimumFractionDigits(3);
                            formattedValue = fmtDecimal1.format(newValue);
                        }
                        // NumberFormat.getInstance follows the default locale, so negative zero
                        // can come out with either '.' or ',' as the separator. newValue is also
                        // reset to 0 so that a value shown as zero does not start the negative
                        // hold below.
                        if (formattedValue.equals("-0.0")) {
                            formattedValue = "0.0";
                            newValue = 0f;
                        }
                        if (formattedValue.equals("-0")) {
                            formattedValue = "0";
                            newValue = 0f;
                        }
                        if (formattedValue.equals("-0,0")) {
                            formattedValue = "0,0";
                            newValue = 0f;
                        }
                        if (formattedValue.equals("-0,00")) {
                            formattedValue = "0,00";
                            newValue = 0f;
                        }
                        if (formattedValue.equals("-0,000")) {
                            formattedValue = "0,000";
                            newValue = 0f;
                        }
                        if (formattedValue.equals("-0.00")) {
                            formattedValue = "0.00";
                            newValue = 0f;
                        }
                        if (formattedValue.equals("-0.000")) {
                            formattedValue = "0.000";
                            newValue = 0f;
                        }
                    }
                }
                // This repeats the negative-zero cleanup for the whole-number and fixed
                // one-decimal paths, which skip the block above.
                if ("-0.00".equals(formattedValue)) {
                    formattedValue = "0.00";
                    newValue = 0f;
                } else if ("-0.0".equals(formattedValue)) {
                    formattedValue = "0.0";
                    newValue = 0f;
                } else if ("-0".equals(formattedValue)) {
                    formattedValue = "0";
                    newValue = 0f;
                }
                lastValue = newValue;
                invalidate();
            }
            // A negative value starts, or extends, a five-second hold that fitText and animate use
            // for the dash offset.
            if (newValue < 0) {
                holdTime = nowMs + 5000L;
            }
            value = newValue;
        } else if (lastUpdate == 0 && newValue == 0 && lastValue != newValue) {
            lastValue = newValue;
            value = newValue;
            if (isLoading()) {
                formattedValue = "...";
            } else {
                formattedValue = "-";
            }
            lastRawValue = Float.MIN_VALUE;
            invalidate();
        }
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

    /**
     * This is an offset in pixels, set from the width of a dash. It is used only by the small
     * layout.
     */
    private float dashHalfWidth;

    /**
     * Per-frame step: shrinks the dash offset once the hold time has passed and eases the rotation
     * towards its target.
     */
    @Override
    public final void animate() {
        frameCounter++;
        // After the hold ends, the dash offset shrinks by 1 px per frame. Reaching 0 clears the
        // hold.
        if (dashHalfWidth > 0 && nowMs > holdTime) {
            dashHalfWidth -= 1;
            if (dashHalfWidth <= 0)
                holdTime = 0L;
        }
        /**
         * If the target and the current rotation are not the same, do some work.
         */
        if (rotation != targetRotation) {
            invalidate();
            // frameCounter is incremented here as well as at the top. While it is below 55, the
            // rotation jumps straight to its target.
            if (frameCounter++ < 55) {
                rotation = targetRotation;
            }
            float diff = Math.abs(rotation - targetRotation);
            // Each frame moves one tenth of the remaining difference and snaps once it is under
            // 0.1. For example, 30 degrees steps by 3, then by 2.7, and so on.
            if (diff >= 0.1f) {
                if (rotation < targetRotation) {
                    rotation += diff / 10f;
                } else {
                    rotation -= diff / 10f;
                }
            } else {
                rotation = targetRotation;
            }
        }
    }

    /**
     * Returns true if this gauge is showing its border
     */
    @Override
    public final boolean isShowBorder() {
        return showBorder;
    }

    @Override
    public final String getLabel() {
        return subtitle;
    }

    float scale = 1;
    private final RectF tickRectSmall = new RectF(
            displayScale * 16.0F,
            displayScale * -45.0F,
            displayScale * 22.0F,
            displayScale * -49.0F),
            tickRectMedium = new RectF(
                    displayScale * 20.0F,
                    displayScale * -68.0F,
                    displayScale * 28.0F,
                    displayScale * -74.0F),
            tickRectLarge = new RectF(
                    displayScale * 25.0F,
                    displayScale * -88.0F,
                    displayScale * 35.0F,
                    displayScale * -96.0F);

}
