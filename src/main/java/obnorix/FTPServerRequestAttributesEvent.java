/*
 * Reports an attribute request for a path on a connection with its numeric operation status.
 */
package obnorix;

public class FTPServerRequestAttributesEvent extends java.util.EventObject {
    public FTPServerRequestAttributesEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public int operationStatus = 0;
}
