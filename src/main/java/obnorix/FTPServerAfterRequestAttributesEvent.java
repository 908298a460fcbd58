/*
 * Holds the connection ID, path and numeric status for an attribute request, as public mutable
 * fields.
 */
package obnorix;

public class FTPServerAfterRequestAttributesEvent extends java.util.EventObject {
    public FTPServerAfterRequestAttributesEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public int operationStatus = 0;
}
