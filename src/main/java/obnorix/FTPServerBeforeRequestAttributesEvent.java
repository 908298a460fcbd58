/*
 * Describes a pending attribute request for a path on a connection, with a mutable action code
 * starting at 0.
 */
package obnorix;

public class FTPServerBeforeRequestAttributesEvent extends java.util.EventObject {
    public FTPServerBeforeRequestAttributesEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public int action = 0;
}
