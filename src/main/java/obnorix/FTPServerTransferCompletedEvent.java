package obnorix;

/**
 * Reports the numeric status of a completed transfer on a connection.
 */
public class FTPServerTransferCompletedEvent extends java.util.EventObject {
    public FTPServerTransferCompletedEvent(Object source) { super(source); }
    public long connectionID = 0;
    public int operationStatus = 0;
}
