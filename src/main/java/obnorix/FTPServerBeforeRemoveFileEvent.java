/*
 * Describes a pending file removal on a connection, with a mutable action code starting at 0.
 */
package obnorix;

public class FTPServerBeforeRemoveFileEvent extends java.util.EventObject {
    public FTPServerBeforeRemoveFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public int action = 0;
}
