/*
 * Draws a square map dial: a background bitmap, an osmdroid MapView clipped to a rounded rectangle
 * inside it, an attribution line and a centred marker bitmap. setType fixes the side length and
 * reloads the background. Until it runs, mapSize is 0 and the widget has no size. initMapView
 * posts MapWidgetInitTask to the main looper, and the static accessors let outside code read
 * mapSize, density and the view field, and assign the view. animate runs each frame: it eases a
 * value and the rotation toward their targets and recentres the map on coordinates polled from
 * TorqueData. draw then lays everything out at posX/posY, scaled by density.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import org.osmdroid.util.GeoPoint;
import app.recorder.MapWidgetInitTask;
import org.osmdroid.views.MapView;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import app.recorder.TorqueData;
import app.recorder.Log2;
import app.recorder.Widget;
import org.soltetec.recorder.R;

import org.soltetec.recorder.PluginActivity;

public final class MapWidget extends Widget
{
    private static final int GRID_COLOR = Color.argb(100, 162, 162, 162);

    public static final int MODE_NONE = 0;
    public static final int MODE_HALF = 1;
    public static final int MODE_FULL = 2;

    private static final float SCALE_STEP = 0.1f;

    private static final String ATTRIBUTION_SHORT = "Map data © OSM,CCBYSA";
    private static final String ATTRIBUTION_LONG = "Map data © OpenStreetMap contributors,CCBYSA";

    /**
     * Side length in unscaled units, set by setType; every pixel size multiplies it by density.
     */
    private int mapSize;
    /**
     * draw copies this into lastZoom only while it is positive and not Float.MAX_VALUE.
     */
    private float zoomTarget;
    private float lastZoom;
    private float zoomFactor;
    private int mode;
    private int flags;

    private int gridColumns;
    private int gridRows;
    private int stepIndex;
    private float textScale;
    float scaleFactor;
    private float animatedValue;
    private boolean showBorder;
    private String type;
    float offset;
    private String bottomText;
    private final Rect bottomBoundsA;
    private final Rect bottomBoundsB;
    private final Rect bottomBoundsC;
    private String topText;
    private final Rect topBoundsA;
    private final Rect topBoundsB;
    private final Rect topBoundsC;
    private String topTextLower;
    /**
     * Display scale copied once at construction from PrefCache.
     */
    private final float density;
    float rotationOffset;
    /**
     * Rounded rectangle that limits map and overlay drawing; buildClipPath rebuilds it only when
     * the position has moved.
     */
    private Path clipPath;
    /**
     * Non-null from initMapView until recycle; prepare checks it together with mapView to decide
     * whether to request the view again.
     */
    private Handler handler;

    private Paint borderPaint;
    public Paint textPaint;
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint shadowPaint;

    private long frameTime;
    private long lastRedraw;
    boolean enabled;
    private long lastTimestamp;
    private String hint;

    float pivotY;
    double heading;
    private Bitmap mapBitmap;
    private long lastUpdateTime;

    private MapView mapView;
    /**
     * Position at which clipPath was last built, compared in draw.
     */
    int lastX;
    int lastY;
    /**
     * Marker drawn at the map centre, loaded once by loadBitmap and kept across type changes.
     */
    private Bitmap overlayBitmap;
    /**
     * Coordinates of the last recentring, so setCenter is called only when a coordinate differs.
     */
    private double lastLatitude;
    private double lastLongitude;

    RectF bounds;
    Rect rect;
    private Rect textBounds;
    private float lastValue;
    private String subtitle;
    /**
     * Ring buffer written by addSample.
     */
    private float[] samples;
    private int sampleIndex;
    public static int getMapSizeOf(MapWidget other)
    {
        return other.mapSize;
    }

    public static float getDensity(MapWidget other)
    {
        return other.density;
    }

    public static MapView getMapView(MapWidget other)
    {
        return other.mapView;
    }

    public static MapView setMapView(MapWidget other, MapView value)
    {
        // Returns the value just stored, so a caller can assign and use it in one expression.
        return other.mapView = value;
    }

    /**
     * Any Throwable, including one from creating the Handler, is logged rather than thrown.
     */
    public void initMapView() {
        try {
            handler = new Handler(Looper.getMainLooper());
            handler.post(new MapWidgetInitTask(this));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
    }

    public MapWidget()
    {
        offset = 0.0f;
        flags = 0;
        mode = 0;
        density = PrefCache.displayScale;
        textScale = 1.0f;
        animatedValue = 70.0f;
        showBorder = false;
        gridColumns = 2;
        gridRows = 1;
        bottomText = "";
        bottomBoundsA = new Rect();
        bottomBoundsB = new Rect();
        bottomBoundsC = new Rect();
        topText = "";
        topBoundsA = new Rect();
        topBoundsB = new Rect();
        topBoundsC = new Rect();
        // Scales with density, e.g. -12 at density 2.
        rotationOffset = density * (float) -6;
        clipPath = new Path();
        textPaint = new Paint();
        strokePaint = new Paint();
        fillPaint = new Paint();
        shadowPaint = new Paint();
        scaleFactor = 1.0f;
        targetValue = 0.0F;
        stepIndex = 0;
        enabled = true;
        hint = "";
        lastRedraw = 0;
        topTextLower = "";
        zoomFactor = 1.0f;
        lastValue = 0;
        bounds = new RectF();
        rect = new Rect();
        textBounds = new Rect();
        samples = new float[100];
        sampleIndex = 0;

        // Formats whole numbers without grouping separators, e.g. 1234.6 becomes "1235".
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setGroupingUsed(false);

        // The view is requested here, before setType has given mapSize a value.
        initMapView();

        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(33.0f);

        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(33.0f);
        strokePaint.setStrokeWidth(3.0f);
        strokePaint.setAlpha(180);
        // Semi-transparent black stroke used by drawLabel as an outline under the white text.
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(Color.BLACK);
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(80);
        fillPaint.setStyle(Paint.Style.FILL);

        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(Color.LTGRAY);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setTextSize(textScale * 10);
        shadowPaint.setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
    }

    public final int getMapSize()
    {
        return mapSize;
    }

    private NumberFormat numberFormat;

    @Override
    public final float getScale()
    {
        return textScale;
    }

    @Override
    public final void setType(String type)
    {
        this.type = type;

        // Type "7" gives a 150-unit square and "11" gives 235; any other string gives 310. At
        // density 2 the pixel sides are 300, 470 and 620.
        if (type.equals("7")) {
            mapSize = 150;
            linePaint = PaintPalette.whiteTextPaint10;
        } else if (type.equals("11")) {
            mapSize = 235;
            linePaint = PaintPalette.whiteTextPaint14;
        } else {
            mapSize = 310;
            linePaint = PaintPalette.whiteTextPaint18c;
        }

        // A bitmap loaded at an earlier size is dropped, so it is loaded again at this one.
        mapBitmap = null;
        // prepare sees the null bitmap and loads one at the new size.
        prepare();
    }

    @Override
    public final void recycle()
    {
        try {
            // The tile provider is detached and its cache cleared before the view is dropped; a
            // failure here is logged and the fields below are still cleared.
            mapView.getTileProvider().detach();
            mapView.getTileProvider().clearTileCache();
            mapView.removeAllViews();
        } catch (Throwable t) {
            Log2.recordException(t);
        }

        // The reference is kept so it can still be removed from PluginActivity after the field is
        // nulled. Clearing handler lets a later prepare call initMapView again.
        MapView releasedView = mapView;
        mapView = null;
        handler = null;
        mapBitmap = null;

        PluginActivity.getInstance().removeHidden(releasedView);
    }

    @Override
    public final void prepare()
    {
        if (mapBitmap == null) {
            // Pixel size is mapSize times density, truncated: 235 × 1.5 = 352.5 gives 352.
            mapBitmap = loadBitmap((int) (mapSize * density), (int) (mapSize * density));
        }

        // A view already on its way from initMapView is not asked for twice.
        if (mapView == null && handler == null) {
            initMapView();
        }
    }

    /**
     * Returns the background for the given pixel size: the data provider's "graph" background for
     * this pid if one is set and loads, otherwise the default square. The marker overlay is loaded
     * on the first call as a side effect.
     */
    public Bitmap loadBitmap(int width, int height)
    {
        // When disabled, nothing is loaded, not even the marker overlay.
        if (disabled)
            return null;

        Bitmap bitmap = null;

        if (overlayBitmap == null) {
            // Square of density × 10 pixels, e.g. 20 at density 2.
            overlayBitmap =
                    BitmapLoader.load(TorqueData.appContext.getResources(), R.drawable.car,
                    BitmapLoader.DEFAULT_MODE, density * 10, density * 10);
        }

        dialSettings = TorqueData.getDataProvider();
        // a configured background image replaces the default one
        if (dialSettings != null && dialSettings.findDisplayBackground(pid, "graph") != null) {
            bitmap =
                    BitmapLoader.load(
                    TorqueData.appContext.getResources(),
                    dialSettings.findDisplayBackground(pid, "graph"), BitmapLoader.DEFAULT_MODE,
                    width, height);
        }

        // Reached when there is no provider, when no background is configured, and when loading
        // the configured one returns null.
        if (bitmap == null) {
            // load default
            bitmap =
                    BitmapLoader.load(TorqueData.appContext.getResources(),
                    ResourceIds.Drawable.defaultsquare, BitmapLoader.DEFAULT_MODE, width,
                    height);
        }

        return bitmap;
    }

    @Override
    public final String getType()
    {
        return type;
    }

    public final void setPosition(int x, int y)
    {
        // Unlike setX and setY, this also sets dirty.
        dirty = true;
        posX = x;
        posY = y;
    }

    @Override
    public final void setValue(float val, long now)
    {
        this.lastUpdate = now;

        // Speed is recomputed only when the value changes. It takes the gap in ms divided by 30,
        // caps it at 20 and inverts it. Updates 150 ms apart give 20 - 5 = 15; gaps of 600 ms or
        // more, including the first change after lastTimestamp 0, give 0.
        if (lastValue != val) {
            // the shorter the gap between updates, the faster the animation
            animationSpeed = Math.abs(lastUpdate - lastTimestamp) / 30.0d;
            this.lastTimestamp = lastUpdate;

            if (animationSpeed > 20)
                animationSpeed = 20;

            animationSpeed = 20 - animationSpeed;
        }
        // The value goes only into lastValue; targetValue, which animate eases toward, is left
        // unchanged here.
        lastValue = val;

        invalidate();
    }

    /**
     * Stays 15 until the first changed value, then lies between 0 and 20.
     */
    private double animationSpeed = 15;

    @Override
    public final void animate()
    {
        // Each frame closes gap / (25 - animationSpeed) of the distance and snaps once under 0.2.
        // At speed 15, 70 toward 0 steps by 7 to 63.
        if (animatedValue != targetValue) {
            invalidate();

            float gap = Math.abs(animatedValue - targetValue);
            if (gap >= 0.2f) {
                if (animatedValue < targetValue)
                    animatedValue = (float) (animatedValue + (gap / (25 - animationSpeed)));
                else
                    animatedValue = (float) (animatedValue - (gap / (25 - animationSpeed)));
            } else {
                animatedValue = targetValue;
            }
        }

        // The position is polled at most once per 10 ms. addSample also refreshes lastUpdateTime,
        // so frequent samples postpone the poll.
        if (lastUpdateTime + 10 < System.currentTimeMillis()) {
            // Only the 0xff1006 value is null-checked; both values are cast to Number and passed
            // to GeoPoint as latitude and longitude.
            if (TorqueData.getPidValue(0xff1006) != null) {

                double lat = ((Number) TorqueData.getPidValue(0xff1006)).doubleValue();
                double lon = ((Number) TorqueData.getPidValue(0xff1005)).doubleValue();

                // While mapView is null, lastLatitude and lastLongitude are not updated, so the
                // first poll after the view arrives recentres it.
                if (mapView != null && (lon != lastLongitude || lat != lastLatitude)) {
                    lastLatitude = lat;
                    lastLongitude = lon;
                    mapView.getController().setCenter(new GeoPoint(lat, lon));

                }
            }

            lastUpdateTime = System.currentTimeMillis();
        }

        // While rotating, the counter also advances at the check below, so it rises by two per
        // frame.
        frameCounter++;
        if (rotation != targetRotation) {

            invalidate();
            // Below 55 the rotation jumps straight to its target. After that it closes a tenth of
            // the gap per frame (30 to 27) and snaps when under 0.1.
            if (frameCounter++ < 55)
                rotation = targetRotation;

            float gap = Math.abs(rotation - targetRotation);

            if (gap >= 0.100f) {
                if (rotation < targetRotation)
                    rotation = (float) (rotation + (gap / 10));
                else
                    rotation = (float) (rotation - (gap / 10));
            } else {
                rotation = targetRotation;
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        int halfSize = (this.mapSize / 2);

        // -9999 is taken as "no position yet", and the widget is centred on the canvas. halfSize
        // is not scaled by density: a 1080-wide canvas with mapSize 310 gives posX 385.
        if (this.posX == -9999) {
            this.posY = (canvas.getHeight() / 2) - halfSize;
            this.posX = (canvas.getWidth() / 2) - halfSize;
        }

        if (this.zoomTarget > 0 && this.zoomTarget != Float.MAX_VALUE) {
            this.lastZoom = this.zoomTarget;
        }

        // Pairs with the restore after the overlays, so the rotation covers the bitmap, map and
        // overlays but not the border.
        canvas.save();

        if (this.rotation != 0.0) {
            float pivotX = (this.posX + (halfSize * this.density));
            float pivotY = (this.posY + (halfSize * this.density));
            canvas.rotate(this.rotation, pivotX, pivotY);
        }

        this.bounds.left = this.posX;
        this.bounds.right = (this.posX + (this.mapSize * this.density));
        this.bounds.top = this.posY;
        this.bounds.bottom = (this.posY + (this.mapSize * this.density));

        if (this.mapBitmap != null && !this.mapBitmap.isRecycled()) {
            canvas.drawBitmap(this.mapBitmap, this.posX, this.posY, null);
        }

        // Integer division happens first: 310 / 12 = 25, times density 2 gives a 50-pixel inset;
        // 150 gives 12.
        int padding = (int) ((this.mapSize / 12) * this.density);

        if (this.lastX != this.posX || this.lastY != this.posY) {
            buildClipPath(this.posX, this.posY, padding);
        }

        this.lastX = this.posX;
        this.lastY = this.posY;

        if (this.mapView != null) {
            // Inner save, so the scroll translation is undone before the overlays are drawn.
            canvas.save();

            canvas.clipPath(this.clipPath);
            // Subtracting the map's scroll offset and then adding the widget position puts the
            // view's visible area at posX/posY.
            canvas.translate(-this.mapView.getScrollX(), -this.mapView.getScrollY());
            canvas.translate(this.posX, this.posY);

            if (this.mapView != null) {
                this.mapView.draw(canvas);
            }

            canvas.restore();

            // The clip is reapplied after restore so the labels and marker stay inside the same
            // rounded area. The coordinates below are relative to the widget's corner.
            canvas.clipPath(this.clipPath);
            canvas.translate(this.posX, this.posY);

            // Now for overlays
            if (this.mapSize < 160) {
                drawLabel(canvas, ((this.mapSize * this.density) / 2),
                        ((this.mapSize * this.density) - padding), ATTRIBUTION_SHORT, 0, Color.LTGRAY, 8.0f, false, true);
            } else {

                drawLabel(canvas, ((this.mapSize * this.density) / 2),
                        ((this.mapSize * this.density) - padding),
                        ATTRIBUTION_LONG, 0, Color.LTGRAY, 8.0f, false, true);
            }

            // Centred by subtracting half the marker's size from half the widget's pixel size.
            canvas.drawBitmap(
                    this.overlayBitmap,
                    ((this.mapSize * this.density) / 2) - (this.overlayBitmap.getWidth() / 2),
                    ((this.mapSize * this.density) / 2) - (this.overlayBitmap.getHeight() / 2),
                    null);
        }

        canvas.restore();

        // Drawn after the final restore, so it is neither rotated nor clipped; the fill goes first
        // and the stroke over it.
        if (this.showBorder) {
            this.bounds.left = this.posX;
            this.bounds.right = (this.posX + (this.mapSize * this.density));
            this.bounds.top = this.posY;
            this.bounds.bottom = (this.posY + (this.mapSize * this.density));

            canvas.drawRoundRect(this.bounds, 4.0f, 4.0f, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(this.bounds, 4.0f, 4.0f, PaintPalette.orangeStrokePaint);
        }

    }

    /**
     * align 0 centres the text on x, 1 ends it at x and 2 starts it at x; any other align draws
     * nothing. Text size is textSize × density, and scaleByDensity also multiplies both
     * coordinates. When outlined, strokePaint draws first so textPaint fills over it. Both paints
     * keep the new size, and textPaint keeps the color.
     */
    public final void drawLabel(Canvas canvas, float x, float y, String label, int align, int color, float textSize, boolean scaleByDensity, boolean outlined)
    {
        strokePaint.setTextSize(density * textSize);
        textPaint.setTextSize(density * textSize);

        // Width is measured with textPaint at the new size. A 100-pixel label centred on x 310
        // starts at 260.
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        textPaint.setColor(color);

        float scale = 1.0f;

        if (scaleByDensity)
            scale = density;


        if (align == 0) {
            if (outlined)
                canvas.drawText(label, x * scale - textBounds.width() / 2, y * scale, strokePaint);

            canvas.drawText(label, x * scale - textBounds.width() / 2, y * scale, textPaint);
        } else if (align == 1) {
            if (outlined)
                canvas.drawText(label, x * scale - (float) textBounds.width(), y * scale, strokePaint);

            canvas.drawText(label, x * scale - (float) textBounds.width(), y * scale, textPaint);
        } else if (align == 2) {
            if (outlined)
                canvas.drawText(label, x * scale, y * scale, strokePaint);

            canvas.drawText(label, x * scale, y * scale, textPaint);
        }
    }

    Paint linePaint;
    float ringPhase;
    float xOffset;
    float yOffset;

    public void buildClipPath(int x, int y, int inset) {
        // At (0,0), mapSize 310, density 2 and inset 50, the rectangle spans 50 to 570 on both
        // axes.
        RectF r = new RectF(x + inset, y + inset, (x + (this.mapSize * this.density)) - inset, (y + (this.mapSize * this.density)) - inset);
        this.clipPath.reset();
        // Corner radius is 1.5 × inset, truncated: 50 gives 75.
        this.clipPath.addRoundRect(r, (int)(inset * 1.5), (int)(inset * 1.5), Path.Direction.CCW);
    }

    /**
     * Index wraps to 0 on reaching the length, so the modulo below always equals the index.
     * Stamping lastUpdateTime delays animate's next position poll.
     */
    public final void addSample(float val)
    {
        if (sampleIndex == samples.length)
            sampleIndex = 0;

        lastUpdateTime = System.currentTimeMillis();
        int pos = sampleIndex++ % samples.length;
        samples[pos] = val;
    }

    @Override
    public final int getWidth()
    {
        // mapSize × density, truncated, matching the bitmap size loaded in prepare.
        return (int) (mapSize * density);
    }

    @Override
    public final int getHeight()
    {
        return (int) (mapSize * density);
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
    public final void setX(int x)
    {
        // Unlike setPosition, this does not set dirty.
        posX = x;
    }

    @Override
    public final void setY(int y)
    {
        this.posY = y;
    }

    @Override
    public final void setShowBorder(boolean b)
    {
        this.showBorder = b;
        dirty = true;
    }

    @Override
    public final boolean isShowBorder()
    {
        return showBorder;
    }

    @Override
    public void setScale(float f)
    {
        this.textScale = f;
        dirty = true;
    }

    @Override
    public final void setUnit(String topText)
    {
        this.topText = topText;
        // Bounds are cached for three palette paints so each text size has its measurements ready;
        // the lowercase copy uses the default locale.
        PaintPalette.whiteTextPaint24.getTextBounds(topText, 0, topText.length(), topBoundsA);
        PaintPalette.whiteTextPaint18.getTextBounds(topText, 0, topText.length(), topBoundsB);
        PaintPalette.whiteTextPaint12.getTextBounds(topText, 0, topText.length(), topBoundsC);
        this.topTextLower = topText.toLowerCase();
        dirty = true;
    }

    @Override
    public String getUnit()
    {
        return this.topText;
    }

    @Override
    public final void setLabel(String text)
    {
        this.bottomText = text;
        // Same caching as setUnit, for the label text.
        PaintPalette.whiteTextPaint24.getTextBounds(bottomText, 0, bottomText.length(), bottomBoundsA);
        PaintPalette.whiteTextPaint18.getTextBounds(bottomText, 0, bottomText.length(), bottomBoundsB);
        PaintPalette.whiteTextPaint12.getTextBounds(bottomText, 0, bottomText.length(), bottomBoundsC);
        dirty = true;
    }

    @Override
    public final String getLabel()
    {
        return bottomText;
    }

    /**
     * Set to 0 in the constructor and assigned nowhere else in this class; animate eases
     * animatedValue, which starts at 70, toward it.
     */
    private float targetValue;
}
