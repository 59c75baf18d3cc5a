// Stand-in for the maker's org.gardavan.util XmlAccessException (not published).
package org.gardavan.util.xml;

public class XmlAccessException extends Exception {
    public XmlAccessException(String message) {
        super(message);
    }

    public XmlAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
