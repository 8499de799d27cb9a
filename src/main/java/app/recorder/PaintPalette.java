/*
 * Holds the shared Paint objects that drawing code uses for fills, strokes, text, shadows, a color
 * filter and bitmap filtering, so callers do not build paints per frame. Each named Paint is
 * created once in its field initializer. The group arrays are built next and hold the same
 * objects. The static block then calls initPaints, which sets colors, styles, alphas and sizes in
 * place, scales sizes by PrefCache.displayScale, and fills three 256-entry tables through
 * buildAlphaTable and hueToColor. All of it is mutable static state, so a change made through one
 * reference is seen by every user of that Paint.
 */
package app.recorder;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;

/**
 * Every member is static and there is no instance state. A caller that changes a Paint taken from
 * here, for example with setColor or setTextSize, changes it for all other drawing code until
 * initPaints runs again and restores the configured values for the paints it sets.
 */
public class PaintPalette {

    /**
     * The final modifier fixes which Paint object each field holds, not that object's settings.
     * initPaints mutates these objects rather than replacing them, which is why the group arrays
     * below keep pointing at current settings after a rescale.
     */
    public final static Paint blackFillPaint = new Paint();
    public final static Paint blackFillAlphaPaint = new Paint();
    public final static Paint greenStrokePaint = new Paint();
    public final static Paint darkGreenStrokePaint = new Paint();
    public final static Paint whiteRoundStrokePaint = new Paint();
    public final static Paint whiteFillPaint = new Paint();
    public final static Paint whiteStrokePaint = new Paint();
    public final static Paint whiteFillRoundPaint = new Paint();
    public final static Paint whiteStrokeAlphaPaint = new Paint();
    public final static Paint whiteFillThinPaint = new Paint();
    public final static Paint whiteFillCapPaint = new Paint();
    public final static Paint whiteFillRoundThickPaint = new Paint();
    public final static Paint greenFillPaint = new Paint();
    public final static Paint greenFillThinPaint = new Paint();
    public final static Paint greenFillMidPaint = new Paint();
    public final static Paint redFillPaint = new Paint();
    public final static Paint redFillRoundPaint = new Paint();
    public final static Paint redFillRound3Paint = new Paint();
    public final static Paint orangeFillPaint = new Paint();
    public final static Paint orangeFillSmallPaint = new Paint();
    public final static Paint orangeFillRoundPaint = new Paint();
    public final static Paint reservePaint1 = new Paint();
    public final static Paint navyFillPaint = new Paint();
    public final static Paint orangeStrokePaint = new Paint();
    public final static Paint grayStrokePaint = new Paint();
    public final static Paint blackCapPaint100 = new Paint();
    public final static Paint grayRoundStrokePaint = new Paint();
    public final static Paint yellowTextPaint64 = new Paint();
    public final static Paint yellowTextPaint128 = new Paint();
    public final static Paint yellowTextPaint96 = new Paint();
    public final static Paint whiteTextPaint40 = new Paint();
    public final static Paint whiteTextPaint55 = new Paint();
    public final static Paint whiteTextPaint24d = new Paint();
    public final static Paint whiteTextPaint30 = new Paint();
    public final static Paint whiteTextPaint37 = new Paint();
    public final static Paint whiteTextPaint18b = new Paint();
    public final static Paint yellowTextPaint64b = new Paint();
    public final static Paint yellowTextPaint128b = new Paint();
    public final static Paint yellowTextPaint96b = new Paint();
    public final static Paint whiteFillCapThickPaint = new Paint();
    public final static Paint whiteStrokeButtPaint8 = new Paint();
    public final static Paint whiteStrokeButtPaint12 = new Paint();
    public final static Paint whiteStrokeButtPaint16 = new Paint();
    public final static Paint yellowTextPaint24 = new Paint();
    /**
     * Derives its RGB from whiteTextPaint24 inside initPaints, so it depends on that paint being
     * configured first.
     */
    public final static Paint translucentTextPaint = new Paint();
    public final static Paint whiteTextPaint24b = new Paint();
    public final static Paint blackRoundPaint = new Paint();
    public final static Paint shadowTextPaint = new Paint();
    public final static Paint blackStrokeShadowPaint = new Paint();
    public final static Paint redStrokeRoundPaint = new Paint();
    public final static Paint redStrokePaint = new Paint();
    public final static Paint yellowStrokePaint = new Paint();
    public final static Paint whiteTextPaint17 = new Paint();
    public final static Paint yellowTextPaint17 = new Paint();
    public final static Paint greenTextPaint17 = new Paint();
    public final static Paint grayTextPaint17 = new Paint();
    public final static Paint whiteBoldTextPaint = new Paint();
    public final static Paint blueBoldTextPaint = new Paint();
    public final static Paint redBoldTextPaint = new Paint();
    public final static Paint grayStrokePaint2 = new Paint();
    public final static Paint blackFillPaint2 = new Paint();
    public final static Paint greenFillPaint2 = new Paint();
    public final static Paint yellowFillPaint = new Paint();
    public final static Paint redFillPaint2 = new Paint();
    public final static Paint grayTextPaint14 = new Paint();
    public final static Paint grayTextPaint14b = new Paint();
    public final static Paint whiteTextPaint24 = new Paint();
    public final static Paint whiteTextPaint18 = new Paint();
    public final static Paint whiteTextPaint12 = new Paint();
    public final static Paint whiteTextPaint10 = new Paint();
    public final static Paint whiteTextPaint14 = new Paint();
    public final static Paint whiteTextPaint18c = new Paint();
    public final static Paint grayFillAlphaPaint = new Paint();
    public final static Paint whiteFillAlphaPaint = new Paint();
    public final static Paint blackFillAlpha120Paint = new Paint();
    /**
     * Has no color set; only anti-aliasing and bitmap filtering are enabled. Bitmap filtering
     * smooths a bitmap when it is drawn scaled.
     */
    public final static Paint filterBitmapPaint = new Paint();
    /**
     * Indexed by alpha: entry i has alpha i and the RGB passed to buildAlphaTable, which
     * initPaints sets to Color.GREEN. Entry 0 is fully transparent and entry 255 is opaque, so an
     * int in 0..255 can be used directly as the index.
     */
    public final static Paint[] alphaTablePaints = new Paint[256];
    /**
     * Indexed 0..255 along a green-to-red hue ramp: index 0 is HSV hue 120 (green), about 128 is
     * near hue 60 (yellow), and 255 is hue 0 (red). These are wide round-capped strokes.
     * initPaints replaces the entries with new objects on each call.
     */
    public final static Paint[] gradientStrokePaints = new Paint[256];
    /**
     * Same colors and indexing as gradientStrokePaints, but 1 unit wide and without round caps or
     * joins.
     */
    public final static Paint[] gradientThinPaints = new Paint[256];
    public final static Paint serifStrokeTextPaint = new Paint();
    public final static Paint serifTextPaint = new Paint();
    public final static Paint whiteBoldTextPaint185 = new Paint();
    public final static Paint whiteBoldTextPaint255 = new Paint();
    public final static Paint whiteTextAlphaPaint20 = new Paint();
    public final static Paint whiteTextPaint24c = new Paint();
    public final static Paint yellowTextPaint42 = new Paint();
    public final static Paint boldTextPaint = new Paint();
    public final static Paint textPaint16 = new Paint();
    public final static Paint shadowBlackPaint100 = new Paint();
    public final static Paint shadowBlackPaint30 = new Paint();
    public final static Paint whiteStrokeThinPaint = new Paint();
    public final static Paint redFillAlphaPaint = new Paint();
    public final static Paint greenFillAlphaPaint = new Paint();
    public final static Paint yellowFillAlphaPaint = new Paint();
    public final static Paint colorFilterPaint = new Paint();
    /**
     * Holds a subset of the named paints in its own order, for code that treats them as a group.
     * Some named paints are not listed, such as whiteStrokePaint, whiteTextPaint30, the serif,
     * bold and alpha fill paints, and the 256-entry tables. Every field named here must be
     * declared above this array, or compilation fails on an illegal forward reference. Those
     * declarations also make the elements non-null.
     */
    public final static Paint[] allPaints = new Paint[]{
            blackFillPaint,
            blackFillAlphaPaint,
            greenStrokePaint,
            darkGreenStrokePaint,
            yellowTextPaint24,
            whiteTextPaint24b,
            whiteRoundStrokePaint,
            whiteFillPaint,
            translucentTextPaint,
            whiteFillRoundPaint,
            whiteStrokeAlphaPaint,
            whiteFillCapPaint,
            whiteFillRoundThickPaint,
            greenFillPaint,
            greenFillThinPaint,
            greenFillMidPaint,
            redFillPaint,
            redFillRoundPaint,
            redFillRound3Paint,
            orangeFillPaint,
            orangeFillSmallPaint,
            orangeFillRoundPaint,
            reservePaint1,
            navyFillPaint,
            orangeStrokePaint,
            grayStrokePaint,
            blackCapPaint100,
            grayRoundStrokePaint,
            yellowTextPaint64,
            yellowTextPaint128,
            yellowTextPaint96,
            yellowTextPaint64b,
            yellowTextPaint128b,
            yellowTextPaint96b,
            whiteTextPaint40,
            whiteTextPaint55,
            whiteTextPaint24d,
            redStrokePaint,
            yellowStrokePaint,
            whiteTextPaint17,
            yellowTextPaint17,
            greenTextPaint17,
            grayTextPaint17,
            grayStrokePaint2,
            blackFillPaint2,
            greenFillPaint2,
            yellowFillPaint,
            redFillPaint2,
            whiteTextPaint24,
            whiteTextPaint18,
            whiteTextPaint12,
            yellowTextPaint42,
            whiteTextPaint24c,
            whiteTextPaint10,
            whiteTextPaint14,
            whiteTextPaint18c
    };
    /**
     * White text paints of several sizes plus the non-b yellow 64/128/96 paints. The same objects
     * also appear in allPaints, so code that loops over both arrays touches them twice.
     */
    public final static Paint[] textPaints = new Paint[]{
            whiteTextPaint24,
            whiteTextPaint18,
            whiteTextPaint12,
            whiteTextPaint17,
            yellowTextPaint64,
            yellowTextPaint128,
            yellowTextPaint96,
            whiteTextPaint40,
            whiteTextPaint55,
            whiteTextPaint24d,
            whiteTextPaint10,
            whiteTextPaint14,
            whiteTextPaint18c,
            whiteTextPaint24b,
            whiteTextPaint24c
    };
    /**
     * Besides the yellow text paints, this group also holds translucentTextPaint (white-based),
     * greenTextPaint17 and grayTextPaint17. Membership, not color, is what a loop over this array
     * acts on.
     */
    public final static Paint[] yellowHighlightPaints = new Paint[]{
            yellowTextPaint64b,
            yellowTextPaint128b,
            translucentTextPaint,
            yellowTextPaint96b,
            yellowTextPaint17,
            greenTextPaint17,
            grayTextPaint17,
            yellowTextPaint24,
            yellowTextPaint42
    };
    /**
     * whiteStrokeAlphaPaint here is STROKE style while the other two are FILL, so the group is not
     * uniform in style. The trailing comma is legal in a Java array initializer.
     */
    public final static Paint[] whiteFillPaints = new Paint[]{
            whiteFillPaint,
            whiteFillRoundPaint,
            whiteStrokeAlphaPaint,
    };
    /**
     * Mixes round-capped FILL paints with the three BUTT-capped STROKE paints, so cap and style
     * differ across entries.
     */
    public final static Paint[] roundStrokePaints = new Paint[]{
            whiteRoundStrokePaint,
            whiteFillCapPaint,
            whiteFillRoundThickPaint,
            greenFillPaint,
            greenFillThinPaint,
            greenFillMidPaint,
            whiteFillCapThickPaint,
            whiteStrokeButtPaint8,
            whiteStrokeButtPaint12,
            whiteStrokeButtPaint16
    };

