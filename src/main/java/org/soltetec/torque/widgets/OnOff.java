/*
 * Renders an on/off indicator gauge. setValue evaluates the configured formula against each
 * reading, tracks max or best figures for certain PID ids and caches formatted text. draw turns
 * the latest result into the on or off word and paints it over a dial bitmap. The on and off words
 * come from a slash-separated config value, parsed on the first draw and again whenever the PID
 * key or source changes. setType picks one of three sizes and layouts and then calls prepare to
 * build the background; recycle drops it so the next prepare rebuilds it.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;

import app.recorder.FormulaEvaluator;
import app.recorder.Widget;
import app.recorder.TorqueData;
import app.recorder.Log2;
import app.recorder.ResourceIds;
import app.recorder.PrefCache;
import app.recorder.LocalStrings;
import app.recorder.DialSettings;
import app.recorder.BitmapLoader;
import app.recorder.PaintPalette;
import org.soltetec.recorder.R;

/**
 * A widget that displays On / OFF.
 */
public final class OnOff extends Widget {

  public static final String STATUS_INCOMPLETE = "incomplete";

  public static final String VALUE_ON = "on";

  public static final String VALUE_OFF = "off";

  public static final String VALUE_NO = "no";

  public static final String VALUE_YES = "yes";

  public static final String STATUS_COMPLETE = "complete";

  private Bitmap dialBitmap;

  private Bitmap indicatorBitmap;

  private String displayText;

  private String labelText;

  private String secondaryDisplayText;

  private Float cachedValueObject;

  private String formula;

  private String sizeCode = "8";

  private boolean showBorder = false;

  /**
   * Layout ids pair with the bounds field suffixes: LAYOUT_EIGHT uses the Zero rects,
   * LAYOUT_ELEVEN the One rects and LAYOUT_SEVEN the Two rects.
   */
  private final int LAYOUT_EIGHT = 0;
  private final int LAYOUT_SEVEN = 2;
  private final int LAYOUT_ELEVEN = 1;

  private int layout = LAYOUT_EIGHT;

  /**
   * Reused on every bordered draw so no rectangle is allocated per frame.
   */
  private RectF borderRect = new RectF();

  /** The size of the gauge */
  private int gaugeHeight;

  /**
   * Width in pixels after display scaling; pivotX and pivotY are half of this size and the height.
   */
  private int gaugeWidth;

  /**
   * Offset from posX to the centre, used both as the rotation pivot and as the origin for all text
   * drawing.
   */
  private int pivotX;

  private int pivotY;

  {
    // This is the default size until setType replaces it.
    gaugeWidth = (int) (100 * PrefCache.displayScale);
    gaugeHeight = (int) (60 * PrefCache.displayScale);
  }

  /**
   * Used for most readings and for Max and Best labels; 3 formats as "3.0" and 12345.67 as
   * "12345.7", because grouping is off.
   */
  private final NumberFormat oneDecimalFormat = NumberFormat.getInstance();
  {
    oneDecimalFormat.setMaximumFractionDigits(1);
    oneDecimalFormat.setMinimumFractionDigits(1);
    oneDecimalFormat.setGroupingUsed(false);
  }

  /**
   * Used for ids 12 and 16715792 and for results beyond ±9999; 12345.6 formats as "12346".
   */
  private final NumberFormat wholeNumberFormat = NumberFormat.getInstance();
  {
    wholeNumberFormat.setMaximumFractionDigits(0);
    wholeNumberFormat.setMinimumFractionDigits(0);
    wholeNumberFormat.setGroupingUsed(false);
  }

  /**
   * Float.MIN_VALUE is the smallest positive float, not a negative one. Before any data arrives,
   * lastUpdate is 0, so draw still shows "-". A first zero result also differs from
   * lastFormattedValue, so the no-data branch in setValue runs once.
   */
  private float currentValue = Float.MIN_VALUE;

  /**
   * Result last turned into valueText; setValue reformats and measures only when a new result
   * differs from it.
   */
  private float lastFormattedValue = Float.MIN_VALUE;

  /** Lower-case copy of the label */
  private String lowerLabel = "";

  /** The current text to use for the main label */
  private String label = "";

