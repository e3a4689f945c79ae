/*
 * Part of the stand-in for the app's backend (see AppServer): what the app sends (users, codes,
 * comments, likes, uploads, ...) kept in memory as rows of named tables, and the content files of
 * stubs/server/data.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    /** stubs/server/data, or the folder the system property server.data names. */
    public static final Path DATA = Paths.get(System.getProperty("server.data", "stubs/server/data"));

    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    /** The rows of a table (created empty on first use); callers synchronize on it to change it. */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row with a fresh "id" unless it has one; returns it. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> r = new LinkedHashMap<>(row);
        r.putIfAbsent("id", ids.incrementAndGet());
        List<Map<String, Object>> t = table(table);
        synchronized (t) {
            t.add(r);
        }
        return r;
    }

    /** Rows whose value under key equals value (compared as strings). */
    public List<Map<String, Object>> find(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> t = table(table);
        synchronized (t) {
            for (Map<String, Object> r : t) {
                if (String.valueOf(r.get(key)).equals(String.valueOf(value))) out.add(r);
            }
        }
        return out;
    }

    public int nextId() {
        return ids.incrementAndGet();
    }

    /** A data file of stubs/server/data, parsed. */
    public static JsonElement data(String file) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("no data file " + file, e);
        }
    }

    /** Page `page` (from 1) of `size` items. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
