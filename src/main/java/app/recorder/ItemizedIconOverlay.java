/*
 * Keeps a caller-supplied list of map items and turns taps and long presses on their markers into
 * gesture-listener callbacks. Each mutator edits that list, then calls populate, which rebuilds
 * the base class's snapshot from size and getItemAt. dispatchHit hit-tests items in index order
 * and hands each hit to an ItemTapHandler until one returns true; otherwise the superclass handles
 * the event.
 */
package app.recorder;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.List;

/**
 * ItemizedIconOverlay will draw markers for all items in a passed 
 * {@link List} of objects that have a location represented by {@link GeoPoint}.
 * You may either let this overlay use
 * the default marker or you may set a default marker yourself.
 *
 */
public class ItemizedIconOverlay<Item extends OverlayItem> extends
		ItemizedOverlay<Item> {

	/**
	 * The list is kept by reference, so mutators and onDetach change the caller's own list;
	 * populate runs last so the snapshot matches it from the start.
	 */
	public ItemizedIconOverlay(final List<Item> pList, final Drawable pDefaultMarker,
			final ItemGestureListener<Item> pOnItemGestureListener, final Context pContext) {
		super(pDefaultMarker);
		this.items = pList;
		this.gestureListener = pOnItemGestureListener;
		this.populate();
	}

	public ItemizedIconOverlay(final List<Item> pList,
			final ItemGestureListener<Item> pOnItemGestureListener, final Context pContext) {
		this(pList, pContext.getResources().getDrawable(
				Resources2.DrawableIds.marker_default), pOnItemGestureListener, pContext);
	}

	public ItemizedIconOverlay(final Context pContext, final List<Item> aList,
			final ItemGestureListener<Item> pOnItemGestureListener) {
		this(aList, pContext.getResources().getDrawable(
				Resources2.DrawableIds.marker_default), pOnItemGestureListener, pContext);
	}
	
	private int maxItems = Integer.MAX_VALUE;

	protected List<Item> items;

	protected ItemGestureListener<Item> gestureListener;
	private final Point tapPoint = new Point();

	

	@Override
	public void onDetach(final OverlayContainer pMapView) {

		// Clearing also empties the caller's list, since it is the same object; both references
		// are then dropped.
		if (this.items != null) {
			this.items.clear();
		}
		this.items = null;
		this.gestureListener = null;
	}

	@Override
	public boolean onSnapToItem(final int pX, final int pY, final Point pSnapPoint, final MapViewInterface pIgnored) {
		return false;
	}

	@Override
	protected Item getItemAt(final int pIndex) {
		return this.items.get(pIndex);
	}

	@Override
	public int size() {
		// Capped count: with a list of 5 and maxItems 2 this returns 2, so populate copies only
		// the first two items.
		return Math.min(items.size(), maxItems);
	}

	public boolean addItem(final Item pItem) {
		final boolean result = this.items.add(pItem);
		populate();
		return result;
	}

	public void addItem(final int location, final Item item) {
		items.add(location, item);
		populate();
	}

	public boolean addAllItems(final List<Item> items) {
		final boolean result = this.items.addAll(items);
		populate();
		return result;
	}

	public void clearItems() {
		clearItems(true);
	}

	/**
	 * With repopulate false the base snapshot keeps the old items until the next populate, so they
	 * can still be drawn and hit.
	 */
	public void clearItems(boolean repopulate) {
		this.items.clear();
		if (repopulate) {
			populate();
		}
	}

	public boolean removeItem(final Item item) {
		final boolean result = this.items.remove(item);
		populate();
		return result;
	}

	public Item removeItemAt(final int location) {
		final Item result = this.items.remove(location);
		populate();
		return result;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent event, final OverlayContainer mapView) {

	  final boolean handled = dispatchHit(event, mapView, new OverlayTapHandler(this, mapView));
		return handled ? true : super.onSingleTapConfirmed(event, mapView);
	}

	protected boolean dispatchSingleTap(final int index, final Item item, final OverlayContainer mapView) {
		return gestureListener.onItemSingleTap(index, item);
	}
	
	   @Override
	    public boolean onLongPress(final MotionEvent event, final OverlayContainer mapView) {
	      final boolean handled = dispatchHit(event, mapView, new LongPressHandler(this));
          return handled ? true : super.onLongPress(event, mapView);
	    }

	    protected boolean dispatchLongPress(final int index, final Item item) {
	        return gestureListener.onItemLongPress(index, item);
	    }
	
	private boolean dispatchHit(final MotionEvent event, final OverlayContainer mapView,
      ItemTapHandler tapHandler) {
    final Projection pj = mapView.getProjection();
    // Get the screen/view coordinates of the tap
    final int eventX = (int) event.getX();
    final int eventY = (int) event.getY();
    // the first item that is hit and handled wins
    for (int i = 0; i < this.items.size(); ++i) {
      // The loop spans the whole list but getItem reads the capped snapshot: with 5 items and
      // maxItems 2, indices 2 to 4 return null and are skipped.
      final Item item = getItem(i);
      if(item == null) 
        continue;
      // Hit testing always uses the state-0 marker, or the default one, whatever the selection
      // state.
      final Drawable marker = (null == item.getMarker(0)) ? this.defaultMarker : item
          .getMarker(0);

      pj.toPixels((GeoPoint) item.getPoint(), this.tapPoint);
      // Offsets are relative to the item's hotspot and compared with the marker's current bounds:
      // item at (100,200), tap at (105,190) gives (5,-10), inside a bottom-centre 20x30 marker's
      // (-10,-30,10,0).
      if (!hitTest(item, marker, eventX - tapPoint.x, eventY - tapPoint.y))
        continue;

      // We have a hit, do we need to process it further?
      if(tapHandler.onTap(i)) {
        return true;
      }  
    }
    return false;
  }

  public int getMaxItems() {
    return maxItems;
  }

  /**
   * Not followed by populate, so the new cap reaches the snapshot only at the next mutator call.
   */
  public void setMaxItems(final int pMaxItems) {
    this.maxItems = pMaxItems;
  }

  public interface ItemTapHandler {
    boolean onTap(int index);
  }

  public interface ItemGestureListener<T> {
    public boolean onItemSingleTap(final int index, final T item);
    public boolean onItemLongPress(final int index, final T item);
  }

}
