/*
 * Reports a directory creation on a connection together with its numeric operation status.
 */
package obnorix;

public class FTPServerCreateDirectoryEvent extends java.util.EventObject {
    public FTPServerCreateDirectoryEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String directory = null;
    public int operationStatus = 0;
}
