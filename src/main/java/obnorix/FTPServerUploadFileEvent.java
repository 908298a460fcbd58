package obnorix;

/**
 * Reports an upload of a path on a connection with its restart offset, append flag and numeric
 * status.
 */
public class FTPServerUploadFileEvent extends java.util.EventObject {
    public FTPServerUploadFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public long restartAt = 0;
    public boolean append = false;
    public int operationStatus = 0;
}
