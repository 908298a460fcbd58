/*
 * Reports a directory change on a connection together with its numeric operation status.
 */
package obnorix;

public class FTPServerChangeDirectoryEvent extends java.util.EventObject {
    public FTPServerChangeDirectoryEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String directory = null;
    public int operationStatus = 0;
}
