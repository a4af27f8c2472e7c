package org.minoto.excel.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File helpers
 */
public class FileUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtil.class);

    private FileUtil() { }

    /**
     * Create a new temp file
     *
     * @param prefix the prefix of its name
     * @return the path of the file, null if it can't be created
     */
    public static Path mktmp(String prefix) {
        try {
            return Files.createTempFile(prefix, null);
        } catch (IOException e) {
            LOGGER.warn("Create temp file failed.", e);
            return null;
        }
    }

    /**
     * Copy a stream to a file, replacing it
     *
     * @param is     the stream
     * @param target the file
     * @throws IOException if the copy fails
     */
    public static void cp(InputStream is, Path target) throws IOException {
        Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Delete a file if it exists
     *
     * @param path the file
     */
    public static void rm(Path path) {
        if (path == null) return;
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            LOGGER.warn("Delete {} failed.", path, e);
        }
    }
}
