/*
 * Builds the map view for one widget when run. It creates the view from the shared application
 * context and stores it on the widget, then sets a scaled tile source, DPI scaling and zoom level
 * 16. Finally it adds the view, hidden, to the plugin activity. Any failure is recorded and
 * swallowed.
 */
package app.recorder;

import org.osmdroid.views.MapView;
import org.soltetec.recorder.PluginActivity;
import org.soltetec.torque.widgets.MapWidget;

/**
 * Initialises the map view of a Map Widget.
 */
public class MapWidgetInitTask implements Runnable {

    final MapWidget widget;

    public MapWidgetInitTask(MapWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        try {
            MapWidget.setMapView(widget, new MapView(TorqueData.appContext));


            ScaledTileSource tileSource = new ScaledTileSource("TorqueMap5", 0, 19, 256, ".png", new String[]{
                    "http://tiles.example/map/"
            });


            MapWidget.getMapView(widget).setTileSource(tileSource);
            MapWidget.getMapView(widget).setTilesScaledToDpi(true);

            MapWidget.getMapView(widget).getController().setZoom(16);

            // Width and height use the same product of map size and density, so the hidden view is
            // square; the float is truncated to int.
            PluginActivity.getInstance().addHidden(MapWidget.getMapView(widget), (int) (MapWidget.getMapSizeOf(widget) * MapWidget.getDensity(widget)), (int) (MapWidget.getMapSizeOf(widget) * MapWidget.getDensity(widget)));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
    }
}
