package obnorix;

/**
 * Names the file path and connection for the start of an upload.
 */
public class FTPServerUploadBeginEvent extends java.util.EventObject {
    public FTPServerUploadBeginEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
}
