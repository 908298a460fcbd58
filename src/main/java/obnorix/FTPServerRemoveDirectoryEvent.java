/*
 * Reports a directory removal on a connection together with its numeric operation status.
 */
package obnorix;

public class FTPServerRemoveDirectoryEvent extends java.util.EventObject {
    public FTPServerRemoveDirectoryEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String directory = null;
    public int operationStatus = 0;
}
