/*
 * Reports a file removal on a connection together with its numeric operation status.
 */
package obnorix;

public class FTPServerRemoveFileEvent extends java.util.EventObject {
    public FTPServerRemoveFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public int operationStatus = 0;
}
