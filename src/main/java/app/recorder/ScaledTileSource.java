/*
 * osmdroid XY tile source that builds each tile address from the base URL plus z, x and y query
 * parameters. It also precomputes a factor for each zoom level at construction.
 */
package app.recorder;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class ScaledTileSource extends XYTileSource {
    private int[] scales;

    public ScaledTileSource(String name, int minZoom, int maxZoom, int tileSizePixels, String tileExtension, String[] baseUrl) {
        super(name, minZoom, maxZoom, tileSizePixels, tileExtension, baseUrl);
        // Calculate the scale factor for each zoom level
        int originalTileSize = tileSizePixels;
        scales = new int[maxZoom + 1];
        for (int i = 0; i <= maxZoom; i++) {
            int scaledTileSize = originalTileSize / 2;
            // Because originalTileSize doubles on each pass, scales[i] is 2 to the power i. With
            // 256-pixel tiles this gives 256/256=1, then 512/256=2, then 1024/256=4.
            scales[i] = (originalTileSize / tileSizePixels);
            originalTileSize *= 2;
        }
    }


    @Override
    public String getTileURLString(MapTile tileIndex) {
        // Zoom 3, x 4 and y 2 give the base URL followed by ?z=3&x=4&y=2.
        return getBaseUrl() + "?z=" + tileIndex.getZoomLevel() + "&x=" + tileIndex.getX() + "&y=" + tileIndex.getY();
    }

}
