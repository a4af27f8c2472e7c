package org.minoto.excel.entity.e3;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The sector allocation table (SAT): the next sector id of each sector, with one shared cursor
 * that {@link #moveTo(int)} sets and {@link #nextSecID()} moves along a chain.
 *
 * @see SectorAllocationTableFactory
 */
public class SectorAllocationTable implements Closeable {
    private int[] table;
    private int size;
    private int cursor, pre;

    SectorAllocationTable(int capacity) {
        table = new int[capacity];
    }

    /**
     * Read {@code bytes} bytes of sector ids
     *
     * @param buffer the buffer at the first id
     * @param bytes  the number of bytes
     * @return the ids
     */
    public static int[] parse(ByteBuffer buffer, int bytes) {
        int[] ids = new int[bytes >> 2];
        for (int i = 0; i < ids.length; i++) ids[i] = buffer.getInt();
        return ids;
    }

    /**
     * @param sat the ids
     * @return the length of {@code sat} without its trailing free (-1) entries
     */
    public static int sizeOfSat(int[] sat) {
        int n = sat.length;
        while (n > 0 && sat[n - 1] == -1) n--;
        return n;
    }

    /**
     * Append a SAT sector
     *
     * @param buffer the sector
     */
    public void push(ByteBuffer buffer) {
        int n = buffer.remaining() >> 2;
        if (size + n > table.length) table = Arrays.copyOf(table, Math.max(size + n, table.length << 1));
        for (int i = 0; i < n; i++) table[size++] = buffer.getInt();
    }

    public void moveTo(int sid) {
        cursor = sid;
    }

    /**
     * Follow the chain from the cursor and move the cursor there
     *
     * @return the next sector id, -2 at the end of the chain
     */
    public int nextSecID() {
        pre = cursor;
        return cursor = cursor >= 0 && cursor < size ? table[cursor] : -2;
    }

    /**
     * @return the sector id the cursor left at the last {@link #nextSecID()}
     */
    public int preSecID() {
        return pre;
    }

    public int size() {
        return size;
    }

    @Override
    public void close() {
        table = new int[0];
        size = 0;
    }

    @Override
    public String toString() {
        return Arrays.toString(Arrays.copyOf(table, size));
    }

    /**
     * The table of a small file, up to 16 SAT sectors
     */
    public static class SmallSectorTable extends SectorAllocationTable {
        public SmallSectorTable() {
            super(2048);
        }
    }
}
