package org.minoto.excel.reader;

/**
 * Thrown when a workbook can't be read: a broken file, an unsupported version or an I/O failure.
 */
public class ExcelReadException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ExcelReadException(String message) {
        super(message);
    }

    public ExcelReadException(Throwable cause) {
        super(cause);
    }

    public ExcelReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
