// Stand-in for the maker's org.gardavan.base ResourceNotFoundException (not published).
package org.gardavan.base.io;

public class ResourceNotFoundException extends RuntimeException {
    public ResourceNotFoundException(String message) {
        super(message);
    }
}
