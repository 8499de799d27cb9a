/*
 * Draws a GPS status widget on an Android canvas: a background image, a title, latitude and
 * longitude in degrees, minutes and seconds, and lines for bearing, satellite counts and
 * precision. setType picks a square size from a size code, scales it by the display density and
 * loads the background; prepare reloads the background after recycle has dropped it. Each draw
 * call reads its figures straight from TorqueData by id rather than from setValue, formats them,
 * and lays text out top to bottom by advancing the shared textY field. animate eases the rotation
 * inherited from Widget toward its target, and draw applies it around the widget centre.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;

import java.text.NumberFormat;

import app.recorder.Widget;
import app.recorder.TorqueData;
import app.recorder.Log2;
import app.recorder.ResourceIds;
import app.recorder.PrefCache;
import app.recorder.LocalStrings;
import app.recorder.DialSettings;
import app.recorder.BitmapLoader;
import app.recorder.PaintPalette;

public class GPSPosition extends Widget {
    /**
     * Running baseline for the text rows in widget-local coordinates. draw resets it and then
     * advances it row by row, and drawMultilineText also advances it, so its value depends on call
     * order within a frame.
     */
    float textY;

    private Bitmap gaugeBitmap;

    private int gaugeWidth, gaugeHeight;

    private String sizeCode = "8";

    private boolean highlighted = false;

    /**
     * Internal size tiers chosen by setType from the size code: "7" gives small, "11" gives medium
     * and "8" gives large. Large is the default before setType runs.
     */
    private int smallSizeMode = 2, mediumSizeMode = 1, largeSizeMode = 0;
    private int sizeMode = largeSizeMode;

    private float lastRotation;
    private float lastScale;

    private RectF drawBounds = new RectF();

    private RectF highlightBounds = new RectF();

    private int halfWidth;
    private int halfHeight;

    private NumberFormat oneDecimalFormat = NumberFormat.getInstance();
    private NumberFormat wholeFormat = NumberFormat.getInstance();

    private String topLabel = "";
    private final Rect textBounds = new Rect();
    private final Rect subLabelBounds = new Rect();
    private final Rect unitBounds = new Rect();

    private String bottomLabel = "";

    private final Rect bottomLabelBounds = new Rect();
    private final Rect bottomSubLabelBounds = new Rect();
    private final Rect bottomUnitBounds = new Rect();

    private String emptyValue = "-";

    private final Rect valueBounds = new Rect();
    private final Rect valueSubBounds = new Rect();
    private final Rect valueUnitBounds = new Rect();

    /**
     * Copied once at construction, so the row spacing in draw uses the scale from that moment,
     * while setType reads PrefCache.displayScale afresh for the gauge size.
     */
    private final float density = PrefCache.displayScale;

    /**
     * halfWidth and halfHeight stay 0 until setType runs. Centring of text and the rotation pivot
     * therefore depend on setType having been called before draw.
     */
    public GPSPosition(){
        // Provisional 100 by 60 size, scaled by density, used only until setType replaces it with
        // a square size.
        gaugeWidth = (int) (100 * PrefCache.displayScale);
        gaugeHeight = (int) (60 * PrefCache.displayScale);

        oneDecimalFormat.setMaximumFractionDigits(1);
        oneDecimalFormat.setMinimumFractionDigits(1);

        wholeFormat.setMaximumFractionDigits(0);
        wholeFormat.setMinimumFractionDigits(0);
    }

    @Override
    public final void recycle() {
        // Cleared so that the next prepare reloads it.
        gaugeBitmap = null;
    }

    @Override
    public final void prepare() {
        if (gaugeBitmap == null) {
            // Loaded at the current gauge size, so a setType call between recycle and prepare
            // gives a bitmap of the new size.
            gaugeBitmap = loadBackground(gaugeWidth, gaugeHeight);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // Centre on the canvas when no position has been set yet
        if (posX == -9999) {
            // Worked example: a 1080 by 1920 canvas and a 300 by 300 gauge give posX = 540 - 150 =
            // 390 and posY = 960 - 150 = 810.
            posY = (canvas.getHeight() / 2) - (gaugeHeight / 2);
            posX = (canvas.getWidth() / 2) - (gaugeWidth / 2);
        }
        canvas.save();
        if (rotation != 0) {
            // Pivots on the widget centre. halfWidth and halfHeight come from setType, so the
            // pivot is the top-left corner until setType has run.
            canvas.rotate(rotation, posX + halfWidth, posY + halfHeight);
        }

        // Restarted every frame because the rows below add to it. Starting at 60 * density, the
        // baselines fall at 78, 114, 142, 178, 206, 229, 247 and 265 times density, which fits
        // inside the 300-unit large size.
        textY = 60 * density;
        drawBounds.left = posX;
        drawBounds.right = posX + gaugeWidth;
        drawBounds.top = posY;
        drawBounds.bottom = posY + gaugeHeight;

        // The background is null when bitmaps are disabled or decoding failed. Drawing a recycled
        // bitmap throws.
        if (gaugeBitmap != null && !gaugeBitmap.isRecycled()) {
            canvas.drawBitmap(gaugeBitmap, posX, posY, null);
        }

        // From here on, coordinates are relative to the widget's top-left corner. This is what
        // lets drawCenteredText and drawLabelLine centre on halfWidth alone. canvas.restore below
        // undoes both this translation and the rotation.
        canvas.translate(posX, posY);
        String title = LocalStrings.lookup("GPS Position");
        PaintPalette.whiteTextPaint17.getTextBounds(title, 0, title.length(), textBounds);
        canvas.drawText(title, halfWidth - (textBounds.width() / 2), 48 * density, PaintPalette.whiteTextPaint17);

        // Any exception from the reads, casts or formatting below is logged, and the remaining
        // rows are skipped for this frame. Because of the catch, canvas.restore still runs and the
        // save/restore pair stays balanced.
        try {


            Double latValue = ((Number) TorqueData.getPidValue(0xff1006)).doubleValue();
            Double lonValue = ((Number) TorqueData.getPidValue(0xff1005)).doubleValue();

            Float bearing = (Float) TorqueData.getPidValue(0xFF123B);
            Float satellitesLocked = (Float) TorqueData.getPidValue(0xFF123A);
            Float satellitesVisible = (Float) TorqueData.getPidValue(0xFF1262);
            Float accuracy = (Float) TorqueData.getPidValue(0xFF1239);

            String latString = "...";
            String lonString = "...";
            String bearingString = "...";
            String lockedString = "...";
            String visibleString = "...";
            String accuracyString = "...";

            // Only latValue gates this group. The longitude, bearing and accuracy strings are
            // formatted together with it.
            if (latValue != null) {
                // Location.convert with FORMAT_SECONDS yields colon-separated degrees, minutes and
                // decimal seconds.
                latString = Location.convert(latValue, Location.FORMAT_SECONDS);
                lonString = Location.convert(lonValue, Location.FORMAT_SECONDS);
                bearingString = oneDecimalFormat.format(bearing);
                accuracyString = wholeFormat.format(accuracy);
            }

            // The satellite counts are gated one by one. A missing count leaves its "..."
            // placeholder, while the other values are still shown.
            if (satellitesLocked != null) {
                lockedString = wholeFormat.format(satellitesLocked);
            }

            if (satellitesVisible != null) {
                visibleString = wholeFormat.format(satellitesVisible);
            }

            String label = LocalStrings.lookup("Latitude");
            textY += (18 * density);
            drawLabelLine(canvas, label, textY, false);
            textY += (36 * density);
            drawCenteredText(canvas, latString, textY);

            // Extra gap between the latitude block and the longitude block. This is separate from
            // the 18 and 36 steps that place the label and the value within a block.
            textY += (10 * density);

            label = LocalStrings.lookup("Longitude");
            textY += (18 * density);
            drawLabelLine(canvas, label, textY, false);
            textY += (36 * density);
            drawCenteredText(canvas, lonString, textY);

            textY += (10 * density);

            label = LocalStrings.lookup("Other GPS information");
            textY += (18 * density);
            drawLabelLine(canvas, label, textY, false);

            textY += (5 * density);

            // Indented rows start at a fixed x of 34 * density instead of being centred, so long
            // lines grow to the right.
            label = LocalStrings.lookup("GPS Bearing:") + " " + bearingString + "°";
            textY += (18 * density);
            drawLabelLine(canvas, label, textY, true);

            label = LocalStrings.lookup("Satellites:") + " " + lockedString + " " + LocalStrings.lookup("locked") + ", " + visibleString + " " + LocalStrings.lookup("visible");
            textY += (18 * density);
            drawLabelLine(canvas, label, textY, true);

            label = LocalStrings.lookup("Precision:") + " " + accuracyString + "m";
            textY += (18 * density);
            drawLabelLine(canvas, label, textY, true);
        } catch (Throwable t) {
            Log2.logError(t);
        }
        canvas.restore();

        // Drawn after restore, so the highlight box sits in unrotated screen coordinates even when
        // the widget is rotated. The fill goes first so that the orange outline stays on top.
        if (highlighted) {
            drawBounds.left = posX;
            drawBounds.right = posX + gaugeWidth;
            drawBounds.top = posY;
            drawBounds.bottom = posY + gaugeHeight;
            canvas.drawRoundRect(drawBounds, 4, 4, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(drawBounds, 4, 4, PaintPalette.orangeStrokePaint);
        }

    }

    /**
     * Degrees are truncated toward zero, and minutes use the absolute remainder. Example: 12.5
     * gives "12 30 0.0", and -12.5 gives "-12 30 0.0", so only the degree part carries the sign.
     */
    private String formatDms(float degree) {
        int degrees = (int) degree;
        double minutes = (Math.abs(degree - degrees)) * 60;
        int minutesInt = (int) minutes;
        double seconds = (minutes - minutesInt) * 60;
        return degrees + " " + minutesInt + " " + seconds;
    }

    public final void drawCenteredText(Canvas c, String text, float y) {
        // textBounds is a shared scratch rectangle and is overwritten by every measurement. The x
        // is centred on halfWidth, which assumes the canvas has been translated to the widget
        // origin as draw does.
        PaintPalette.yellowTextPaint42.getTextBounds(text, 0, text.length(), textBounds);
        c.drawText(text, halfWidth - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint42);
    }

    public final void drawLabelLine(Canvas c, String text, float y, boolean indented) {
        PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), textBounds);
        if (indented) {
            c.drawText(text, 34 * density, y, PaintPalette.whiteTextPaint17);
        } else {
            c.drawText(text, halfWidth - (textBounds.width() / 2), y, PaintPalette.whiteTextPaint17);
        }
    }

    /**
     * Each line is drawn centred in the large yellow paint. After each newline, y becomes textY +
     * 18 * displayScale, and that value is also stored in textY, so later lines follow the shared
     * field rather than the y passed in. Example: "A\nB" draws A at y and B at textY + 18 * scale.
     * A trailing newline leaves an empty remainder, which is not drawn.
     */
    public final void drawMultilineText(Canvas c, String str, float y) {
        if (str.contains("\n")) {
            while (str.contains("\n")) {
                String s = str.substring(0, str.indexOf("\n"));
                str = str.substring(str.indexOf("\n") + 1, str.length());
                PaintPalette.yellowTextPaint64b.getTextBounds(s, 0, s.length(), textBounds);
                c.drawText(s, halfWidth - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint64b);
                y = textY += 18 * PrefCache.displayScale;
            }
            if (str.length() > 0) {
                PaintPalette.yellowTextPaint64b.getTextBounds(str, 0, str.length(), textBounds);
                c.drawText(str, halfWidth - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint64b);
            }
        } else {
            PaintPalette.yellowTextPaint64b.getTextBounds(str, 0, str.length(), textBounds);
            c.drawText(str, halfWidth - (textBounds.width() / 2), y, PaintPalette.yellowTextPaint64b);
        }
    }

    public Bitmap loadBackground(int width, int height) {
        // A disabled widget gets no background, and draw then skips the bitmap.
        if (disabled) {
            return null;
        }
        Bitmap bitmap = null;
        DialSettings dialSettings = TorqueData.getDataProvider();
        // A background file chosen in the data provider's settings takes priority. If there is
        // none, or loading it returns null, the bundled default square drawable is used instead.
        if (dialSettings != null && dialSettings.getDisplayBackgroundFile() != null) {
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.getDisplayBackgroundFile(), BitmapLoader.DEFAULT_MODE, width, height);
        }
        if (bitmap == null) {
            bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultsquare, BitmapLoader.DEFAULT_MODE, width, height);
        }
        return bitmap;
    }

    @Override
    public void setX(int x) {
        posX = x;
        // Marks the widget as needing to be redrawn or saved after a move.
        dirty = true;
    }

    @Override
    public void setY(int y) {
        posY = y;
        dirty = true;
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void setShowBorder(boolean b) {
        highlighted = b;
    }

    @Override
    public void setType(String sizeCode) {
        this.sizeCode = sizeCode;
        if (sizeCode.equals("7")) {
            gaugeHeight = 140;
            gaugeWidth = 140;
            sizeMode = smallSizeMode;
        } else if (sizeCode.equals("11")) {
            gaugeHeight = 230;
            gaugeWidth = 230;
            sizeMode = mediumSizeMode;
        } else if (sizeCode.equals("8")) {
            gaugeHeight = 300;
            gaugeWidth = 300;
            sizeMode = largeSizeMode;
        }
        // The table sizes are in density-independent units. At displayScale 2.0, code "11" gives
        // 460 by 460 with halfWidth 230.
        gaugeWidth = (int) (gaugeWidth * PrefCache.displayScale);
        gaugeHeight = (int) (gaugeHeight * PrefCache.displayScale);

        halfWidth = gaugeWidth / 2;
        halfHeight = gaugeHeight / 2;
        // Loaded straight away rather than on the next prepare, so the background always matches
        // the new size.
        gaugeBitmap = loadBackground(gaugeWidth, gaugeHeight);
    }

    @Override
    public String getType() {
        return sizeCode;
    }

    @Override
    public int getX() {
        return posX;
    }

    @Override
    public int getY() {
        return posY;
    }

    @Override
    public int getHeight() {
        return gaugeHeight;
    }

    @Override
    public int getWidth() {
        return gaugeWidth;
    }

    @Override
    public float getScale() {
        return 1.0f;
    }


    /**
     * The label is stored and measured with three paint sizes. The measurements are cached in the
     * top-label bounds rectangles.
     */
    @Override
    public void setUnit(String label) {
        this.topLabel = label;
        PaintPalette.whiteTextPaint55.getTextBounds(label, 0, label.length(), textBounds);
        PaintPalette.whiteTextPaint40.getTextBounds(label, 0, label.length(), subLabelBounds);
        PaintPalette.whiteTextPaint24d.getTextBounds(label, 0, label.length(), unitBounds);
    }

    @Override
    public String getUnit() {
        return topLabel;
    }

    /**
     * Works the same way as setUnit, but for the bottom label and its own three bounds rectangles.
     */
    @Override
    public void setLabel(String label) {
        this.bottomLabel = label;
        PaintPalette.whiteTextPaint55.getTextBounds(bottomLabel, 0, bottomLabel.length(), bottomLabelBounds);
        PaintPalette.whiteTextPaint40.getTextBounds(bottomLabel, 0, bottomLabel.length(), bottomSubLabelBounds);
        PaintPalette.whiteTextPaint24d.getTextBounds(bottomLabel, 0, bottomLabel.length(), bottomUnitBounds);
    }

    @Override
    public void setValue(float value, long time) {
    }

    float offset = 0;
    int lastValue = 0;
    boolean mode = false;

    float unitScale = 1.0f;
    float unitOffset = 0;

    /**
     * Turns a value in a source unit into display text using the stored preferences. unitScale and
     * unitOffset are reset first, so an unrecognised unit is shown unscaled with the unit itself,
     * trimmed, as the suffix. Example: 100 in "km/h" with mphPref set gives 100 * 0.621371192 =
     * 62.137…, which formats as "62.1mph".
     */
    public String formatValue(float value, String unit) {
        unitScale = 1.0f;
        unitOffset = 0;
        String lc = unit.toLowerCase();
        String suffix = unit;
        if ("kp/h".equals(lc) || "km/h".equals(lc) || "mph".equals(lc)) {
            if (PrefCache.getBoolean("mphPref", false)) {
                if ("km/h".equals(lc) || "kp/h".equals(lc)) {
                    suffix = "mph";
                }
                unitScale = 0.621371192f;
                unitOffset = 0;
            } else if (PrefCache.getBoolean("mphPref", false) == false) {
                if ("mph".equals(lc)) {
                    suffix = "km/h";
                }
                unitScale = 1f;
                unitOffset = 0;
            }
        }
        if ("km".equals(lc) || "miles".equals(lc)) {
            if (PrefCache.getBoolean("mphPref", false)) {
                if ("km".equals(lc)) {
                    suffix = "miles";
                }
                unitScale = 0.621371192f;
                unitOffset = 0;
            } else if (PrefCache.getBoolean("mphPref", false) == false) {
                if ("miles".equals(lc)) {
                    suffix = "km";
                }
                unitScale = 1f;
                unitOffset = 0;
            }
        }
        // Fahrenheit display applies value * 1.8 + 32. For example, 20 in "°C" with celsius false
        // gives 36 + 32 = 68, shown as "68.0°F".
        if ("°c".equals(lc) || "°f".equals(lc) || "c".equals(lc) || "f".equals(lc)) {
            if (PrefCache.getBoolean("celsius", true) == false) {
                if ("°c".equals(lc) || "c".equals(lc)) {
                    suffix = "°F";
                }
                unitOffset = 32;
                unitScale = 1.8f;
            } else if (PrefCache.getBoolean("celsius", true)) {
                if ("°f".equals(lc) || "f".equals(lc)) {
                    suffix = "°C";
                }
                unitScale = 1;
                unitOffset = 0;
            }
        }
        if ("ft".equals(lc) || "m".equals(lc)) {
            if (PrefCache.getBoolean("feetPref", false)) {
                if ("m".equals(lc)) {
                    suffix = "ft";
                }
                unitScale = 3.28084f;
                unitOffset = 0;
            } else if (PrefCache.getBoolean("feetPref", false) == false) {
                if ("ft".equals(lc)) {
                    suffix = "m";
                }
                unitScale = 1;
                unitOffset = 0;
            }
        }
        // These units are matched exactly, including the surrounding spaces. The suffix keeps
        // those spaces here, but the final trim removes them.
        if (" psi ".equals(lc) || "kpa".equals(lc)) {
            if (PrefCache.getBoolean("psiSetting", true)) {
                if ("kpa".equals(lc)) {
                    suffix = " psi ";
                }
                unitScale = 0.145037736f;
                unitOffset = 0;
            } else if (PrefCache.getBoolean("psiSetting", true) == false) {
                if (" psi ".equals(lc)) {
                    suffix = "kpa";
                }
                unitScale = 1f;
                unitOffset = 0;
            }
        }
        if ("psi".equals(lc) || "bar".equals(lc)) {
            if (PrefCache.getBoolean("psiSetting", true)) {
                if ("bar".equals(lc)) {
                    suffix = "psi";
                }
                unitScale = 1f;
                unitOffset = 0;
            } else if (PrefCache.getBoolean("psiSetting", true) == false) {
                if ("psi".equals(lc)) {
                    suffix = "bar";
                }
                unitScale = 0.068947576f;
                unitOffset = 0;
            }
        }
        // The one-decimal formatter always shows exactly one fraction digit. The suffix is trimmed
        // and attached with no space between it and the number.
        value = (value * unitScale) + unitOffset;
        return oneDecimalFormat.format(value) + suffix.trim();
    }

    @Override
    public void animate() {
        frameCounter++;
        if (rotation != targetRotation) {
            // Requests a redraw on every step while the rotation is still moving.
            invalidate();
            if (frameCounter++ < 55) {
                rotation = targetRotation;
            }
            // Once past the early window governed by frameCounter, rotation closes a tenth of the
            // remaining gap on each call. Going from 0 toward 90, it passes 9, 17.1 and 24.39, and
            // it snaps to the target once the gap is under 0.1.
            float difference = Math.abs(rotation - targetRotation);
            if (difference >= 0.1f) {
                if (rotation < targetRotation) {
                    rotation += difference / 10f;
                } else {
                    rotation -= difference / 10f;
                }
            } else {
                rotation = targetRotation;
            }
        }
    }

    @Override
    public boolean isShowBorder() {
        return highlighted;
    }

    @Override
    public String getLabel() {
        return bottomLabel;
    }

}
