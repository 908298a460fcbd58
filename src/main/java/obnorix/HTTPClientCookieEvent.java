/*
 * Carries the text of one cookie as a single string, null until set.
 */
package obnorix;

public class HTTPClientCookieEvent extends java.util.EventObject {
    public HTTPClientCookieEvent(Object source) { super(source); }
    public String cookieText = null;
}
