/*
 * Describes a pending rename on a connection from oldPath to newPath, with a mutable action code
 * starting at 0.
 */
package obnorix;

public class FTPServerBeforeRenameFileEvent extends java.util.EventObject {
    public FTPServerBeforeRenameFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String oldPath = null;
    public String newPath = null;
    public int action = 0;
}
