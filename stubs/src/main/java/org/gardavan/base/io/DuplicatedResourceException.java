// Stand-in for the maker's org.gardavan.base DuplicatedResourceException (not published).
package org.gardavan.base.io;

public class DuplicatedResourceException extends RuntimeException {
    public DuplicatedResourceException(String message) {
        super(message);
    }
}