    static {
        // Runs after all static field initializers above, so every Paint and group array already
        // exists when initPaints configures them. It is triggered by the first access to any
        // static member of this class.
        initPaints();
    }

    /**
     * Configures every named paint in place and rebuilds alphaTablePaints, gradientStrokePaints
     * and gradientThinPaints with new Paint objects. Calling it again after PrefCache.displayScale
     * changes rescales the named paints, which the group arrays still reference. Any holder of an
     * entry taken earlier from one of the three 256-entry tables keeps the old object.
     */
    public final static void initPaints() {
        // Read once per call, and every scaled size below is multiplied by it. With a scale of 3,
        // a text size of 24 becomes 72 pixels and a stroke width of 2 becomes 6.
        // PrefCache.displayScale must already hold its final value when this class is first used,
        // because the static block runs this method during class initialization.
        float DISPLAY_SCALE = PrefCache.displayScale;
        // Each block below configures one paint. The blocks are independent except where a later
        // paint reads an earlier one: serifStrokeTextPaint reads serifTextPaint, and
        // translucentTextPaint reads whiteTextPaint24.
        grayStrokePaint2.setColor(Color.GRAY);
        grayStrokePaint2.setStyle(Paint.Style.STROKE);
        grayStrokePaint2.setAntiAlias(true);
        // Scaled width: with a scale of 2 this stroke is 4 pixels wide.
        grayStrokePaint2.setStrokeWidth(2.0f * DISPLAY_SCALE);
        blackFillPaint2.setColor(Color.BLACK);
        blackFillPaint2.setStyle(Paint.Style.FILL);
        greenFillPaint2.setColor(Color.GREEN);
        greenFillPaint2.setStyle(Paint.Style.FILL);
        yellowFillPaint.setColor(Color.YELLOW);
        yellowFillPaint.setStyle(Paint.Style.FILL);
        redFillPaint2.setColor(Color.RED);
        redFillPaint2.setStyle(Paint.Style.FILL);

        // The anti-alias and filter flags are set, but color and style keep their Paint defaults.
        filterBitmapPaint.setAntiAlias(true);
        filterBitmapPaint.setFilterBitmap(true);

        grayFillAlphaPaint.setStyle(Paint.Style.FILL);
        grayFillAlphaPaint.setColor(Color.GRAY);
        grayFillAlphaPaint.setAntiAlias(true);
        // setAlpha must come after setColor, because setColor replaces the whole ARGB value,
        // including alpha. In the reverse order, this paint would end up with Color.GRAY's alpha
        // of 255 instead of 200.
        grayFillAlphaPaint.setAlpha(200);

        whiteFillAlphaPaint.setStyle(Paint.Style.FILL);
        whiteFillAlphaPaint.setColor(Color.WHITE);
        whiteFillAlphaPaint.setAntiAlias(true);
        whiteFillAlphaPaint.setAlpha(200);

        blackFillAlpha120Paint.setStyle(Paint.Style.FILL);
        blackFillAlpha120Paint.setColor(Color.BLACK);
        blackFillAlpha120Paint.setAntiAlias(true);
        blackFillAlpha120Paint.setAlpha(120);

        blackFillPaint.setStyle(Paint.Style.FILL);
        blackFillPaint.setColor(Color.BLACK);
        blackFillPaint.setAntiAlias(true);

        blackFillAlphaPaint.setStyle(Paint.Style.FILL);
        blackFillAlphaPaint.setColor(Color.BLACK);
        // An alpha of 40 out of 255 gives about 16 percent opacity, a light darkening overlay.
        blackFillAlphaPaint.setAlpha(40);
        blackFillAlphaPaint.setAntiAlias(true);

        blackCapPaint100.setStyle(Paint.Style.FILL);
        blackCapPaint100.setColor(Color.BLACK);
        blackCapPaint100.setAlpha(100);
        // With FILL style, the stroke cap and width affect only calls that stroke regardless of
        // style, such as Canvas.drawLine and drawPoint. Android ignores the style for lines.
        blackCapPaint100.setStrokeCap(Paint.Cap.ROUND);
        blackCapPaint100.setAntiAlias(true);

        grayRoundStrokePaint.setStyle(Paint.Style.STROKE);
        grayRoundStrokePaint.setColor(Color.GRAY);
        grayRoundStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        grayRoundStrokePaint.setAntiAlias(true);
        grayRoundStrokePaint.setStrokeWidth(4.0f * DISPLAY_SCALE);

        // The style is FILL despite the stroke width of 8 scaled units. That width and the round
        // cap take effect in drawLine and drawPoint calls, where lines are always stroked.
        whiteRoundStrokePaint.setStyle(Paint.Style.FILL);
        whiteRoundStrokePaint.setColor(Color.WHITE);
        whiteRoundStrokePaint.setAlpha(210);
        whiteRoundStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        whiteRoundStrokePaint.setAntiAlias(true);
        whiteRoundStrokePaint.setStrokeWidth(8.0f * DISPLAY_SCALE);

        serifTextPaint.setTypeface(Typeface.SERIF);
        serifTextPaint.setStyle(Paint.Style.FILL);
        serifTextPaint.setColor(Color.BLACK);
        serifTextPaint.setAlpha(120);
        serifTextPaint.setAntiAlias(true);
        serifTextPaint.setTextSize(18.0f * DISPLAY_SCALE);
        // A text scale of 1.1 widens glyphs horizontally by 10 percent without changing their
        // height.
        serifTextPaint.setTextScaleX(1.1f);

        serifStrokeTextPaint.setTextScaleX(1.1f);
        serifStrokeTextPaint.setTypeface(Typeface.SERIF);
        serifStrokeTextPaint.setStyle(Paint.Style.STROKE);
        serifStrokeTextPaint.setColor(Color.LTGRAY);
        serifStrokeTextPaint.setAntiAlias(true);
        serifStrokeTextPaint.setAlpha(160);
        serifStrokeTextPaint.setTextSize(18.0f * DISPLAY_SCALE);
        // The stroke width follows serifTextPaint's size, which must be set first: 18 times a
        // scale of 2 is 36, and 36 divided by 20 gives a 1.8-pixel outline. If the serifTextPaint
        // block moved below this line, the width would come from its previous or default size.
        serifStrokeTextPaint.setStrokeWidth(serifTextPaint.getTextSize() / 20.0f);

        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setColor(Color.WHITE);
        whiteFillPaint.setStrokeCap(Paint.Cap.ROUND);
        whiteFillPaint.setAntiAlias(true);
        // This width is the raw value 2, not multiplied by the scale. With a scale of 3, it stays
        // 2 pixels while scaled strokes triple. The same holds for the widths of 1 and 2 in the
        // next few blocks.
        whiteFillPaint.setStrokeWidth(2);

        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setAntiAlias(true);
        whiteStrokePaint.setStrokeWidth(2);
        whiteStrokePaint.setAlpha(200);

        whiteFillRoundPaint.setStyle(Paint.Style.FILL);
        whiteFillRoundPaint.setColor(Color.WHITE);
        whiteFillRoundPaint.setAlpha(200);
        whiteFillRoundPaint.setStrokeCap(Paint.Cap.ROUND);
        whiteFillRoundPaint.setAntiAlias(true);
        whiteFillRoundPaint.setStrokeWidth(1);

        whiteStrokeAlphaPaint.setStyle(Paint.Style.STROKE);
        whiteStrokeAlphaPaint.setColor(Color.WHITE);
        whiteStrokeAlphaPaint.setAlpha(200);
        whiteStrokeAlphaPaint.setStrokeCap(Paint.Cap.ROUND);
        whiteStrokeAlphaPaint.setAntiAlias(true);
        whiteStrokeAlphaPaint.setStrokeWidth(2);

        whiteFillThinPaint.setStyle(Paint.Style.FILL);
        whiteFillThinPaint.setColor(Color.WHITE);
        whiteFillThinPaint.setAntiAlias(true);
        whiteFillThinPaint.setStrokeWidth(1);

        whiteStrokeThinPaint.setStyle(Paint.Style.STROKE);
        whiteStrokeThinPaint.setColor(Color.WHITE);
        whiteStrokeThinPaint.setStrokeCap(Paint.Cap.ROUND);
        whiteStrokeThinPaint.setAntiAlias(true);
        // Scaled, unlike the unscaled width of 1 on whiteFillThinPaint above.
        whiteStrokeThinPaint.setStrokeWidth(1 * DISPLAY_SCALE);

        redStrokePaint.setStyle(Paint.Style.STROKE);
        // Color.rgb gives an opaque color, so this is the same value as Color.RED.
        redStrokePaint.setColor(Color.rgb(0xFF, 0, 0));
        redStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        redStrokePaint.setStrokeWidth(2 * DISPLAY_SCALE);
        redStrokePaint.setAntiAlias(true);

        redStrokeRoundPaint.setStyle(Paint.Style.STROKE);
        redStrokeRoundPaint.setColor(Color.rgb(0xFF, 0, 0));
        redStrokeRoundPaint.setStrokeCap(Paint.Cap.ROUND);
        redStrokeRoundPaint.setStrokeWidth(2 * DISPLAY_SCALE);
        redStrokeRoundPaint.setAntiAlias(true);

        yellowStrokePaint.setStyle(Paint.Style.STROKE);
        yellowStrokePaint.setColor(Color.rgb(0xFF, 0xFF, 0));
        yellowStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        // A fractional width is allowed: with a scale of 2 this stroke is 3 pixels wide.
        yellowStrokePaint.setStrokeWidth(1.5f * DISPLAY_SCALE);
        yellowStrokePaint.setAntiAlias(true);

        whiteFillCapPaint.setStyle(Paint.Style.FILL);
        whiteFillCapPaint.setColor(Color.WHITE);
        whiteFillCapPaint.setAlpha(210);
        whiteFillCapPaint.setStrokeCap(Paint.Cap.ROUND);
        whiteFillCapPaint.setStrokeWidth(4.0f * DISPLAY_SCALE);
        whiteFillCapPaint.setAntiAlias(true);

        whiteFillCapThickPaint.setStyle(Paint.Style.FILL);
        whiteFillCapThickPaint.setColor(Color.WHITE);
        whiteFillCapThickPaint.setStrokeCap(Paint.Cap.ROUND);
        whiteFillCapThickPaint.setStrokeWidth(4.0f * DISPLAY_SCALE);
        whiteFillCapThickPaint.setAntiAlias(true);

        whiteStrokeButtPaint8.setStyle(Paint.Style.STROKE);
        whiteStrokeButtPaint8.setColor(Color.WHITE);
        whiteStrokeButtPaint8.setStrokeCap(Paint.Cap.BUTT);
        whiteStrokeButtPaint8.setStrokeWidth(8.0f * DISPLAY_SCALE);
        whiteStrokeButtPaint8.setAntiAlias(true);

        whiteStrokeButtPaint12.setStyle(Paint.Style.STROKE);
        whiteStrokeButtPaint12.setColor(Color.WHITE);
        whiteStrokeButtPaint12.setStrokeCap(Paint.Cap.BUTT);
        whiteStrokeButtPaint12.setStrokeWidth(12.0f * DISPLAY_SCALE);
        whiteStrokeButtPaint12.setAntiAlias(true);

        whiteStrokeButtPaint16.setStyle(Paint.Style.STROKE);
        whiteStrokeButtPaint16.setColor(Color.WHITE);
        whiteStrokeButtPaint16.setStrokeCap(Paint.Cap.BUTT);
        whiteStrokeButtPaint16.setStrokeWidth(16.0f * DISPLAY_SCALE);
        whiteStrokeButtPaint16.setAntiAlias(true);

        whiteFillRoundThickPaint.setStyle(Paint.Style.FILL);
        whiteFillRoundThickPaint.setColor(Color.WHITE);
        whiteFillRoundThickPaint.setAlpha(210);
        whiteFillRoundThickPaint.setStrokeCap(Paint.Cap.ROUND);
        whiteFillRoundThickPaint.setStrokeWidth(6.0f * DISPLAY_SCALE);
        whiteFillRoundThickPaint.setAntiAlias(true);

        greenFillPaint.setStyle(Paint.Style.FILL);
        greenFillPaint.setColor(Color.GREEN);
        greenFillPaint.setStrokeCap(Paint.Cap.ROUND);
        greenFillPaint.setAntiAlias(true);
        greenFillPaint.setStrokeWidth(8.0f * DISPLAY_SCALE);

        greenFillThinPaint.setStyle(Paint.Style.FILL);
        greenFillThinPaint.setColor(Color.GREEN);
        greenFillThinPaint.setStrokeCap(Paint.Cap.ROUND);
        greenFillThinPaint.setStrokeWidth(4.0f * DISPLAY_SCALE);
        greenFillThinPaint.setAntiAlias(true);

        greenFillMidPaint.setStyle(Paint.Style.FILL);
        greenFillMidPaint.setColor(Color.GREEN);
        greenFillMidPaint.setStrokeCap(Paint.Cap.ROUND);
        greenFillMidPaint.setStrokeWidth(6.0f * DISPLAY_SCALE);
        greenFillMidPaint.setAntiAlias(true);

        redFillPaint.setStyle(Paint.Style.FILL);
        redFillPaint.setColor(Color.RED);
        redFillPaint.setStrokeCap(Paint.Cap.ROUND);
        redFillPaint.setAntiAlias(true);
        redFillPaint.setStrokeWidth(3.0f * DISPLAY_SCALE);

        redFillRoundPaint.setStyle(Paint.Style.FILL);
        redFillRoundPaint.setColor(Color.RED);
        redFillRoundPaint.setStrokeCap(Paint.Cap.ROUND);
        redFillRoundPaint.setStrokeWidth(2.0f * DISPLAY_SCALE);
        redFillRoundPaint.setAntiAlias(true);

        redFillRound3Paint.setStyle(Paint.Style.FILL);
        redFillRound3Paint.setColor(Color.RED);
        redFillRound3Paint.setStrokeCap(Paint.Cap.ROUND);
        redFillRound3Paint.setStrokeWidth(3.0f * DISPLAY_SCALE);
        redFillRound3Paint.setAntiAlias(true);

        orangeFillPaint.setStyle(Paint.Style.FILL);
        // Opaque (255, 180, 0). The three orange fill paints share it and differ only in stroke
        // width.
        orangeFillPaint.setColor(Color.rgb(0xFF, 180, 0));
        orangeFillPaint.setStrokeCap(Paint.Cap.ROUND);
        orangeFillPaint.setAntiAlias(true);
        orangeFillPaint.setStrokeWidth(3.0f * DISPLAY_SCALE);

        orangeFillSmallPaint.setStyle(Paint.Style.FILL);
        orangeFillSmallPaint.setColor(Color.rgb(0xFF, 180, 0));
        orangeFillSmallPaint.setStrokeCap(Paint.Cap.ROUND);
        orangeFillSmallPaint.setStrokeWidth(2.0f * DISPLAY_SCALE);
        orangeFillSmallPaint.setAntiAlias(true);

        orangeFillRoundPaint.setStyle(Paint.Style.FILL);
        orangeFillRoundPaint.setColor(Color.rgb(0xFF, 180, 0));
        orangeFillRoundPaint.setStrokeCap(Paint.Cap.ROUND);
        orangeFillRoundPaint.setStrokeWidth(3.0f * DISPLAY_SCALE);
        orangeFillRoundPaint.setAntiAlias(true);

        blackRoundPaint.setStyle(Paint.Style.FILL);
        blackRoundPaint.setColor(Color.BLACK);
        blackRoundPaint.setStrokeCap(Paint.Cap.ROUND);
        // Anti-aliasing is explicitly off here, so edges drawn with this paint are not smoothed.
        // Alpha 130 is applied after the color, giving about half opacity.
        blackRoundPaint.setAntiAlias(false);
        blackRoundPaint.setStrokeWidth(8.0f * DISPLAY_SCALE);
        blackRoundPaint.setAlpha(130);

        navyFillPaint.setStyle(Paint.Style.FILL);
        navyFillPaint.setColor(Color.rgb(0, 0, 0x80));
        // Applied after the navy color, so the final value has alpha 128 with RGB (0, 0, 128).
        navyFillPaint.setAlpha(128);
        navyFillPaint.setStrokeCap(Paint.Cap.ROUND);
        navyFillPaint.setStrokeWidth(4.0f * DISPLAY_SCALE);
        navyFillPaint.setAntiAlias(true);

        orangeStrokePaint.setStyle(Paint.Style.STROKE);
        // A different orange from the fill paints: (255, 147, 6), later given alpha 190.
        orangeStrokePaint.setColor(Color.rgb(0xFF, 147, 6));
        orangeStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        orangeStrokePaint.setStrokeWidth(2.0f * DISPLAY_SCALE);
        orangeStrokePaint.setAlpha(190);
        orangeStrokePaint.setAntiAlias(true);

        grayStrokePaint.setStyle(Paint.Style.STROKE);
        grayStrokePaint.setColor(Color.rgb(0x80, 0x80, 0x80));
        grayStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        grayStrokePaint.setStrokeWidth(2.0f * DISPLAY_SCALE);
        grayStrokePaint.setAlpha(190);
        grayStrokePaint.setAntiAlias(true);

        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setColor(Color.rgb(0, 0xFF, 0));
        greenStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        greenStrokePaint.setStrokeWidth(2.0f * DISPLAY_SCALE);
        greenStrokePaint.setAntiAlias(true);

        darkGreenStrokePaint.setStyle(Paint.Style.STROKE);
        darkGreenStrokePaint.setColor(Color.rgb(0, 0x80, 0));
        darkGreenStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        darkGreenStrokePaint.setStrokeWidth(6.0f * DISPLAY_SCALE);
        darkGreenStrokePaint.setAntiAlias(true);

        whiteTextPaint24.setStyle(Paint.Style.FILL);
        whiteTextPaint24.setColor(Color.WHITE);
        whiteTextPaint24.setTextSize(24.0f * DISPLAY_SCALE);
        whiteTextPaint24.setAntiAlias(true);
        // Narrows glyphs to 95 percent width. Text measured with this paint reflects the
        // narrowing, so layout must measure with the same paint it draws with.
        whiteTextPaint24.setTextScaleX(0.95f);

        whiteTextPaint24b.setStyle(Paint.Style.FILL);
        whiteTextPaint24b.setColor(Color.WHITE);
        whiteTextPaint24b.setTextSize(24.0f * DISPLAY_SCALE);
        whiteTextPaint24b.setAntiAlias(true);
        whiteTextPaint24b.setTextScaleX(0.95f);

        yellowTextPaint24.setStyle(Paint.Style.FILL);
        yellowTextPaint24.setColor(Color.YELLOW);
        yellowTextPaint24.setTextSize(24.0f * DISPLAY_SCALE);
        yellowTextPaint24.setAntiAlias(true);
        yellowTextPaint24.setTextScaleX(0.85f);

        yellowTextPaint42.setStyle(Paint.Style.FILL);
        yellowTextPaint42.setColor(Color.YELLOW);
        yellowTextPaint42.setTextSize(42.0f * DISPLAY_SCALE);
        yellowTextPaint42.setAntiAlias(true);
        yellowTextPaint42.setTextScaleX(0.85f);

        whiteTextPaint24c.setStyle(Paint.Style.FILL);
        whiteTextPaint24c.setColor(Color.WHITE);
        whiteTextPaint24c.setTextSize(24.0f * DISPLAY_SCALE);
        whiteTextPaint24c.setAntiAlias(true);
        whiteTextPaint24c.setTextScaleX(0.95f);

        whiteTextPaint17.setStyle(Paint.Style.FILL);
        whiteTextPaint17.setColor(Color.WHITE);
        whiteTextPaint17.setTextSize(17.0f * DISPLAY_SCALE);
        whiteTextPaint17.setAntiAlias(true);

        whiteBoldTextPaint.setStyle(Paint.Style.FILL);
        whiteBoldTextPaint.setColor(Color.WHITE);
        whiteBoldTextPaint.setTextSize(14.5f * DISPLAY_SCALE);
        whiteBoldTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        whiteBoldTextPaint.setAntiAlias(true);

        translucentTextPaint.setStyle(Paint.Style.FILL);
        // Reads the color just set on whiteTextPaint24, so this line must stay below that block.
        // Changing that paint's color changes this paint's RGB.
        int clBase = whiteTextPaint24.getColor();
        // The 90 alpha here does not survive, because setAlpha on the next line replaces it. The
        // resulting color is ARGB (120, 255, 255, 255).
        translucentTextPaint.setColor(Color.argb(90, Color.red(clBase), Color.green(clBase), Color.blue(clBase)));
        translucentTextPaint.setAlpha(120);
        translucentTextPaint.setTextSize(34.5f * DISPLAY_SCALE);
        translucentTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        translucentTextPaint.setAntiAlias(true);
        translucentTextPaint.setTextScaleX(0.95f);

        redBoldTextPaint.setStyle(Paint.Style.FILL);
        // Opaque (255, 0, 0), equal to Color.RED.
        redBoldTextPaint.setColor(Color.argb(0xFF, 0xFF, 0, 0));
        redBoldTextPaint.setTextSize(14.5f * DISPLAY_SCALE);
        redBoldTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        redBoldTextPaint.setAntiAlias(true);

        blueBoldTextPaint.setStyle(Paint.Style.FILL);
        // Opaque (0, 144, 255), a light blue.
        blueBoldTextPaint.setColor(Color.argb(0xFF, 0, 0x90, 0xFF));
        blueBoldTextPaint.setTextSize(14.5f * DISPLAY_SCALE);
        blueBoldTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        blueBoldTextPaint.setAntiAlias(true);

        whiteTextAlphaPaint20.setStyle(Paint.Style.FILL);
        whiteTextAlphaPaint20.setColor(Color.WHITE);
        whiteTextAlphaPaint20.setAlpha(120);
        whiteTextAlphaPaint20.setTextSize(20.0f * DISPLAY_SCALE);
        whiteTextAlphaPaint20.setAntiAlias(true);

        whiteBoldTextPaint185.setStyle(Paint.Style.FILL);
        whiteBoldTextPaint185.setColor(Color.WHITE);
        // White is already opaque, so this alpha of 255 leaves the color unchanged.
        whiteBoldTextPaint185.setAlpha(255);
        whiteBoldTextPaint185.setTextSize(18.5f * DISPLAY_SCALE);
        whiteBoldTextPaint185.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        whiteBoldTextPaint185.setAntiAlias(true);

        whiteBoldTextPaint255.setStyle(Paint.Style.FILL);
        whiteBoldTextPaint255.setColor(Color.WHITE);
        whiteBoldTextPaint255.setAlpha(255);
        whiteBoldTextPaint255.setTextSize(25.5f * DISPLAY_SCALE);
        whiteBoldTextPaint255.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        whiteBoldTextPaint255.setAntiAlias(true);

        yellowTextPaint17.setStyle(Paint.Style.FILL);
        yellowTextPaint17.setColor(Color.YELLOW);
        yellowTextPaint17.setTextSize(17.0f * DISPLAY_SCALE);
        yellowTextPaint17.setAntiAlias(true);

        greenTextPaint17.setStyle(Paint.Style.FILL);
        greenTextPaint17.setColor(Color.GREEN);
        greenTextPaint17.setTextSize(17.0f * DISPLAY_SCALE);
        greenTextPaint17.setAntiAlias(true);

        grayTextPaint17.setStyle(Paint.Style.FILL);
        grayTextPaint17.setColor(Color.GRAY);
        grayTextPaint17.setTextSize(17.0f * DISPLAY_SCALE);
        grayTextPaint17.setAntiAlias(true);

        whiteTextPaint18.setStyle(Paint.Style.FILL);
        whiteTextPaint18.setColor(Color.WHITE);
        whiteTextPaint18.setTextSize(18.0f * DISPLAY_SCALE);
        whiteTextPaint18.setAntiAlias(true);
        whiteTextPaint18.setTextScaleX(0.95f);

        whiteTextPaint12.setStyle(Paint.Style.FILL);
        whiteTextPaint12.setColor(Color.WHITE);
        whiteTextPaint12.setTextSize(12.0f * DISPLAY_SCALE);
        whiteTextPaint12.setAntiAlias(true);
        whiteTextPaint12.setTextScaleX(0.95f);

        yellowTextPaint128.setStyle(Paint.Style.FILL);
        yellowTextPaint128.setColor(Color.YELLOW);
        // With a scale of 3, the text size is 384 pixels, drawn at 70 percent width. The b variant
        // below is configured identically but is a separate object in a different group array.
        yellowTextPaint128.setTextSize(128.0f * DISPLAY_SCALE);
        yellowTextPaint128.setAntiAlias(true);
        yellowTextPaint128.setTextScaleX(0.7f);

        yellowTextPaint96.setStyle(Paint.Style.FILL);
        yellowTextPaint96.setColor(Color.YELLOW);
        yellowTextPaint96.setTextSize(96.0f * DISPLAY_SCALE);
        yellowTextPaint96.setAntiAlias(true);
        yellowTextPaint96.setTextScaleX(0.7f);

        yellowTextPaint64.setStyle(Paint.Style.FILL);
        yellowTextPaint64.setColor(Color.YELLOW);
        yellowTextPaint64.setTextSize(64.0f * DISPLAY_SCALE);
        yellowTextPaint64.setAntiAlias(true);
        yellowTextPaint64.setTextScaleX(0.7f);

        yellowTextPaint128b.setStyle(Paint.Style.FILL);
        yellowTextPaint128b.setColor(Color.YELLOW);
        yellowTextPaint128b.setTextSize(128.0f * DISPLAY_SCALE);
        yellowTextPaint128b.setAntiAlias(true);
        yellowTextPaint128b.setTextScaleX(0.7f);

        yellowTextPaint96b.setStyle(Paint.Style.FILL);
        yellowTextPaint96b.setColor(Color.YELLOW);
        yellowTextPaint96b.setTextSize(96.0f * DISPLAY_SCALE);
        yellowTextPaint96b.setAntiAlias(true);
        yellowTextPaint96b.setTextScaleX(0.7f);

        yellowTextPaint64b.setStyle(Paint.Style.FILL);
        yellowTextPaint64b.setColor(Color.YELLOW);
        yellowTextPaint64b.setTextSize(64.0f * DISPLAY_SCALE);
        yellowTextPaint64b.setAntiAlias(true);
        yellowTextPaint64b.setTextScaleX(0.7f);

        whiteTextPaint40.setStyle(Paint.Style.FILL);
        whiteTextPaint40.setColor(Color.WHITE);
        whiteTextPaint40.setTextSize(40.0f * DISPLAY_SCALE);
        whiteTextPaint40.setAntiAlias(true);
        whiteTextPaint40.setTextScaleX(0.9f);

        whiteTextPaint24d.setStyle(Paint.Style.FILL);
        whiteTextPaint24d.setColor(Color.WHITE);
        whiteTextPaint24d.setTextSize(24.0f * DISPLAY_SCALE);
        whiteTextPaint24d.setAntiAlias(true);
        whiteTextPaint24d.setTextScaleX(0.9f);

        whiteTextPaint55.setStyle(Paint.Style.FILL);
        whiteTextPaint55.setColor(Color.WHITE);
        whiteTextPaint55.setTextSize(55.0f * DISPLAY_SCALE);
        whiteTextPaint55.setAntiAlias(true);
        whiteTextPaint55.setTextScaleX(0.9f);

        whiteTextPaint30.setStyle(Paint.Style.FILL);
        whiteTextPaint30.setColor(Color.WHITE);
        whiteTextPaint30.setTextSize(30.0f * DISPLAY_SCALE);
        whiteTextPaint30.setAntiAlias(true);
        whiteTextPaint30.setTextScaleX(0.9f);

        whiteTextPaint18b.setStyle(Paint.Style.FILL);
        whiteTextPaint18b.setColor(Color.WHITE);
        whiteTextPaint18b.setTextSize(18.0f * DISPLAY_SCALE);
        whiteTextPaint18b.setAntiAlias(true);
        whiteTextPaint18b.setTextScaleX(0.9f);

        whiteTextPaint37.setStyle(Paint.Style.FILL);
        whiteTextPaint37.setColor(Color.WHITE);
        whiteTextPaint37.setTextSize(37.0f * DISPLAY_SCALE);
        whiteTextPaint37.setAntiAlias(true);
        whiteTextPaint37.setTextScaleX(0.9f);

        grayTextPaint14.setStyle(Paint.Style.FILL);
        grayTextPaint14.setColor(Color.LTGRAY);
        grayTextPaint14.setTextSize(14.0f * DISPLAY_SCALE);
        grayTextPaint14.setAntiAlias(true);
        grayTextPaint14.setTextScaleX(0.95f);

        grayTextPaint14b.setStyle(Paint.Style.FILL);
        grayTextPaint14b.setColor(Color.LTGRAY);
        grayTextPaint14b.setTextSize(14.0f * DISPLAY_SCALE);
        grayTextPaint14b.setAntiAlias(true);
        grayTextPaint14b.setTextScaleX(0.95f);

        whiteTextPaint10.setStyle(Paint.Style.FILL);
        whiteTextPaint10.setColor(Color.WHITE);
        whiteTextPaint10.setTextSize(10.0f * DISPLAY_SCALE);
        whiteTextPaint10.setAntiAlias(true);
        // A 0.75 text scale compresses glyphs to three quarters of their width. The 10, 14 and 18c
        // white paints share it and differ only in size.
        whiteTextPaint10.setTextScaleX(0.75f);

        whiteTextPaint14.setStyle(Paint.Style.FILL);
        whiteTextPaint14.setColor(Color.WHITE);
        whiteTextPaint14.setTextSize(14.0f * DISPLAY_SCALE);
        whiteTextPaint14.setAntiAlias(true);
        whiteTextPaint14.setTextScaleX(0.75f);

        whiteTextPaint18c.setStyle(Paint.Style.FILL);
        whiteTextPaint18c.setColor(Color.WHITE);
        whiteTextPaint18c.setTextSize(18.0f * DISPLAY_SCALE);
        whiteTextPaint18c.setAntiAlias(true);
        whiteTextPaint18c.setTextScaleX(0.75f);

        // Replaces all 256 alphaTablePaints entries with new green paints on every initPaints
        // call.
        buildAlphaTable(Color.GREEN);
        // The loop variable is an index into the two tables, not a hue in degrees. The hue is
        // derived from it on the next lines.
        for (int hue = 0; hue < 256; hue += 1) {
            Paint strokePaint = new Paint();
            // 0.39215687 is 100/255, so the argument falls from 100 at index 0 to about 0 at index
            // 255. For example, index 128 gives 100 - 50.2 = 49.8, which hueToColor turns into HSV
            // hue 59.8, close to yellow.
            int clr = hueToColor(100.0f - (float) hue * 0.39215687f);
            strokePaint.setColor(clr);
            // Round joins and caps keep path corners and ends smooth at this 8-unit scaled width.
            // Dithering is turned off.
            strokePaint.setStrokeWidth(8.0f * DISPLAY_SCALE);
            strokePaint.setDither(false);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            gradientStrokePaints[hue] = strokePaint;

            // A separate object with the same color as strokePaint. Its cap and join are left at
            // the Paint defaults of butt and miter.
            Paint thinPaint = new Paint();
            thinPaint.setColor(clr);
            thinPaint.setStrokeWidth(1.0f * DISPLAY_SCALE);
            thinPaint.setDither(false);
            thinPaint.setStyle(Paint.Style.STROKE);
            thinPaint.setAntiAlias(true);
            gradientThinPaints[hue] = thinPaint;
        }

        // Only a color is set. Style stays at the default FILL and anti-aliasing is not enabled.
        shadowBlackPaint100.setColor(Color.argb(100, 0, 0, 0));
        shadowBlackPaint30.setColor(Color.argb(30, 0, 0, 0));

        // A null family name selects the default typeface, here in bold.
        boldTextPaint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
        boldTextPaint.setColor(Color.WHITE);
        boldTextPaint.setAntiAlias(true);
        boldTextPaint.setTextSize(18.0f * DISPLAY_SCALE);
        textPaint16.setColor(Color.WHITE);
        textPaint16.setAntiAlias(true);
        textPaint16.setTextSize(16.0f * DISPLAY_SCALE);
        shadowTextPaint.setStyle(Paint.Style.STROKE);
        shadowTextPaint.setColor(Color.LTGRAY);
        shadowTextPaint.setAntiAlias(true);
        shadowTextPaint.setTextSize(10.0f * DISPLAY_SCALE);
        // The shadow radius of 2 and offset of (1, 1) are raw pixels, not scaled, so the shadow
        // does not grow with the display scale.
        shadowTextPaint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        blackStrokeShadowPaint.setStrokeWidth(1.0f * DISPLAY_SCALE);
        blackStrokeShadowPaint.setStyle(Paint.Style.STROKE);
        blackStrokeShadowPaint.setColor(Color.BLACK);
        blackStrokeShadowPaint.setAntiAlias(true);
        blackStrokeShadowPaint.setTextSize(10.0f * DISPLAY_SCALE);
        blackStrokeShadowPaint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);

