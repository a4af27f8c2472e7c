/*
 * Unchecked exception type whose five constructors pass their message, cause and suppression or
 * stack-trace flags straight to the matching RuntimeException constructors, so callers need not
 * declare it.
 */
package org.minoto.excel.entity.e3;

public class EndOfChainException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EndOfChainException() {
    }

    public EndOfChainException(String message) {
        super(message);
    }

    public EndOfChainException(String message, Throwable cause) {
        super(message, cause);
    }

    public EndOfChainException(Throwable cause) {
        super(cause);
    }

    public EndOfChainException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
