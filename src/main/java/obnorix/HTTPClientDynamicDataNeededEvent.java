/*
 * Carries the number of bytes needed, as an int starting at 0.
 */
package obnorix;

public class HTTPClientDynamicDataNeededEvent extends java.util.EventObject {
    public HTTPClientDynamicDataNeededEvent(Object source) { super(source); }
    public int bytesNeeded = 0;
}
