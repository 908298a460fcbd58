/*
 * Reports the directory and numeric status of a findInit step on a connection.
 */
package obnorix;

public class FTPServerFindInitEvent extends java.util.EventObject {
    public FTPServerFindInitEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String directory = null;
    public int operationStatus = 0;
}