  /**
   * Label bounds for the three layouts, measured in setUnit with each layout's label paint.
   */
  private final Rect labelBoundsZero = new Rect();

  private final Rect labelBoundsOne = new Rect();

  private final Rect labelBoundsTwo = new Rect();

  /** The label that accompanies the main value */
  private String secondaryText = "";

  /**
   * Secondary-text bounds, filled in setLabel and again in draw with the paint of the layout in
   * use.
   */
  private final Rect secondaryBoundsZero = new Rect();

  private final Rect secondaryBoundsOne = new Rect();

  private final Rect secondaryBoundsTwo = new Rect();

  /** The current text to use for the numeric value */
  private String valueText = "-";

  /**
   * Value-text bounds; setValue measures with the plain yellow paints, and draw measures again
   * with the bold paints it actually draws with.
   */
  private final Rect valueBoundsZero = new Rect();

  private final Rect valueBoundsOne = new Rect();

  private final Rect valueBoundsTwo = new Rect();

  /** Scale to use for the interface */
  private final float scale = PrefCache.displayScale;

  private String onText = "on";
  private String offText = "off";

  /** Whether the on/off labels have been parsed yet */
  private boolean initialized = false;

  private float maxValue = -9999;

  /**
   * Update-flasher bands; top and bottom are fixed here and draw overwrites left and right on
   * every frame.
   */
  private final RectF layoutTwoBand = new RectF(16 * scale, 45 * scale, 22 * scale, 49 * scale);

  private final RectF layoutOneBand = new RectF(20 * scale, 68 * scale, 28 * scale, 74 * scale);

  private final RectF layoutZeroBand = new RectF(25 * scale, 88 * scale, 35 * scale, 96 * scale);

  // The alpha value of the frame update flasher
  private int alpha = 0;

  float scaleFactor = 1;

  float zeroOffset = 0;

  private long lastFormulaRefresh = 0L;
  /**
   * Time of the latest setValue call, used to rate-limit formula refresh.
   */
  private long currentTime = 0L;

  /** Last canonical formula text applied as the label */
  private String lastPidValue = "";

  /**
   * Read once in the constructor; draw consults its showUpdateFlasher flag.
   */
  private DialSettings dialConfig;

  public OnOff() {
    // Measures the initial "-" so the bounds are valid before any value has been set.
    dialConfig = TorqueData.getDataProvider();
    // Initial value text bounds
    PaintPalette.yellowTextPaint128.getTextBounds(valueText, 0, valueText.length(), valueBoundsZero);
    PaintPalette.yellowTextPaint96.getTextBounds(valueText, 0, valueText.length(), valueBoundsOne);
    PaintPalette.yellowTextPaint64.getTextBounds(valueText, 0, valueText.length(), valueBoundsTwo);
  }

