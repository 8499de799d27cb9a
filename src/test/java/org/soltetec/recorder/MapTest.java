/*
 * Checks the map in two forms: the full-screen MapView behind the dashboard, shown and hidden by
 * tapping the icon at 20,380, and a MapWidget display loaded from a layout file. Both take the
 * car's position from the TorqueService, where the tests set ff1006,0 as the latitude and ff1005,0
 * as the longitude. Each test moves the car by 0.0015 degrees, far beyond the 1e-4 tolerance, so a
 * map still at the old position fails the check. Tile pixels have TileServer's EVEN or ODD colour,
 * and the car marker is recognised by the CAR colour.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.soltetec.torque.remote.TorqueService;
import org.soltetec.torque.widgets.MapWidget;

import example.tiles.TileServer;

/** The map under the dashboard, centred on the car that Torque reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    /**
     * A 24-bit RGB value with no alpha, matched against pixels after rgb() drops their alpha.
     */
    private static final int CAR = 0xFF6F00;
    private final TorqueService torque = new TorqueService();

    @Test
    public void theMapIconShowsTilesAroundTheCarWhichTheMapFollows() {
        torque.setValue("ff1005,0", -0.1275f);
        torque.setValue("ff1006,0", 51.5075f);
        ActivityController<PluginActivity> controller = Dashboard.start(torque);
        PluginActivity dashboard = controller.get();
        Dashboard.idleUntilLoaded(dashboard);
        // Reads the private mapView by name; it exists from the start but stays GONE until the
        // icon is tapped.
        MapView map = (MapView) Dashboard.field(dashboard, "mapView");
        assertEquals(View.GONE, map.getVisibility());

        Dashboard.draw(dashboard);
        Dashboard.tap(dashboard, 20, 380);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The label shown with the map must match this text exactly, spaces included.
        assertEquals("Torque Pro - Profile: Test Car,    Map data(c)OpenStreetMap,CCBYSA", Dashboard.field(dashboard, "mapLabelVisible"));
        showsTilesAndCarAt(map, 51.5075, -0.1275);

        torque.setValue("ff1006,0", 51.5090f);
        showsTilesAndCarAt(map, 51.5090, -0.1275);

        // The map must still be centred on the last position after a pause and resume.
        controller.pause().resume();
        showsTilesAndCarAt(map, 51.5090, -0.1275);

        Dashboard.draw(dashboard);
        // A second tap on the same icon hides the map again.
        Dashboard.tap(dashboard, 20, 380);
        assertEquals(View.GONE, map.getVisibility());
    }

    @Test
    public void aMapDisplayShowsTheTilesAroundTheCar() throws IOException {
        torque.setValue("ff1005,0", -0.1275f);
        torque.setValue("ff1006,0", 51.5075f);
        PluginActivity dashboard = Dashboard.start(torque).get();
        Dashboard.idleUntilLoaded(dashboard);
        File file = new File(dashboard.getCacheDir(), "map.dash");
        try (FileWriter out = new FileWriter(file)) {
            // The display sits at 300,100 at half size with an empty pid; its position still
            // follows the values the test sets on the TorqueService.
            out.write("width=800\nheight=480\nx0=300\ny0=100\ntype0=11\nscale0=1.0\ndisplayscale0=0.5\nmax0=0\nmin0=0\n"
                    + "unit0=\nlabel0=\npid0=\nclass0=org.soltetec.torque.widgets.MapWidget\n");
        }
        PluginActivity.getDashboardOf(dashboard).loadFromFile(dashboard, file);
        MapWidget display = (MapWidget) PluginActivity.getDashboardOf(dashboard).getWidgets()[0];

        displaysTilesAndCarAt(dashboard, display, 51.5075, -0.1275);
        torque.setValue("ff1005,0", -0.1260f);
        displaysTilesAndCarAt(dashboard, display, 51.5075, -0.1260);
    }

    /** Waits for the map display to centre on the car and draw its tiles with the car marker */
    private static void displaysTilesAndCarAt(PluginActivity dashboard, MapWidget display, double latitude, double longitude) {
        Dashboard.idleUntil("the map display at " + latitude + "," + longitude, () -> {
            // Advancing the looper 100 ms on each try lets the display move and load tiles between
            // checks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Bitmap shot = Dashboard.draw(dashboard);
            // getMapView can give null until the display has made its map, so null counts as not
            // yet there.
            MapView map = MapWidget.getMapView(display);
            if (map == null || Math.abs(map.getMapCenter().getLatitude() - latitude) > 1e-4
                    || Math.abs(map.getMapCenter().getLongitude() - longitude) > 1e-4) {
                return false;
            }
            // The display is drawn at its display scale from its corner
            float half = display.getDisplayScale() / 2;
            // With a display scale of 0.5, half is 0.25, so the middle lies a quarter of the width
            // from the corner; a width of 400 at x=300 would give 300 + 100 = 400.
            int middleX = (int) (display.getX() + display.getWidth() * half), middleY = (int) (display.getY() + display.getHeight() * half);
            boolean tile = false, car = false;
            // Tiles are looked for along 40 pixels of the row 20 below the middle, and the car
            // along a short diagonal, since d/4 runs from -5 to 4 and stays within 5 pixels of the
            // middle.
            for (int d = -20; d < 20; d++) {
                int pixel = rgb(shot, middleX + d, middleY + 20);
                tile |= pixel == TileServer.EVEN || pixel == TileServer.ODD;
                car |= rgb(shot, middleX + d / 4, middleY + d / 4) == CAR;
            }
            return tile && car;
        });
    }

    /** Waits for the map to centre on the car and draw it there over downloaded tiles */
    private static void showsTilesAndCarAt(MapView map, double latitude, double longitude) {
        Dashboard.idleUntil("the map at " + latitude + "," + longitude, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // A frame of the screen, in which the map scrolls on towards its target
            View screen = map.getRootView();
            // The bitmap is thrown away; only the drawing of the frame matters here.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            IGeoPoint centre = map.getMapCenter();
            // Tiles and car are only looked at once the centre is within 1e-4 degrees of the
            // target.
            if (Math.abs(centre.getLatitude() - latitude) > 1e-4 || Math.abs(centre.getLongitude() - longitude) > 1e-4) {
                return false;
            }
            Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            // Shifting by the scroll offset puts the map's visible area at 0,0 of the bitmap, so
            // the map's centre lands at width/2, height/2.
            canvas.translate(-map.getScrollX(), -map.getScrollY());
            map.draw(canvas);
            boolean car = false;
            // The car may sit anywhere in a 64 by 64 square around the centre, and the pixel at
            // 5,5 must be a tile, so tiles must reach the map's corner too.
            for (int x = -32; x < 32; x++) {
                for (int y = -32; y < 32; y++) {
                    car |= rgb(shot, map.getWidth() / 2 + x, map.getHeight() / 2 + y) == CAR;
                }
            }
            int corner = rgb(shot, 5, 5);
            return car && (corner == TileServer.EVEN || corner == TileServer.ODD);
        });
    }

    private static int rgb(Bitmap shot, int x, int y) {
        return shot.getPixel(x, y) & 0xFFFFFF;
    }
}
