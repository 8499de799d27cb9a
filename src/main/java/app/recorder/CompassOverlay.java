package app.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

/**
 * An arrow drawn at the target position, rotated to the bearing
 *
 */
public class CompassOverlay extends MapOverlay {


    protected GeoTarget target;
    protected float bearing;

    private float pivotX, pivotY;
    private int bitmapHeight;
    private int bitmapWidth;
    protected Bitmap bitmap;
    protected Paint bitmapPaint = new Paint();
    protected Paint circlePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final android.graphics.Point screenPoint = new Point();

    private int accuracy = 0;

    private boolean showAccuracy = true;

    /**
     * Creates an instance of CompassOverlay
     * @param context a context
     */
    public CompassOverlay(Context context) {
        super();
        // The resource must be a BitmapDrawable, or this cast throws.
        BitmapDrawable bd = (BitmapDrawable)context.getResources().getDrawable(Resources2.DrawableIds.direction_arrow);
        setBitmap(bd.getBitmap());


        circlePaint.setStrokeWidth(2);
        // Opaque blue. Only its alpha changes later in draw.
        circlePaint.setColor(0xff0000ff);
        circlePaint.setAntiAlias(true);
    }

    /**
     * @param bitmap the bitmap to use for the compass
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Integer division happens before the subtraction. A width of 25 gives 12 - 0.5 = 11.5,
        // and so does a width of 24.
        pivotX = this.bitmap.getWidth() / 2 - 0.5f;
        pivotY = this.bitmap.getHeight() / 2 - 0.5f;
        bitmapHeight = this.bitmap.getHeight();
        bitmapWidth = this.bitmap.getWidth();
    }

    public void setShowAccuracy(boolean showIt) {
        showAccuracy = showIt;
    }
    /**
     *
     * @param target the target to set
     */
    public void setTarget(final GeoTarget target) {
        this.target = target;
    }

    public GeoTarget getTarget() {
        return target;
    }

    public void setAccuracy(int meters) {
        accuracy = meters;
    }

    /**
     * @param bearing the direction which the compass should be displayed pointing
     */
    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    @Override
    public void onDetach(final OverlayContainer container) {
        // Both paints are null after this.
        bitmapPaint = null;
        circlePaint = null;
    }

    @Override
    public void draw(final Canvas canvas, final OverlayContainer map, final boolean shadow) {
        // The shadow pass draws nothing.
        if (shadow)
            return; // Only ever show the drawn one on the top layer
        if (target != null) {
            Projection projection = map.getProjection();

            // Get screen location to draw
            projection.toPixels((GeoPoint)target, screenPoint);
            // Rings are drawn only when accuracy exceeds 10 m and the radius exceeds 8 px.
            if (showAccuracy && accuracy > 10) { // Too small to display
                // Change the accuracy to pixels
                float realWorldSizeInPixels = projection.metersToPixels(accuracy);
                if (realWorldSizeInPixels > 8) {

                    // Show the accuracy rings around the location
                    circlePaint.setAntiAlias(false);
                    // A faint filled disc is drawn, then an outline of the same radius at higher
                    // alpha. setAlpha keeps the blue.
                    circlePaint.setAlpha(30);
                    circlePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(screenPoint.x, screenPoint.y, realWorldSizeInPixels, circlePaint);

                    circlePaint.setAntiAlias(true);
                    circlePaint.setAlpha(150);
                    circlePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(screenPoint.x, screenPoint.y, realWorldSizeInPixels, circlePaint);
                }
            }

            matrix.setRotate(bearing, pivotX, pivotY);
            // A new bitmap on each draw. Its size follows the rotation: a 100x50 bitmap at 90°
            // becomes 50x100.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
            // Centred using the rotated size, so the arrow stays on the point at any bearing.
            canvas.drawBitmap(rotated, screenPoint.x - rotated.getWidth() / 2, screenPoint.y - rotated.getHeight() / 2, bitmapPaint);
        }
    }
}
