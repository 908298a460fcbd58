/*
 * Describes a pending file download on a connection, with a restart offset defaulting to 0 and a
 * mutable action code.
 */
package obnorix;

public class FTPServerBeforeDownloadFileEvent extends java.util.EventObject {
    public FTPServerBeforeDownloadFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public long restartAt = 0;
    public int action = 0;
}
