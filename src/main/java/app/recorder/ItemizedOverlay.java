package app.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * ItemizedOverlay is an API for displaying a list of objects that
 * have a {@link GeoPoint} and for trapping screen taps on a per-marker basis.
 * <p>
 * For an easier to use version see {@link ItemizedIconOverlay}.
 * 
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends MapOverlay implements
		MapOverlay.Listener {

	protected final Drawable defaultMarker;

	/**
	 * Cache filled by populate() from getItemAt(); drawing, getItem() and hit testing read only
	 * this list.
	 */
	private final ArrayList<Item> items;

	private final Rect bounds = new Rect();
	private final Point offset = new Point();

	protected boolean selectedStateEnabled = true;

	private Item selectedItem;

	private ItemizedOverlay.OnItemTapListener itemTapListener;

	private boolean selectionChanged = false;


    private final float[] matrixValues = new float[9];

    private final Matrix matrix = new Matrix();

    // current canvas scale, undone when drawing markers
    protected float scaleY = 1f;
    protected float scaleX = 1f;

	public interface OnItemTapListener {
		void onItemTap(ItemizedOverlay<?> view, OverlayItem selectedItem);
	}

	public ItemizedOverlay(final Drawable pDefaultMarker) {

		if (pDefaultMarker == null) {
			throw new IllegalArgumentException(
					"You must pass a default marker to ItemizedOverlay.");
		}
		this.defaultMarker = pDefaultMarker;

		items = new ArrayList<Item>();
	}
	
	@Deprecated
	public ItemizedOverlay(final Context ctx, final Drawable pDefaultMarker) {
		this(pDefaultMarker);
	}

	@Override
	public void onDetach(final OverlayContainer view) {
	}

	@Override
	protected void draw(Canvas c, final OverlayContainer osmv, final boolean shadow) {
		// The shadow pass draws nothing.
		if (shadow) {
			return;
		}

		// if the selection has changed notify the receiver
		if (selectionChanged && itemTapListener != null) {
			itemTapListener.onItemTap(this, selectedItem);
		}
		selectionChanged = false;
		final Projection pj = osmv.getProjection();

		c.getMatrix(matrix);
		matrix.getValues(matrixValues);
		// Each axis scale is the length of a matrix column, so rotation does not change it. A
		// canvas scaled by 2 and rotated 90° has values[0]=0 and values[3]=2, giving scaleX 2.
		scaleX = (float) Math.sqrt(matrixValues[0] * matrixValues[0] + matrixValues[3] * matrixValues[3]);
		scaleY = (float) Math.sqrt(matrixValues[4] * matrixValues[4] + matrixValues[1] * matrixValues[1]);

		// Draw in backward cycle, so the items with the least index are on the front.
		for (int i = items.size() - 1; i >= 0; i--) {
            final Item item = getItem(i);
            if(item == null) 
                continue;
            pj.toPixels((GeoPoint) item.getPoint(), offset);
		    drawItem(c, item, offset, osmv.getMapOrientation());
		}
	}
	
	/* re-populate the items after it was cleared earlier, currently
	 * forcing the derived class to call this.
	 */
	protected final void populate() {
		// size() is read before the cache is cleared. getItemAt() must accept every index from 0
		// to size()-1.
		final int size = this.size();
		items.clear();
		items.ensureCapacity(size);
		for (int i = 0; i < size; i++) {
		  items.add(this.getItemAt(i));
		}
	}

	protected abstract Item getItemAt(final int i);

	/** Returns the item in the list at the given index, or null if there is none.
	 */
	public final Item getItem(final int i) {
	  // An index out of range yields null instead of throwing; every caller here skips null items.
	  try {
	    return items.get(i);
	  } catch (IndexOutOfBoundsException e) {
	    return null;
	  }
	}

	public abstract int size();

	/** Draw an individual overlay item at the position last projected into the offset point.
	 *
	 * @param canvas the canvas to draw on
	 * @param item the item to draw
	 * @param curScreenCoords the xy-coordinates of the item's hotspot when projected using the current {@link Projection}.
	 * @param orientation the map orientation, undone when drawing the marker
	 */
	protected void drawItem(final Canvas canvas, final Item item, final Point curScreenCoords, final float orientation){
	  
		// state 4 is used for the selected item, 0 otherwise
		final int state = selectedStateEnabled && selectedItem == item ? 4 : 0;
		final Drawable marker;
		if (item.getMarker(state) == null) {
		    marker = getDefaultMarker(state);
		} else {
		    marker = item.getMarker(state);
		}
		// applyAnchor() leaves hotspot-relative bounds both on the marker and in the shared bounds
		// field, which the lines below reuse.
		applyAnchor(marker, item.getMarkerAnchor());

        final int x = offset.x;
        final int y = offset.y;

        
        canvas.save();
        // Rotating by the negative map orientation and scaling by the inverse canvas scale, both
        // around the hotspot, keep the marker upright at its intrinsic pixel size.
        canvas.rotate(-orientation, x, y);
        
        // Bounds move to the screen position only for drawing. They are then put back to
        // hotspot-relative values so hitTest() compares against those.
        marker.copyBounds(bounds);
        marker.setBounds(this.bounds.left + x, this.bounds.top + y, this.bounds.right + x, this.bounds.bottom + y);
        canvas.scale(1/scaleX, 1/scaleY, x, y);
        marker.draw(canvas);
        marker.setBounds(bounds);
        canvas.restore();
    }

	protected Drawable getDefaultMarker(int state) {
	    // This sets the state on the one shared default marker, so every item without its own
	    // marker draws with the same drawable and state.
	    OverlayItem.setMarkerState(defaultMarker, state);
	    return defaultMarker;
    }

    /** The hitbox used in hit testing when tapping the item.
     * The default is to return the drawable's bounds.
     * The item only has one hitbox, not one per state.
     * If you need to to return a different hitbox depending on the state,
     * you should override this method.
     *
     * @param item
     * @param drawable
     * @param hitX relative to the hotspot of the drawable
     * @param hitY relative to the hotspot of the drawable
     */
    protected boolean hitTest(final Item item, final Drawable drawable, final int hitX, final int hitY){
        return drawable.getBounds().contains(hitX, hitY);
    }

    /* (non-Javadoc)
     * @see MapOverlay#onSingleTapConfirmed(MotionEvent, OverlayContainer)
     */
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event, final OverlayContainer mapView) {

        final Projection pj = mapView.getProjection();
        
        // Event coordinates are shifted by the visible-bounds origin before being taken relative
        // to the projected point.
        final Rect screen = pj.getVisibleBounds();

        final int world_length = size();
        Drawable marker;
        for (int i = 0; i < world_length; ++i) {
            final Item item = getItem(i);
            if(item == null) continue;
            pj.toPixels((GeoPoint) item.getPoint(), offset);
            final int state = selectedStateEnabled && selectedItem == item ? 4 : 0;
            if(item.getMarker(state) == null) {
                marker = getDefaultMarker(state);
            } else {
                marker = item.getMarker(state);
            }
            applyAnchor(marker, item.getMarkerAnchor()); 
            final int eventX = (int) event.getX();
            final int eventY = (int) event.getY();
            if (hitTest(item, marker, -offset.x + screen.left + eventX, -offset.y + screen.top + eventY)) {
                // The first item whose onItemHit() returns true consumes the tap.
                if (onItemHit(i)) {
                    return true;
                }
            }
            
        }

        return super.onSingleTapConfirmed(event, mapView);
    }

    /**
     * Never consumes a hit; subclasses override this to react to taps on items.
     */
    protected boolean onItemHit(final int i) {     
        return false;
    }

	/** allows items to be selected
	 *
	 * @param selectedStateEnabled
	 */
	public void setSelectedStateEnabled(final boolean selectedStateEnabled) {
		this.selectedStateEnabled = selectedStateEnabled;
	}

	/** set the selected item in the overlay;
	 * if it changed, the tap listener is notified on the next draw
	 * @param selected the selected item
	 */
	public void setSelectedItem(final Item selected) {
		// Compared by reference; re-selecting the current item records no change.
		selectionChanged = selected != selectedItem;
		selectedItem = selected;
	}

	/** get the selected item in the overlay
	 * @return the selected item
	 */
	public Item getSelectedItem() {
		return selectedItem;
	}

    /**
     * The lock is held while the shared bounds field is written. A null anchor means
     * BOTTOM_CENTER.
     */
    protected synchronized Drawable applyAnchor(final Drawable marker, final OverlayItem.HotspotPlace markerAnchor){
        final int markerWidth = marker.getIntrinsicWidth();
        final int markerHeight = marker.getIntrinsicHeight();
        
        bounds.set(0, 0, 0 + markerWidth, 0 + markerHeight);

        final OverlayItem.HotspotPlace anchor = markerAnchor == null ? OverlayItem.HotspotPlace.BOTTOM_CENTER
                : markerAnchor;
        switch (anchor) {
            case CENTER:
                // Halving uses integer division, so a 21 px wide marker shifts by -10.
                bounds.offset(-markerWidth / 2, -markerHeight / 2);
                break;
            case BOTTOM_CENTER:
                bounds.offset(-markerWidth / 2, -markerHeight);
                break;
            case TOP_CENTER:
                bounds.offset(-markerWidth / 2, 0);
                break;
            case RIGHT_CENTER:
                bounds.offset(-markerWidth, -markerHeight / 2);
                break;
            case LEFT_CENTER:
                bounds.offset(0, -markerHeight / 2);
                break;
            case UPPER_RIGHT_CORNER:
                bounds.offset(-markerWidth, 0);
                break;
            case LOWER_RIGHT_CORNER:
                bounds.offset(-markerWidth, -markerHeight);
                break;
            case UPPER_LEFT_CORNER:
                bounds.offset(0, 0);
                break;
            case LOWER_LEFT_CORNER:
                bounds.offset(0, -markerHeight);
        }

        
        marker.setBounds(bounds);
        return marker;
    
    }

	/** Sets a callback that's invoked on the next draw after the selected item changed.
	 */
	public void setItemTapListener(final ItemizedOverlay.OnItemTapListener tapListener) {
		itemTapListener = tapListener;
	}

}
