/*
 * Draws a drive-cycle readiness panel: a background bitmap, a centered title and, for twelve
 * monitors, a name with a Complete, Incomplete or Not avail status decoded bit by bit from three
 * values read from TorqueData. setType fixes the size and center, then rebuilds the background
 * through recycle and prepare; createBitmap serves it from the configured background file or a
 * default drawable. Each draw also writes a request line to the file logger at most once per 1.5
 * seconds. Whether such a write has ever happened picks the message shown while the gating value
 * is absent. setValue converts readings by unit preferences into a one-decimal string and its text
 * bounds, keeping multiplier and offset between calls.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.LocalStrings;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Widget;

public final class Readyness extends Widget {

    /**
     * Half of the scaled width and height, set in setType; used as the rotation pivot and as the
     * horizontal center for the title and the fallback message.
     */
    private int centerY;
    private int centerX;

    /**
     * Background loaded at the current width and height; null after recycle or when createBitmap
     * returns null, in which case draw skips it.
     */
    private Bitmap cachedBitmap;
    /**
     * Last code passed to setType and returned by getType; it starts as "8" while width and height
     * still hold the 100×60 default.
     */
    private String sizeCode = "8";
    private boolean showBorder = false;

    private int size7Index = 2;
    private int size11Index = 1;

    private int size8Index = 0;

    private int sizeIndex = size8Index;

    private RectF bounds = new RectF();

    /**
     * Default 100×60 size until setType replaces it.
     */
    private int width = (int) (100 * PrefCache.displayScale);
    private int height = (int) (60 * PrefCache.displayScale);

    /**
     * Formats converted values with exactly one decimal digit in the default locale, as set in the
     * constructor, so 62.137 shows as 62.1.
     */
    private final NumberFormat numberFormat = NumberFormat.getInstance();

    private int spareInt;

    /**
     * Last converted value; it starts at 0, so a first reading that converts to 0 leaves
     * formattedValue at "-".
     */
    private float lastValue;

    /**
     * Unit text plus its bounds at the 55, 40 and 24d paints, filled by setUnit; the unit string
     * also selects the conversion in setValue.
     */
    private String unitText = "";
    private final Rect unitBounds = new Rect();
    private final Rect unitSubBounds = new Rect();
    private final Rect unitAltBounds = new Rect();

    private String valueText = "";
    private final Rect valueBounds = new Rect();
    private final Rect valueSubBounds = new Rect();
    private final Rect valueAltBounds = new Rect();

    private String formattedValue = "-";
    private final Rect formattedBounds = new Rect();
    private final Rect formattedSubBounds = new Rect();
    private final Rect formattedAltBounds = new Rect();
    private final float scale = PrefCache.displayScale;
    private long lastRequestTime = 0;
    private boolean ecuResponded = false;
    /**
     * Names indexed like the supported and ready arrays built in draw: entries 0 to 3 use bits of
     * the first decoded value, entries 4 to 11 bits of the second and third.
     */
    public String[] monitorNames = {
            LocalStrings.lookup("Misfire"),
            LocalStrings.lookup("Fuel System"),
            LocalStrings.lookup("Components"),
            LocalStrings.lookup("Reserved"),
            LocalStrings.lookup("Catalyst"),
            LocalStrings.lookup("Heated Catalyst"),
            LocalStrings.lookup("Evaporative Sys"),
            LocalStrings.lookup("Secondary Air Sys"),
            LocalStrings.lookup("A/C Refrigerant"),
            LocalStrings.lookup("O2 Sensor"),
            LocalStrings.lookup("O2 Sensor Heater"),
            LocalStrings.lookup("EGR System")

    };

    /**
     * Conversion applied in setValue as value * multiplier + offset; kept between calls, so a unit
     * outside the four handled groups keeps whatever pair was set last.
     */
    float multiplier = 1;
    float offset = 0;


    /**
     * Static, so each constructor call reassigns it with the same lookup.
     */
    private static String driveCycleTitle;

    public Readyness() {
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
        driveCycleTitle = LocalStrings.lookup("Current Drive Cycle Status");
    }

    @Override
    public final void recycle() {
        cachedBitmap = null;
    }

    @Override
    public final void prepare() {
        if (cachedBitmap == null) {
            cachedBitmap = createBitmap(width, height);
        }
    }

    @Override
    public final void draw(final Canvas canvas) {

        // -9999 means no position set yet, and the widget is then centered on the canvas: a
        // 300×300 widget on a 1000×800 canvas lands at 350, 250.
        if (posX == -9999) {
            posY = canvas.getHeight() / 2 - height / 2;
            posX = canvas.getWidth() / 2 - width / 2;
        }

        canvas.save();
        if (rotation != 0f) {
            // Rotates about the widget center expressed in canvas coordinates.
            canvas.rotate(rotation, posX + centerX, posY + centerY);
        }

        bounds.left = posX;
        bounds.right = posX + width;
        bounds.top = posY;
        bounds.bottom = posY + height;


        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            canvas.drawBitmap(cachedBitmap, posX, posY, null);
        }
        // From here on, text positions are relative to the widget's top-left corner.
        canvas.translate(posX, posY);


        String longunits = driveCycleTitle;


        // Measures into unitBounds to center the title on centerX, which overwrites the bounds
        // setUnit stored there.
        PaintPalette.whiteTextPaint17.getTextBounds(longunits, 0, longunits.length(), unitBounds);
        canvas.drawText(longunits, centerX - (unitBounds.width() / 2), 46 * scale, PaintPalette.whiteTextPaint17);


        final float textTop = 58 * scale;

        // The value for 0xFF122A gates the table; the other ids are cast without a null check, so
        // they must be present whenever this one is.
        if (TorqueData.getPidAsValue(0xFF122A) != null) {
            ((Number) TorqueData.getPidAsValue(0xFF1227)).intValue();
            int DTCmonitorsByte1 = ((Number) TorqueData.getPidAsValue(0xFF1228)).intValue();
            int DTCmonitorsByte2 = ((Number) TorqueData.getPidAsValue(0xFF1229)).intValue();

            int DTCmonitorsByte4 = ((Number) TorqueData.getPidAsValue(0xFF122A)).intValue();
            boolean[] supported = new boolean[12];
            boolean[] ready = new boolean[12];
            // A set bit marks a supported monitor; a clear bit in the completion bits marks a finished test.
            supported[0] = (extractBits(DTCmonitorsByte1, 0, 1) == 1);
            supported[1] = (extractBits(DTCmonitorsByte1, 1, 1) == 1);
            supported[2] = (extractBits(DTCmonitorsByte1, 2, 1) == 1);
            supported[3] = (extractBits(DTCmonitorsByte1, 3, 1) == 1);

            // Monitors 4 to 11 take their support bits from all eight bits of the second value,
            // lowest bit first.
            supported[4] = (extractBits(DTCmonitorsByte2, 0, 1) == 1);
            supported[5] = (extractBits(DTCmonitorsByte2, 1, 1) == 1);
            supported[6] = (extractBits(DTCmonitorsByte2, 2, 1) == 1);
            supported[7] = (extractBits(DTCmonitorsByte2, 3, 1) == 1);
            supported[8] = (extractBits(DTCmonitorsByte2, 4, 1) == 1);
            supported[9] = (extractBits(DTCmonitorsByte2, 5, 1) == 1);
            supported[10] = (extractBits(DTCmonitorsByte2, 6, 1) == 1);
            supported[11] = (extractBits(DTCmonitorsByte2, 7, 1) == 1);


            // Completion for monitors 0 to 3 comes from the high nibble of the first value, and
            // for 4 to 11 from the third; a first value of 0x15 marks monitor 0 supported and
            // incomplete.
            ready[0] = (extractBits(DTCmonitorsByte1, 4, 1) == 0);
            ready[1] = (extractBits(DTCmonitorsByte1, 5, 1) == 0);
            ready[2] = (extractBits(DTCmonitorsByte1, 6, 1) == 0);
            ready[3] = (extractBits(DTCmonitorsByte1, 7, 1) == 0);

            ready[4] = (extractBits(DTCmonitorsByte4, 0, 1) == 0);
            ready[5] = (extractBits(DTCmonitorsByte4, 1, 1) == 0);
            ready[6] = (extractBits(DTCmonitorsByte4, 2, 1) == 0);
            ready[7] = (extractBits(DTCmonitorsByte4, 3, 1) == 0);
            ready[8] = (extractBits(DTCmonitorsByte4, 4, 1) == 0);
            ready[9] = (extractBits(DTCmonitorsByte4, 5, 1) == 0);
            ready[10] = (extractBits(DTCmonitorsByte4, 6, 1) == 0);
            ready[11] = (extractBits(DTCmonitorsByte4, 7, 1) == 0);

            // Rows start 71 scaled pixels down and step by 18, so the twelfth row sits at 269,
            // inside the 300-pixel size of code "8".
            float rowY = textTop + (13 * PrefCache.displayScale);

            // The loop bound comes from supported, so monitorNames must have at least as many
            // entries.
            for (int monitor = 0; monitor < supported.length; monitor++) {
                String title = monitorNames[monitor] + ":";
                Paint statusPaint;
                String status;
                // An unsupported monitor shows Not avail in gray whatever its completion bit says.
                if (supported[monitor]) {
                    if (ready[monitor]) {
                        status = LocalStrings.lookup("Complete");
                        statusPaint = PaintPalette.greenTextPaint17;
                    } else {
                        status = LocalStrings.lookup("Incomplete");
                        statusPaint = PaintPalette.yellowTextPaint17;
                    }
                } else {
                    status = LocalStrings.lookup("Not avail");
                    statusPaint = PaintPalette.grayTextPaint17;
                }


                PaintPalette.whiteTextPaint17.getTextBounds(title, 0, title.length(), unitBounds);
                // Titles are right-aligned to end at x 175 and statuses start at 180, leaving a
                // five-pixel gap before scaling.
                canvas.drawText(title, (175 * PrefCache.displayScale) - unitBounds.width(), rowY, PaintPalette.whiteTextPaint17);

                canvas.drawText(status, (180 * PrefCache.displayScale), rowY, statusPaint);

                rowY += 18 * PrefCache.displayScale;

            }


        } else {
            // ecuResponded becomes true only once a request is written below, so the text moves
            // from waiting to not supported after the first write while the gating value is still
            // missing.
            if (!ecuResponded) {
                longunits = LocalStrings.lookup("Waiting for OBD Connection...");
            } else {
                longunits = LocalStrings.lookup("Not supported by ECU");
            }
            PaintPalette.whiteTextPaint17.getTextBounds(longunits, 0, longunits.length(), unitBounds);
            canvas.drawText(longunits, centerX - (unitBounds.width() / 2), 156 * scale, PaintPalette.whiteTextPaint17);
        }


        // The border is drawn after restore, in unrotated canvas coordinates at posX and posY.
        canvas.restore();

        if (showBorder) {
            bounds.left = posX;
            bounds.right = posX + width;
            bounds.top = posY;
            bounds.bottom = posY + height;

            canvas.drawRoundRect(bounds, 4, 4, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(bounds, 4, 4, PaintPalette.orangeStrokePaint);
        }


        // Work out if we need a feed....
        if (lastRequestTime < (System.currentTimeMillis() - 1500)) {
            try {
                if (TorqueData.getFileLogger().isAvailable()) {
                    ecuResponded = true;
                    TorqueData.getFileLogger().writeLine("0141\r");
                }
            } catch (IOException e) {
            }
            // The timestamp is updated whether the write happened, was skipped or threw, so
            // attempts come at most every 1.5 seconds; since it starts at 0, the first draw tries
            // at once.
            lastRequestTime = System.currentTimeMillis();
        }


    }

    // Returns 'length' bits of an 8 bit value, starting at bit 'start' counted from the least significant bit.
    public final int extractBits(int value, int start, int length) {

        // Positions count from the right of an 8-character string: value 0x35 pads to 00110101,
        // and start 2, length 1 takes substring 5 to 6, giving 1. Values must lie in 0 to 255 and
        // start plus length must not exceed 8, since longer binary strings are not trimmed.
        int stop = 8 - start;
        String dtc_byte_bit_string = Integer.toBinaryString(value);

        // make sure the dtc_byte_bit_string has a length of 8 bits (some will have leading zeros)
        if (dtc_byte_bit_string.length() < 8) {
            // Prepends zeros until the string is 8 characters, so the right-based positions line
            // up with bit numbers.
            for (int c = dtc_byte_bit_string.length(); c < 8; c++) {
                dtc_byte_bit_string = "0" + dtc_byte_bit_string;
            }
        }


        String bit_str = dtc_byte_bit_string.substring(stop - length, stop);


        return Integer.parseInt(bit_str, 2);

    }

    public Bitmap createBitmap(final int width, final int height) {
        // A disabled widget gets no background, and draw then skips the bitmap.
        if (disabled) {
            return null;
        }

        Bitmap bitmap = null;
        final DialSettings dp = TorqueData.getDataProvider();
        if (dp != null && dp.getDisplayBackgroundFile() != null) {
            // The configured background file is tried first, scaled to the widget size; if none is
            // set or it does not load, the default square drawable is used.
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(),
                    dp.getDisplayBackgroundFile(), BitmapLoader.DEFAULT_MODE, width, height);
        }
        if (bitmap == null) {
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(),
                    ResourceIds.Drawable.defaultsquare, BitmapLoader.DEFAULT_MODE, width, height);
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
        return 1.0f;
    }

    @Override
    public final int getX() {
        return posX;
    }

    @Override
    public final int getY() {
        return posY;
    }

    /**
     * Scale requests are ignored. Size changes only through setType, and getScale always
     * reports 1.
     */
    @Override
    public final void setScale(final float scale) {
    }

    @Override
    public void setShowBorder(final boolean outline) {
        showBorder = outline;
    }

    @Override
    public void setType(final String code) {
        sizeCode = code;
        // Sizes are before scaling: code "11" at display scale 1.5 becomes 345 by 345 with center
        // 172.
        if (code.equals("7")) {
            height = 140;
            width = 140;
            sizeIndex = size7Index;
        } else if (code.equals("11")) {
            height = 230;
            width = 230;
            sizeIndex = size11Index;
        } else if (code.equals("8")) {
            height = 300;
            width = 300;
            sizeIndex = size8Index;
        }

        width = (int) (width * PrefCache.displayScale);
        height = (int) (height * PrefCache.displayScale);
        centerX = width / 2;
        centerY = height / 2;

        // A background made at an earlier size is dropped, so it is made again at this one.
        recycle();
        prepare();
    }

    @Override
    public String getType() {
        return sizeCode;
    }

    @Override
    public final void setUnit(final String units) {
        unitText = units;
        // Bounds are measured at three text sizes and kept in fields; draw in this class uses only
        // the 17-size paints.
        PaintPalette.whiteTextPaint55.getTextBounds(units, 0, units.length(), unitBounds);
        PaintPalette.whiteTextPaint40.getTextBounds(units, 0, units.length(), unitSubBounds);
        PaintPalette.whiteTextPaint24d.getTextBounds(units, 0, units.length(), unitAltBounds);
    }

    @Override
    public String getUnit() {
        return unitText;
    }

    @Override
    public final void setLabel(final String text) {
        valueText = text;
        PaintPalette.whiteTextPaint55.getTextBounds(valueText, 0, valueText.length(), valueBounds);
        PaintPalette.whiteTextPaint40.getTextBounds(valueText, 0, valueText.length(), valueSubBounds);
        PaintPalette.whiteTextPaint24d.getTextBounds(valueText, 0, valueText.length(), valueAltBounds);
    }

    @Override
    public final void setValue(final float value, final long timeval) {
        // Speeds are taken as km/h: with mphPref the unit becomes mph and 100 converts to 62.1;
        // otherwise an mph unit is switched back to km/h with no scaling.
        if (unitText.toLowerCase().equals("km/h") || unitText.toLowerCase().equals("mph")) {
            if (PrefCache.getBoolean("mphPref", false)) {
                if (unitText.toLowerCase().equals("km/h")) {
                    setUnit("mph");
                }
                multiplier = 0.62137119f;
                offset = 0;
            } else //noinspection ConstantConditions
                if (!PrefCache.getBoolean("mphPref", false)) {
                    if (unitText.toLowerCase().equals("mph")) {
                        setUnit("km/h");
                    }
                    multiplier = 1;
                    offset = 0;
                }
        }

        // Distance follows the same pattern: feetPref turns m into ft with factor 3.28084, so 10
        // shows as 32.8.
        if ("ft".equals(unitText.toLowerCase()) || "m".equals(unitText.toLowerCase())) {
            if (PrefCache.getBoolean("feetPref", false)) {
                if ("m".equals(unitText.toLowerCase())) {
                    setUnit("ft");
                }
                multiplier = 3.28084f;
                offset = 0;
            } else //noinspection ConstantConditions
                if (!PrefCache.getBoolean("feetPref", false)) {
                    if ("ft".equals(unitText.toLowerCase())) {
                        setUnit("m");
                    }
                    multiplier = 1;
                    offset = 0;
                }
        }

        // Temperatures arrive in °C, and comparisons are lowercased so "°C" and "°c" both match;
        // with celsius off, 20 becomes 20 × 1.8 + 32 = 68.0 °F.
        if (unitText.toLowerCase().equals("°c") || unitText.toLowerCase().equals("°f")) {
            if (!PrefCache.getBoolean("celsius", true)) {
                if (unitText.toLowerCase().equals("°c")) {
                    setUnit("°F");
                }
                offset = 32;
                multiplier = 1.8f;
            } else if (PrefCache.getBoolean("celsius", true)) {
                if (unitText.toLowerCase().equals("°f")) {
                    setUnit("°C");
                }
                multiplier = 1;
                offset = 0;
            }
        }


        // Pressure is taken as psi; psiSetting true keeps it unscaled, false switches the unit to
        // bar and 100 becomes 6.9.
        if ("psi".equals(unitText.toLowerCase()) || "bar".equals(unitText.toLowerCase())) {
            if (PrefCache.getBoolean("psiSetting", true)) {
                if ("bar".equals(unitText.toLowerCase())) {
                    setUnit("psi");
                }
                multiplier = 1;
                offset = 0;
            } else //noinspection ConstantConditions
                if (!PrefCache.getBoolean("psiSetting", true)) {
                    if ("psi".equals(unitText.toLowerCase())) {
                        setUnit("bar");

                    }
                    multiplier = 0.068947576f;
                    offset = 0;
                }

        }

        final float newv = (value * multiplier) + offset;
        // Text and its bounds at three sizes are recomputed, and the widget invalidated, only when
        // the converted value changes.
        if (newv != lastValue) {
            formattedValue = numberFormat.format(newv);
            PaintPalette.yellowTextPaint128.getTextBounds(
                    formattedValue, 0, formattedValue.length(), formattedBounds);
            PaintPalette.yellowTextPaint96.getTextBounds(
                    formattedValue, 0, formattedValue.length(), formattedSubBounds);
            PaintPalette.yellowTextPaint64.getTextBounds(
                    formattedValue, 0, formattedValue.length(), formattedAltBounds);
            lastValue = newv;
            invalidate();
        }
    }

    @Override
    public final void setX(final int posX) {
        // Marks the widget dirty so the new position is picked up.
        this.posX = posX;
        dirty = true;
    }

    @Override
    public final void setY(final int posY) {
        this.posY = posY;
        dirty = true;
    }

    @Override
    public final void animate() {
        // While rotation differs from targetRotation and the counter is under 55, rotation is set
        // straight to the target. Otherwise it moves a tenth of the remaining gap per call, from 0
        // toward 90 going 9, then 17.1, and snaps once less than 0.1 away.
        frameCounter++;
        if (rotation != targetRotation) {
            invalidate();

            if (frameCounter++ < 55) {
                rotation = targetRotation;

            }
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

    @Override
    public final boolean isShowBorder() {
        return showBorder;
    }

    @Override
    public final String getLabel() {
        return valueText;
    }

}