  /**
   * Draw the dial. Assuming a coordinate origin of the center of the image
   * 
   * @param canvas
   */
  @Override
  public final void draw(Canvas canvas) {

    // Labels are parsed on the first draw so they reflect any config set after construction.
    if (!initialized) {
      parseOnOffLabels();
      initialized = true;
    }

    // The flasher fades as data ages: alpha drops by one for every 6 ms since lastUpdate, e.g. 600
    // ms gives 155 and anything past 1530 ms gives 0. The clamp keeps it a valid index into the
    // 256-entry alphaTablePaints.
    if (lastUpdate != 0) {
      // Calculate alpha
      alpha = 255 - (int) ((System.currentTimeMillis() - lastUpdate) / 6);
      if (alpha < 0) {
        alpha = 0;
      }
      if (alpha > 255) {
        alpha = 255;
      }
    }

    // -9999 marks an unplaced widget, which is centred on the canvas; a 300 px gauge on a 1000×800
    // canvas lands at (350, 250).
    if (posX == -9999) {
      posY = (canvas.getHeight() / 2) - (gaugeHeight / 2);
      posX = (canvas.getWidth() / 2) - (gaugeWidth / 2);
    }

    // save and the later restore scope the rotation and translation to this widget, so the border
    // below is drawn unrotated.
    canvas.save();

    if (rotation != 0) {
      canvas.rotate(rotation, posX + pivotX, posY + pivotY);
    }

    if (dialBitmap != null && !dialBitmap.isRecycled()) {
      canvas.drawBitmap(dialBitmap, posX, posY, null);
    }
    // From here on (0, 0) is the gauge centre, so text is centred by offsetting half its width to
    // the left.
    canvas.translate(posX + pivotX, posY + pivotY);

    displayText = valueText;
    labelText = label;
    secondaryDisplayText = secondaryText;

    // Positive results count as on, and zero or negative as off; with no data yet, the value slot
    // shows "-". The indicator image is drawn centred on the gauge only in the on state.
    if (currentValue > 0 && lastUpdate != 0) {
      displayText = LocalStrings.lookup(onText);
      canvas.drawBitmap(indicatorBitmap, -(indicatorBitmap.getWidth() / 2), -(indicatorBitmap.getHeight() / 2), null);

    } else if (lastUpdate != 0) {
      displayText = LocalStrings.lookup(offText);
    } else {
      displayText = "-";
    }

    // The unit label is blanked here, so only the secondary text and the on/off word appear.
    labelText = "";

    // The bold paints are shared, so their sizes are recorded for restoring once drawing is done.
    float orig96 = PaintPalette.yellowTextPaint96b.getTextSize();
    float orig64 = PaintPalette.yellowTextPaint64b.getTextSize();
    float orig128 = PaintPalette.yellowTextPaint128b.getTextSize();

    // See if the text is too long and if so scale the text
    if (displayText.length() > 4) {

      // Words longer than four characters are drawn at half size: "off" stays full size, "Engaged"
      // is halved.
      PaintPalette.yellowTextPaint96b.setTextSize(orig96 / 2);
      PaintPalette.yellowTextPaint64b.setTextSize(orig64 / 2);
      PaintPalette.yellowTextPaint128b.setTextSize(orig128 / 2);

    }

    // Bounds are measured with the same paints used to draw below, after any halving.
    if (layout == LAYOUT_ELEVEN) {
      PaintPalette.whiteTextPaint40.getTextBounds(labelText, 0, labelText.length(), labelBoundsOne);
      PaintPalette.whiteTextPaint40.getTextBounds(secondaryDisplayText, 0, secondaryDisplayText.length(), secondaryBoundsOne);
      PaintPalette.yellowTextPaint96b.getTextBounds(displayText, 0, displayText.length(), valueBoundsOne);

    } else {
      if (layout == LAYOUT_SEVEN) {
        PaintPalette.whiteTextPaint24d.getTextBounds(labelText, 0, labelText.length(), labelBoundsTwo);
        PaintPalette.whiteTextPaint24d.getTextBounds(secondaryDisplayText, 0, secondaryDisplayText.length(), secondaryBoundsTwo);
        PaintPalette.yellowTextPaint64b.getTextBounds(displayText, 0, displayText.length(), valueBoundsTwo);

      } else {
        PaintPalette.whiteTextPaint55.getTextBounds(labelText, 0, labelText.length(), labelBoundsZero);
        PaintPalette.whiteTextPaint55.getTextBounds(secondaryDisplayText, 0, secondaryDisplayText.length(), secondaryBoundsZero);
        PaintPalette.yellowTextPaint128b.getTextBounds(displayText, 0, displayText.length(), valueBoundsZero);
      }
    }

    if (layout == LAYOUT_SEVEN) {
      canvas.drawText(labelText, -labelBoundsTwo.width() / 2, 55 * scale, PaintPalette.whiteTextPaint24d);
      canvas.drawText(secondaryDisplayText, -secondaryBoundsTwo.width() / 2, -20 * scale, PaintPalette.whiteTextPaint24d);
      canvas.drawText(displayText, -valueBoundsTwo.width() / 2, 30 * scale, PaintPalette.yellowTextPaint64b);

      // Only left and right are set; top and bottom keep the values from construction.
      layoutTwoBand.left = 3 * scale;
      layoutTwoBand.right = 7 * scale;
      if (dialConfig.showUpdateFlasher) {
        canvas.drawRect(layoutTwoBand, PaintPalette.alphaTablePaints[alpha]);
      }

    } else {
      if (layout == LAYOUT_ELEVEN) {
        canvas.drawText(labelText, -labelBoundsOne.width() / 2, 80 * scale, PaintPalette.whiteTextPaint40);
        canvas.drawText(secondaryDisplayText, -secondaryBoundsOne.width() / 2, -25 * scale, PaintPalette.whiteTextPaint40);
        canvas.drawText(displayText, -valueBoundsOne.width() / 2, 45 * scale, PaintPalette.yellowTextPaint96b);

        layoutOneBand.left = 3 * scale;
        layoutOneBand.right = 9 * scale;
        if (dialConfig.showUpdateFlasher) {
          canvas.drawRect(layoutOneBand, PaintPalette.alphaTablePaints[alpha]);
        }
      } else {
        canvas.drawText(labelText, -labelBoundsZero.width() / 2, 110 * scale, PaintPalette.whiteTextPaint55);
        canvas.drawText(secondaryDisplayText, -secondaryBoundsZero.width() / 2, -40 * scale, PaintPalette.whiteTextPaint55);
        canvas.drawText(displayText, -valueBoundsZero.width() / 2, 65 * scale, PaintPalette.yellowTextPaint128b);

        layoutZeroBand.left = 3 * scale;
        layoutZeroBand.right = 11 * scale;
        if (dialConfig.showUpdateFlasher) {
          canvas.drawRect(layoutZeroBand, PaintPalette.alphaTablePaints[alpha]);
        }
      }
    }
    // Restoring the sizes is required because other widgets draw with these same paint objects.
    PaintPalette.yellowTextPaint96b.setTextSize(orig96);
    PaintPalette.yellowTextPaint64b.setTextSize(orig64);
    PaintPalette.yellowTextPaint128b.setTextSize(orig128);

    canvas.restore();

    // The border uses screen coordinates after restore, so it follows posX and posY but not the
    // rotation.
    if (showBorder) {
      borderRect.left = posX;
      borderRect.right = posX + gaugeWidth;
      borderRect.top = posY;
      borderRect.bottom = posY + gaugeHeight;
      canvas.drawRoundRect(borderRect, 4, 4, PaintPalette.navyFillPaint);
      canvas.drawRoundRect(borderRect, 4, 4, PaintPalette.orangeStrokePaint);
    }

  }

