/*
 * Carries long progress and total counts for one path's download; total defaults to 0, so guard
 * any division by it.
 */
package obnorix;

public class FTPServerDownloadProgressEvent extends java.util.EventObject {
    public FTPServerDownloadProgressEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public long progress = 0;
    public long total = 0;
}
