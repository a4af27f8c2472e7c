package org.minoto.excel.reader;

/**
 * Thrown when a value can't be converted to the type asked for.
 */
public class UncheckedTypeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UncheckedTypeException(String message) {
        super(message);
    }

    public UncheckedTypeException(Throwable cause) {
        super(cause);
    }

    public UncheckedTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
