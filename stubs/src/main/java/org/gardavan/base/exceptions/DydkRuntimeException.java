// Stand-in for the maker's org.gardavan.base DydkRuntimeException (not published).
package org.gardavan.base.exceptions;

public class DydkRuntimeException extends RuntimeException {
    public DydkRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DydkRuntimeException(Throwable cause) {
        super(cause);
    }
}
