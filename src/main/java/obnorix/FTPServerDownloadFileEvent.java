/*
 * Reports a download of a path on a connection with its restart offset and numeric status.
 */
package obnorix;

public class FTPServerDownloadFileEvent extends java.util.EventObject {
    public FTPServerDownloadFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public long restartAt = 0;
    public int operationStatus = 0;
}
