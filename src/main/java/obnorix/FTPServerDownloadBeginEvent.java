/*
 * Names the file path and connection for the start of a download.
 */
package obnorix;

public class FTPServerDownloadBeginEvent extends java.util.EventObject {
    public FTPServerDownloadBeginEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
}
