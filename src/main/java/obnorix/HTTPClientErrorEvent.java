/*
 * Describes an HTTP client error by numeric code and text description.
 */
package obnorix;

public class HTTPClientErrorEvent extends java.util.EventObject {
    public HTTPClientErrorEvent(Object source) { super(source); }
    public int errorCode = 0;
    public String description = null;
}
