package stubs.server;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parts of a multipart/form-data body (the app's loopj uploads), read from the raw body of a
 * call: the first line is the boundary delimiter. Each part keeps its field name, file name,
 * content type and bytes.
 */
final class Multipart {

    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            try {
                return new String(data, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Multipart() {
    }

    /** Field name -> part; empty when the body is not multipart. */
    static Map<String, Part> parse(byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        int eol = indexOf(body, "\r\n".getBytes(), 0);
        if (body.length < 4 || body[0] != '-' || body[1] != '-' || eol < 0) return parts;
        byte[] delimiter = concat("\r\n".getBytes(), Arrays.copyOfRange(body, 0, eol));
        int pos = eol + 2;
        while (pos < body.length) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(), pos);
            if (headersEnd < 0) break;
            int end = indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) break;
            String headers = new String(body, pos, headersEnd - pos);
            String name = attribute(headers, "name");
            if (name != null) {
                parts.put(name, new Part(name, attribute(headers, "filename"), header(headers, "Content-Type"),
                        Arrays.copyOfRange(body, headersEnd + 4, end)));
            }
            pos = end + delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            pos += 2; // CRLF after the delimiter
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        String marker = key + "=\"";
        int at = headers.indexOf("; " + marker);
        if (at < 0) return null;
        int start = at + 2 + marker.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static String header(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) return line.substring(name.length() + 1).trim();
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