  /**
   * Create the bitmap behind the widget, and the indicator bitmap if it is not loaded yet.
   */
  public Bitmap createDialBitmap(int width, int height) {

    // Returning null leaves dialBitmap null, so a later prepare call tries again, and
    // draw skips the background meanwhile.
    if (disabled) {
      // A disabled widget gets no background.
      return null;
    }

    Bitmap bitmap = null;
    DialSettings dialSettings = TorqueData.getDataProvider();
    if (dialSettings != null) {
      // A configured background file is tried first; if it is absent or fails to load, the bundled
      // default dial is used.
      if (dialSettings.getDialBackgroundFile() != null) {
        bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), dialSettings.getDialBackgroundFile(), BitmapLoader.DEFAULT_MODE, width, height);
      }
    }

    if (bitmap == null) {
      bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultdial, BitmapLoader.DEFAULT_MODE, width, height);
    }

    // The indicator is loaded only once and is not cleared by recycle; at 300×300 it is loaded at
    // 250×250.
    if (indicatorBitmap == null) {
      // Image drawn while the value is on
      indicatorBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), R.drawable.on, BitmapLoader.DEFAULT_MODE, (int) (width / 1.2), (int) (height / 1.2));
    }

    return bitmap;
  }

  @Override
  public final int getHeight() {
    return gaugeHeight;
  }

  @Override
  public final int getWidth() {
    return gaugeWidth;
  }

  /**
   * The gauge does not scale: getScale is fixed at 1 and setScale ignores its argument.
   */
  @Override
  public final float getScale() {
    return 1;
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
  public final void setScale(float s) {

  }

  @Override
  public final void setShowBorder(boolean border) {
    showBorder = border;
  }

  @Override
  public final void setType(String code) {
    // The raw code is kept for getType even when it is not one of the three known codes.
    sizeCode = code;

    if (code.equals("7")) {
      gaugeHeight = 150;
      gaugeWidth = 150;
      layout = LAYOUT_SEVEN;
    } else if (code.equals("11")) {
      gaugeHeight = 220;
      gaugeWidth = 220;
      layout = LAYOUT_ELEVEN;
    } else if (code.equals("8")) {
      gaugeHeight = 300;
      gaugeWidth = 300;
      layout = LAYOUT_EIGHT;
    }
    // Base sizes are in unscaled units; with displayScale 2, code "8" becomes 600×600 with its
    // pivot at (300, 300).
    gaugeWidth = (int) (gaugeWidth * PrefCache.displayScale);
    gaugeHeight = (int) (gaugeHeight * PrefCache.displayScale);

    pivotX = gaugeWidth / 2;
    pivotY = gaugeHeight / 2;

    dirty = true;

    // prepare builds a bitmap only when none exists, so a size change reaches the background only
    // after recycle has cleared it.
    prepare();
  }

  @Override
  public final void prepare() {
    // createDialBitmap can return null for a disabled widget, leaving this to be retried on the
    // next prepare.
    if (dialBitmap == null) {
      dialBitmap = createDialBitmap(gaugeWidth, gaugeHeight);
    }
  }

  @Override
  public final void recycle() {
    dialBitmap = null;
  }

  @Override
  public final String getType() {
    return sizeCode;
  }

  @Override
  public final void setUnit(String label) {
    this.label = label;

    // The label is measured for all three layouts so a later layout switch needs no new
    // measurement.
    PaintPalette.whiteTextPaint55.getTextBounds(label, 0, label.length(), labelBoundsZero);
    PaintPalette.whiteTextPaint40.getTextBounds(label, 0, label.length(), labelBoundsOne);
    PaintPalette.whiteTextPaint24d.getTextBounds(label, 0, label.length(), labelBoundsTwo);

    lowerLabel = label.toLowerCase();
    dirty = true;
  }

  /**
   * Splits the config value at its first slash: "Running/Stopped" gives on "Running" and off
   * "Stopped", and "a/b/c" gives "a" and "b/c". An empty value or one with no slash restores "on"
   * and "off".
   */
  public void parseOnOffLabels() {

    String text = getConfigValue();
    if (text.length() == 0 || !text.contains("/")) {
      onText = "on";
      offText = "off";
      return;
    }

    try {
      int i = text.indexOf("/");
      onText = text.substring(0, i);
      offText = text.substring(i + 1);

    } catch (Throwable t) {
      Log2.recordException(t);
    }
  }

  @Override
  public void setPidKey(String pid) {
    super.setPidKey(pid);
    // Re-parsed here so the on/off words track the newly selected PID key.
    parseOnOffLabels();
  }

  @Override
  public void setSource(String source) {
    super.setSource(source);
    parseOnOffLabels();
  }

  @Override
  public final String getUnit() {
    // For these ids getUnit returns a fixed placeholder instead of the label, even after setValue
    // has stored a "Max:" or "Best:" label.
    if (getPid() == 16716326 || getPid() == 16716403 || getPid() == 16716325) {
      return "Max: -";
    }

    if (getPid() == 16716333 || getPid() == 16716334 || getPid() == 16716367 || getPid() == 16716407 || getPid() == 16716336
        || getPid() == 16716335) {
      return "Best: -";
    }

    return label;
  }

  @Override
  public final void setLabel(String text) {
    // Text shown above the value; all three layout bounds are measured up front.
    secondaryText = text;
    PaintPalette.whiteTextPaint55.getTextBounds(secondaryText, 0, secondaryText.length(), secondaryBoundsZero);
    PaintPalette.whiteTextPaint40.getTextBounds(secondaryText, 0, secondaryText.length(), secondaryBoundsOne);
    PaintPalette.whiteTextPaint24d.getTextBounds(secondaryText, 0, secondaryText.length(), secondaryBoundsTwo);
    dirty = true;
  }

  @Override
  public final void setValue(float newValue, long lastUpdate) {

    currentTime = System.currentTimeMillis();

    this.lastUpdate = lastUpdate;

    // The raw unit formula is re-read at most once per second; the first call always passes
    // because lastFormulaRefresh starts at 0.
    if (lastFormulaRefresh < (currentTime - 1000)) {

      lastFormulaRefresh = currentTime;

      // Re-read the formula at most once per second
      formula = readRawUnit();
      if (null != formula) {
        String value = FormulaEvaluator.evaluate(formula);
        // The label is replaced only when the evaluated text changes, which avoids re-measuring on
        // every reading.
        if (!value.equals(lastPidValue)) {
          lastPidValue = value;
          setUnit(value);
        }
      }
    }

    if (getPid() == 16716326 || getPid() == 16716403 || getPid() == 16716325) {
      // maxSeen only ever grows; a reading of 42.37 after a max of 40 gives the label "Max: 42.4".
      if (newValue > this.maxSeen) {
        this.maxSeen = newValue;
      }
      setUnit("Max: " + oneDecimalFormat.format(maxSeen));
    }

    if (getPid() == 16716334 || getPid() == 16716333 || getPid() == 16716335 || getPid() == 16716336) {
      // Values of 1 or less are never taken as a best. While bestTime is still Float.MAX_VALUE,
      // nothing has been recorded and the label is left alone.
      if (newValue > 1 && newValue < bestTime) {
        bestTime = newValue;
      }

      if (bestTime != Float.MAX_VALUE) {
        setUnit("Best: " + oneDecimalFormat.format(bestTime) + "s");
      }
    }

    // Evaluate the formula against the new value
    float result = FormulaEvaluator.evaluate(formula, getUnit(), newValue);

    if (lastUpdate != 0) {

      // Unchanged results skip reformatting and re-measuring, but currentValue is still refreshed
      // below.
      if (result != lastFormattedValue) {

        if (getPid() == 12
            || getPid() == 16715792
            || result > 9999 || result < -9999) {
          valueText = wholeNumberFormat.format(result);
        } else {
          valueText = oneDecimalFormat.format(result);
        }

        // Small negatives such as -0.04 format as "-0.0" and are shown as "0.0" instead.
        if ("-0.0".equals(valueText)) {
          valueText = "0.0";
        } else if ("-0".equals(valueText)) {
          valueText = "0";
        }

        PaintPalette.yellowTextPaint128.getTextBounds(valueText, 0, valueText.length(), valueBoundsZero);
        PaintPalette.yellowTextPaint96.getTextBounds(valueText, 0, valueText.length(), valueBoundsOne);
        PaintPalette.yellowTextPaint64.getTextBounds(valueText, 0, valueText.length(), valueBoundsTwo);

        lastFormattedValue = result;
        invalidate();
      }
      currentValue = result;
    }

    /*
     * Catch when no data has been reported yet
     */
    else if (lastUpdate == 0 && result == 0 && lastFormattedValue != result) {

      lastFormattedValue = result;
      currentValue = result;

      if (isLoading()) {
        valueText = "...";
      } else {
        valueText = "-";
      }

      PaintPalette.yellowTextPaint128.getTextBounds(valueText, 0, valueText.length(), valueBoundsZero);
      PaintPalette.yellowTextPaint96.getTextBounds(valueText, 0, valueText.length(), valueBoundsOne);
      PaintPalette.yellowTextPaint64.getTextBounds(valueText, 0, valueText.length(), valueBoundsTwo);

      invalidate();
    }
  }

  @Override
  public final void setX(int posX) {
    this.posX = posX;
    // dirty flags the widget for the host to pick up the changed position.
    dirty = true;
  }

  @Override
  public final void setY(int posY) {
    this.posY = posY;
    dirty = true;
  }

  @Override
  public final void animate() {

    // frameCounter also rises a second time below whenever a rotation is pending.
    frameCounter++;

    if (rotation != targetRotation) {

      invalidate();

      // While the counter is below 55 the rotation jumps straight to the target instead of easing.
      if (frameCounter++ < 55) {
        rotation = targetRotation;
      }

      // Handle the rotation animation
      float diff = Math.abs(rotation - targetRotation);

      // Otherwise it eases by a tenth of the remaining gap per frame, e.g. 0 toward 90 moves to 9,
      // then 17.1, and snaps once the gap is under 0.1.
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
    // Returns the secondary text set through setLabel, not the unit label.
    return secondaryText;
  }

}
