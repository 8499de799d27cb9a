package example.tiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the map tile server at http://tiles.example/map/ (a server that cannot be had
 * here). It listens on 127.0.0.1 and answers GET http://tiles.example/map/?z=&x=&y= with a plain
 * 256-pixel PNG tile: tiles alternate between two colours like a chessboard and have a grey edge,
 * so the tiles and their seams show. Tiles outside the zoom level's range get 404. Clients reach
 * it as their HTTP proxy (the JVM's http.proxyHost and http.proxyPort), so the map's URL stays.
 */
public final class TileServer {
    public static final int TILE_SIZE = 256;
    public static final int MAX_ZOOM = 19;
    /** Tile colours (RGB): tiles with an even x + y, with an odd x + y, and the edge */
    public static final int EVEN = 0xE8DCC0, ODD = 0xB8D4A8, EDGE = 0x909090;

    private final HttpServer server;

    private TileServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1 */
    public static TileServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/map/", TileServer::answer);
        server.start();
        return new TileServer(server);
    }

    /** Makes this JVM's HTTP connections go through this server */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] body = null;
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if ("GET".equals(exchange.getRequestMethod()) && host != null && host.startsWith("tiles.example")
                && "/map/".equals(uri.getPath())) {
            Map<String, Integer> query = parse(uri.getRawQuery());
            Integer z = query.get("z"), x = query.get("x"), y = query.get("y");
            if (z != null && x != null && y != null && z >= 0 && z <= MAX_ZOOM
                    && x >= 0 && y >= 0 && x < (1 << z) && y < (1 << z)) {
                body = tile(x, y);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, Integer> parse(String query) {
        Map<String, Integer> values = new HashMap<String, Integer>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    values.put(pair.substring(0, Math.max(eq, 0)), Integer.valueOf(pair.substring(eq + 1)));
                } catch (NumberFormatException e) {
                    // Left out, so the tile is not found
                }
            }
        }
        return values;
    }

    /** The tile as a PNG: 8-bit RGB rows, each with filter type 0 */
    static byte[] tile(int x, int y) throws IOException {
        int fill = (x + y) % 2 == 0 ? EVEN : ODD;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream rows = new DeflaterOutputStream(raw)) {
            for (int row = 0; row < TILE_SIZE; row++) {
                rows.write(0);
                for (int col = 0; col < TILE_SIZE; col++) {
                    boolean edge = row == 0 || col == 0 || row == TILE_SIZE - 1 || col == TILE_SIZE - 1;
                    int rgb = edge ? EDGE : fill;
                    rows.write(rgb >> 16);
                    rows.write(rgb >> 8);
                    rows.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(header);
        fields.writeInt(TILE_SIZE);
        fields.writeInt(TILE_SIZE);
        fields.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] name = type.getBytes("US-ASCII");
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
