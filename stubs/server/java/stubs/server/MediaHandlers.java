package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * Image files of the backend stand-in (stubs/server): GET .../media/NAME answers the bytes stored
 * under that name (uploads), else, for an image path of the seed (profile photos, slides, category
 * icons, service photos), a small PNG in a colour taken from the name; any other path is a 404.
 */
final class MediaHandlers {

    private MediaHandlers() {
    }

    static void register(Router router, final Store store) {
        router.add("GET", "media/**", call -> {
            String name = "media/" + call.path("**");
            byte[] stored = store.getMedia(name);
            if (stored != null) return Reply.bytes(contentType(name), stored);
            if (store.seedHolds(name)) return Reply.bytes("image/png", png(name));
            throw new Router.ApiError(404, 10010, "Not found: " + name);
        });
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "image/jpeg";
    }

    /** A 64x64 single-colour PNG. */
    static byte[] png(String name) throws IOException {
        int size = 64;
        int hash = name.hashCode();
        int r = 96 + (hash & 0x7f), g = 96 + ((hash >> 8) & 0x7f), b = 96 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) packed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter set, no interlace

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
