package obnorix;

/**
 * Carries long progress and total counts for one path's upload; total defaults to 0, so guard any
 * division by it.
 */
public class FTPServerUploadProgressEvent extends java.util.EventObject {
    public FTPServerUploadProgressEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public long progress = 0;
    public long total = 0;
}
