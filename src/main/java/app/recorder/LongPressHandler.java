/*
 * Long-press strategy for dispatchHit: returns false without a gesture listener, otherwise
 * forwards the index and its snapshot item.
 */
package app.recorder;

class LongPressHandler implements ItemizedIconOverlay.ItemTapHandler {
   final ItemizedIconOverlay overlay;
   LongPressHandler(final ItemizedIconOverlay overlay) {
       this.overlay = overlay;
   }

   @Override
   public boolean onTap(int index) {
       return (overlay.gestureListener == null ? false
               : overlay.dispatchLongPress(index, overlay.getItem(index)));
   }
}
