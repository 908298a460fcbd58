/*
 * Describes a pending find on a directory for a connection, with a mutable action code starting at
 * 0.
 */
package obnorix;

public class FTPServerBeforeFindEvent extends java.util.EventObject {
    public FTPServerBeforeFindEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String directory = null;
    public int action = 0;
}
