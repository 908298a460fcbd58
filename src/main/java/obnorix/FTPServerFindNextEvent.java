/*
 * Reports the numeric status of a findNext step on a connection.
 */
package obnorix;

public class FTPServerFindNextEvent extends java.util.EventObject {
    public FTPServerFindNextEvent(Object source) { super(source); }
    public long connectionID = 0;
    public int operationStatus = 0;
}
