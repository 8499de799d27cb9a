package app.recorder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Overlay view that can display a bitmap.
 */
public class DrawableOverlay extends DismissibleOverlay {

    protected OverlayImage drawableData;

    /**
     * Create a DrawableOverlay object
     */
    public DrawableOverlay(int layout, OverlayContainer parent) {
        super(layout, parent);
    }

    /**
     * @return the data this overlay is currently displaying
     */
    public OverlayImage getData() {
        return drawableData;
    }


    /**
     * Bind the supplied drawable to the view
     * @param data the drawable to bind
     */
    @Override
    public void bind(Object data) {
        super.bind(data);
        // Data must be an OverlayImage. Any other type throws ClassCastException.
        drawableData = (OverlayImage) data;
        ImageView i = (ImageView) view.findViewById(imageId);
        Drawable d = drawableData.getDrawable();
        // A null drawable hides the image with GONE, so it takes no space.
        if (d != null) {
            i.setImageDrawable(d);
            i.setVisibility(View.VISIBLE);
        } else {
            i.setVisibility(View.GONE);
        }

    }

    /**
     * Detach data from this overlay
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        // Dropped on removal, so getData returns null while hidden.
        drawableData = null;
    }
}
