/*
 * Reports the numeric status of a findClose step on a connection.
 */
package obnorix;

public class FTPServerFindCloseEvent extends java.util.EventObject {
    public FTPServerFindCloseEvent(Object source) { super(source); }
    public long connectionID = 0;
    public int operationStatus = 0;
}
