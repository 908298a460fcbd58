/*
 * Reports a rename on a connection from oldPath to newPath together with its numeric operation
 * status.
 */
package obnorix;

public class FTPServerRenameFileEvent extends java.util.EventObject {
    public FTPServerRenameFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String oldPath = null;
    public String newPath = null;
    public int operationStatus = 0;
}