        // With SRC_ATOP, the filter color sits on top of whatever is drawn and keeps that
        // content's alpha. Opaque pixels are blended about 39 percent (100/255) toward yellow, and
        // transparent pixels stay transparent.
        colorFilterPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(100, 255, 255, 0), PorterDuff.Mode.SRC_ATOP));

        redFillAlphaPaint.setStyle(Paint.Style.FILL);
        redFillAlphaPaint.setColor(Color.RED);
        // 40 * 3 is 120, about 47 percent opacity. The red, green and yellow alpha fills share
        // this value.
        redFillAlphaPaint.setAlpha(40 * 3);
        redFillAlphaPaint.setAntiAlias(true);
        greenFillAlphaPaint.setStyle(Paint.Style.FILL);
        greenFillAlphaPaint.setColor(Color.GREEN);
        greenFillAlphaPaint.setAlpha(40 * 3);
        greenFillAlphaPaint.setAntiAlias(true);
        yellowFillAlphaPaint.setStyle(Paint.Style.FILL);
        yellowFillAlphaPaint.setColor(Color.YELLOW);
        yellowFillAlphaPaint.setAlpha(40 * 3);
        yellowFillAlphaPaint.setAntiAlias(true);
    }

    /**
     * Rebuilds alphaTablePaints with 256 new paints in the red, green and blue of argbBase. The
     * alpha of argbBase is ignored, because only its red, green and blue channels are read. For
     * example, Color.GREEN gives entry 0 as fully transparent green and entry 255 as opaque green.
     * Code that kept an earlier entry holds the old object and does not see the new color.
     */
    public final static void buildAlphaTable(int argbBase) {
        for (int i = 0; i < 256; i++) {
            Paint p = new Paint();
            // The alpha comes from the index i, so entry i has exactly alpha i.
            int clr = Color.argb(i, Color.red(argbBase), Color.green(argbBase), Color.blue(argbBase));
            p.setColor(clr);
            p.setAntiAlias(false);
            p.setStyle(Paint.Style.FILL);
            // This later call wins over the false set two lines above, so every entry ends up
            // anti-aliased.
            p.setAntiAlias(true);
            alphaTablePaints[i] = p;
        }
    }

    /**
     * Maps an input of 0..100 linearly onto HSV hue 0..120 degrees, at full saturation and full
     * value. For example, an input of 50 gives hue 60. The only caller is the table loop in
     * initPaints.
     */
    private final static int hueToColor(float hue) {
        // The factor 1.2 scales the 0..100 input range up to the 0..120 degree span between red
        // and green.
        return Color.HSVToColor(new float[]{1.2f * hue, 1.f, 1.f});
    }
}
