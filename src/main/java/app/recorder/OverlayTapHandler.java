/*
 * Single-tap strategy for dispatchHit: returns false without a gesture listener, otherwise
 * forwards the index, the item from the live list and the map view.
 */
package app.recorder;

class OverlayTapHandler implements ItemizedIconOverlay.ItemTapHandler {
  final ItemizedIconOverlay overlay;
  final OverlayContainer mapView;
  OverlayTapHandler(final ItemizedIconOverlay overlay, final OverlayContainer mapView) {
   this.overlay = overlay;
   this.mapView = mapView;
  }

  @Override
  public boolean onTap(int index) {
    return (overlay.gestureListener == null ? false
        : overlay.dispatchSingleTap(index, (OverlayItem) overlay.items.get(index), mapView));
  }
}
