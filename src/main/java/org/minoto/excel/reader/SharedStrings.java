package org.minoto.excel.reader;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shared string table of a book: a plain array for small tables, an
 * {@link IndexSharedStringTable} with a bounded cache for large ones.
 *
 * @see ShareStringParser
 */
public class SharedStrings implements Closeable {
    private String[] data;
    private IndexSharedStringTable isst;
    /**
     * Strings read lately from {@code isst}, at most cacheSize + hotSize of them
     */
    private Map<Integer, String> cache;

    public SharedStrings(String[] data) {
        this.data = data;
    }

    /**
     * @param isst      the table that holds the strings
     * @param cacheSize the number of strings kept in memory
     * @param hotSize   the number of strings more kept in memory, 0 to add none
     */
    public SharedStrings(IndexSharedStringTable isst, int cacheSize, int hotSize) {
        this.isst = isst;
        final int limit = Math.max(cacheSize, 0) + Math.max(hotSize, 0);
        if (limit > 0) {
            cache = new LinkedHashMap<Integer, String>(16, 0.75F, true) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, String> eldest) {
                    return size() > limit;
                }
            };
        }
    }

    /**
     * @param index the index in the table
     * @return the string at {@code index}
     */
    public String get(int index) {
        if (data != null) return data[index];
        if (cache == null) return isst.get(index);
        String s = cache.get(index);
        if (s == null) cache.put(index, s = isst.get(index));
        return s;
    }

    @Override
    public void close() throws IOException {
        if (isst != null) isst.close();
        data = null;
        cache = null;
    }

    @Override
    public String toString() {
        return "Size: " + (data != null ? data.length : isst.size()) + (isst != null ? " (indexed)" : "");
    }
}
