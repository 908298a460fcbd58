/*
 * Describes a pending upload on a connection with a restart offset, an append flag starting false
 * and a mutable action code.
 */
package obnorix;

public class FTPServerBeforeUploadFileEvent extends java.util.EventObject {
    public FTPServerBeforeUploadFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String path = null;
    public long restartAt = 0;
    public boolean append = false;
    public int action = 0;
}
