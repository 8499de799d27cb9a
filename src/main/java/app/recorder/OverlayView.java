package app.recorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * An overlay view
 */
public abstract class OverlayView {

    /** This view*/
    protected View view;

    /** The container this view is shown in, or null after destroy */
    protected MapView host;
    /**
     * True only between show and the next hide or destroy.
     */
    protected boolean attached;


    /**
     * @param layout the id of the layout to use for this view
     */
    public OverlayView(int layout, MapView parent) {
        host = parent;
        attached = false;
        // Inflated with the container's parent for layout params but not attached. show adds it to
        // the host.
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup)parent.getParent();
        view = inflater.inflate(layout, root, false);
        view.setTag(this); // For easy identification later
    }

    /**
     * @return the host of this overlay or null if destroyed
     */
    public MapView getHost() {
        return host;
    }
    /**
     * @return the android view object
     */
    public View getView() {
        return view;
    }

    /**
     * @param location the target which this overlay should anchor to
     * @param xOffset horizontal offset of the overlay from the anchor point in pixels
     * @param yOffset vertical offset of the overlay from the anchor point in pixels
     */
    public void show(Object data, GeoPoint location, int xOffset, int yOffset) {
        hide(); // If already showing then re-create
        bind(data); //The subclass applies data to the view

        // Wraps content and anchors to location, offset in pixels by xOffset and yOffset.
        MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, location, 8, xOffset, yOffset);
        host.addView(view, lp);
        attached = true;
    }

    /**
     * Requests this overlay be removed from the view which is currently showing it
     */
    public void hide() {
        if (attached) {
            // Cleared before removal, so a hide reached again from onRemoved does nothing.
            attached = false;
            ((ViewGroup)view.getParent()).removeView(view);
            // Runs only for an overlay that was attached, so it fires once per show.
            onRemoved();
        }
    }

    /**
     * Called immediately after this object is removed from its host container
     */
    public abstract void onRemoved();

    /**
     * Bind the provided data into the attached view
     * @param data the data to show
     */
    public abstract void bind(Object data);

    public void destroy() {
        // Hides first so onRemoved still sees the view. Afterwards host and view are null, and
        // show cannot be used.
        hide();
        if (view != null) {
            view.setTag(null);
        }
        view = null;
        host = null;

    }

    public boolean isAttached() {
        return attached;
    }

    public static void hideAll(MapView host) {
        // The list is built before any removal, so removing children does not disturb the scan.
        for (OverlayView o : getAttachedOverlays(host)) {
            o.hide();
        }
    }

    public static ArrayList<OverlayView> getAttachedOverlays(MapView host) {
        int childCount = host.getChildCount();
        ArrayList<OverlayView> list = new ArrayList<OverlayView>(childCount);
        for (int i = 0; i < childCount; i++) {
            Object tag = host.getChildAt(i).getTag();
            // Children without an OverlayView tag are skipped.
            if (tag != null && tag instanceof OverlayView) {
                list.add((OverlayView) tag);
            }
        }
        return list;
    }

}
