package org.minoto.excel.reader;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import org.minoto.excel.util.FileUtil;

/**
 * A large shared string table kept in a temp file, with the offset of each string in memory.
 * The file is deleted on close.
 */
public class IndexSharedStringTable implements Closeable {
    private final Path path;
    private final RandomAccessFile file;
    /**
     * Offset of each string in the file; the string i ends where i + 1 starts
     */
    private long[] offsets = new long[1024];
    private int size;

    public IndexSharedStringTable() throws IOException {
        path = FileUtil.mktmp("isst~");
        if (path == null) throw new IOException("Create temp file error. Please check your permission");
        file = new RandomAccessFile(path.toFile(), "rw");
    }

    /**
     * Append a string
     *
     * @param s the string
     * @throws IOException if the file can't be written
     */
    public void push(String s) throws IOException {
        if (size + 1 >= offsets.length) offsets = Arrays.copyOf(offsets, offsets.length << 1);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        file.seek(offsets[size]);
        file.write(bytes);
        offsets[size + 1] = offsets[size] + bytes.length;
        size++;
    }

    /**
     * @param index the position of the string
     * @return the string pushed at {@code index}
     */
    public String get(int index) {
        byte[] bytes = new byte[(int) (offsets[index + 1] - offsets[index])];
        try {
            file.seek(offsets[index]);
            file.readFully(bytes);
        } catch (IOException e) {
            throw new ExcelReadException("Read SharedStringTable failed.", e);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public int size() {
        return size;
    }

    @Override
    public void close() throws IOException {
        file.close();
        FileUtil.rm(path);
    }
}
