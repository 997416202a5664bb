package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory store of the backend stand-in (stubs/server), seeded from stubs/server/seed.json.
 *
 * Every top-level array of the seed is a table of JSON rows with a numeric "id" ("users",
 * "services", "wishlists", "group_members", ...); handlers read and change the rows in place, so
 * a change shows in the next read. New tables appear on first insert. Also holds the login tokens
 * and uploaded media. Callers hold the store's lock (the router does) while they work.
 *
 * The seed is read from -Dbackend.seed=FILE, else stubs/server/seed.json under the working
 * directory, else the class-path resource /stubs/server/seed.json.
 */
public final class Store {

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<String, byte[]> media = new HashMap<String, byte[]>();
    private final Set<String> seedMedia = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();

    public Store() {
        load();
    }

    /** Empties the store and loads the seed again. */
    public synchronized void reset() {
        tables.clear();
        tokens.clear();
        media.clear();
        seedMedia.clear();
        load();
    }

    private void load() {
        try {
            JSONObject seed = new JSONObject(new String(readSeed(), "UTF-8"));
            Iterator<String> names = seed.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray rows = seed.optJSONArray(name);
                if (rows == null) continue;
                List<JSONObject> table = table(name);
                for (int i = 0; i < rows.length(); i++) table.add(rows.getJSONObject(i));
            }
            collectMedia(seed);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad seed.json: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed.json: " + e.getMessage(), e);
        }
    }

    /** Every "media/..." path that the seed names, at any depth. */
    private void collectMedia(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) collectMedia(((JSONObject) value).get(keys.next()));
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) collectMedia(((JSONArray) value).get(i));
        } else if (value instanceof String && ((String) value).startsWith("media/")) {
            seedMedia.add((String) value);
        }
    }

    private static byte[] readSeed() throws IOException {
        String property = System.getProperty("backend.seed");
        File file = new File(property != null ? property : "stubs/server/seed.json");
        InputStream in = file.isFile() ? new FileInputStream(file) : Store.class.getResourceAsStream("/stubs/server/seed.json");
        if (in == null) throw new IOException("not found: " + file.getAbsolutePath());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The live rows of a table (created empty when new). */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> table = tables.get(name);
        if (table == null) tables.put(name, table = new ArrayList<JSONObject>());
        return table;
    }

    /** The row with this id, or null. */
    public synchronized JSONObject find(String table, long id) {
        for (JSONObject row : table(table)) if (row.optLong("id") == id) return row;
        return null;
    }

    /** The row with this id, or 422 / 10007. */
    public synchronized JSONObject require(String table, long id) {
        JSONObject row = find(table, id);
        if (row == null) throw Router.ApiError.notFound("No " + table + " record " + id);
        return row;
    }

    /** Rows whose key equals the value (numbers compared as numbers, text ignoring case). */
    public synchronized List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : table(table)) if (matches(row, key, value)) out.add(row);
        return out;
    }

    /** The first row whose key equals the value, or null. */
    public synchronized JSONObject first(String table, String key, Object value) {
        for (JSONObject row : table(table)) if (matches(row, key, value)) return row;
        return null;
    }

    private static boolean matches(JSONObject row, String key, Object value) {
        if (row.isNull(key) || value == null) return false;
        if (value instanceof Number) return row.optDouble(key) == ((Number) value).doubleValue();
        return row.optString(key).equalsIgnoreCase(String.valueOf(value));
    }

    /** Adds a row, giving it the next id when it has none; returns the row. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        try {
            if (row.optLong("id") <= 0) row.put("id", nextId(table));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        table(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, long id) {
        JSONObject row = find(table, id);
        return row != null && table(table).remove(row);
    }

    public synchronized long nextId(String table) {
        long max = 0;
        for (JSONObject row : table(table)) max = Math.max(max, row.optLong("id"));
        return max + 1;
    }

    /** A new random token for the user (a user may hold several). */
    public synchronized String issueToken(long userId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b & 0xff));
        tokens.put(token.toString(), userId);
        return token.toString();
    }

    /** The user a token belongs to, or null. */
    public synchronized Long userForToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id != null && find("users", id) != null ? id : null;
    }

    /** A random numeric code of the given length (password reset codes). */
    public synchronized String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
        return code.toString();
    }

    public synchronized void putMedia(String name, byte[] bytes) {
        media.put(name, bytes);
    }

    public synchronized byte[] getMedia(String name) {
        return media.get(name);
    }

    /** Whether the seed names this media path (its picture is generated, not stored). */
    public synchronized boolean seedHolds(String name) {
        return seedMedia.contains(name);
    }
}
