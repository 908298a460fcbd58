/*
 * Holds a connection's int size and numeric status for a file read step.
 */
package obnorix;

public class FTPServerReadFileEvent extends java.util.EventObject {
    public FTPServerReadFileEvent(Object source) { super(source); }
    public long connectionID = 0;
    public int size = 0;
    public int operationStatus = 0;
}
