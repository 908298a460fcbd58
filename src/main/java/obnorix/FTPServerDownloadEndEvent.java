/*
 * Names the file path and connection for the end of a download.
 */
package obnorix;

public class FTPServerDownloadEndEvent extends java.util.EventObject {
    public FTPServerDownloadEndEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
}
