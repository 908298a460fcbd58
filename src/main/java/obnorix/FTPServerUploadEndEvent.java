package obnorix;

/**
 * Names the file path and connection for the end of an upload.
 */
public class FTPServerUploadEndEvent extends java.util.EventObject {
    public FTPServerUploadEndEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
}
