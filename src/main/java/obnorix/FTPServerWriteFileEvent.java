package obnorix;

/**
 * Reports the numeric status of a file write step on a connection.
 */
public class FTPServerWriteFileEvent extends java.util.EventObject {
    public FTPServerWriteFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public int operationStatus = 0;
}
