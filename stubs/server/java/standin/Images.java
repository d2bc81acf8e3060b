// Stand-in for the media server and the poster host (the general declaration's media_server and
// domain + PlayP*/promotion paths, and the literal posters host): answers an image request with a
// small PNG painted in one colour computed from the file's name, for names of things in the data
// (universe and side-menu icons, nodes, titles, channels, programmes); any other name is 404, so
// the app shows its placeholder.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Images {

    static final int SIZE = 16;

    private final Catalog data;
    private final Set<String> names = new LinkedHashSet<>();

    Images(Catalog data) {
        this.data = data;
        for (String id : data.nodes.keySet()) names.add(id.toLowerCase(Locale.ROOT));
        for (String id : data.titles.keySet()) names.add(id.toLowerCase(Locale.ROOT));
        for (String id : data.services.keySet()) {
            names.add(id.toLowerCase(Locale.ROOT));
            names.add("tech-" + id.toLowerCase(Locale.ROOT));
        }
        for (JsonElement u : data.catalog.getAsJsonArray("universes")) {
            String image = Catalog.str(u, "image");
            if (image != null) {
                names.add(image.toLowerCase(Locale.ROOT) + "_on");
                names.add(image.toLowerCase(Locale.ROOT) + "_off");
            }
        }
        JsonObject menu = data.gd.getAsJsonObject("menuArr");
        if (menu != null) {
            for (String k : menu.keySet()) {
                for (String key : new String[]{"image_on", "image_off"}) {
                    String image = Catalog.str(menu.get(k), key);
                    if (image != null) names.add(baseName(image));
                }
            }
        }
    }

    /** The file name without folders and extension, lower case. */
    static String baseName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * True when the name is of something in the data: an id as it is, or with the suffixes and
     * prefixes the app's image paths add (_p1, _p2, -p3, f...-p3, _xxxhdpi, event_0x...), or a
     * programme image (channel id, "_", digits).
     */
    boolean known(String name) {
        String n = name;
        if (n.startsWith("event_0x")) n = n.substring(8);
        if (names.contains(n)) return true;
        for (String suffix : new String[]{"_p1", "_p2", "-p3", "_xxxhdpi"}) {
            if (n.endsWith(suffix)) {
                String id = n.substring(0, n.length() - suffix.length());
                if (names.contains(id) || (suffix.equals("-p3") && id.startsWith("f") && names.contains(id.substring(1)))) return true;
            }
        }
        int cut = n.lastIndexOf('_');
        return cut > 0 && n.substring(cut + 1).matches("[0-9]+") && data.services.containsKey(n.substring(0, cut));
    }

    StandIn.Res answer(StandIn.Req r) {
        String name = baseName(r.path);
        if (!known(name)) return StandIn.text(404, "text/plain; charset=utf-8", "no image " + r.path);
        return new StandIn.Res(200, "image/png", png(colour(name)));
    }

    /** An opaque colour from the name's hash, so one name always gets the same colour. */
    static int colour(String name) {
        CRC32 crc = new CRC32();
        crc.update(name.getBytes(StandardCharsets.UTF_8));
        return (int) (crc.getValue() & 0xffffff);
    }

    /** A SIZE x SIZE PNG (8-bit RGB) filled with the colour 0xRRGGBB. */
    static byte[] png(int rgb) {
        byte[] raw = new byte[SIZE * (1 + 3 * SIZE)];
        for (int y = 0, i = 0; y < SIZE; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < SIZE; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteBuffer ihdr = ByteBuffer.allocate(13);
            ihdr.putInt(SIZE).putInt(SIZE).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", ihdr.array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
