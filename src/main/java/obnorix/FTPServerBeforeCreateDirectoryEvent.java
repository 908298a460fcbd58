/*
 * Describes a pending directory creation on a connection; the public action field starts at 0 and
 * can be reassigned.
 */
package obnorix;

public class FTPServerBeforeCreateDirectoryEvent extends java.util.EventObject {
    public FTPServerBeforeCreateDirectoryEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String directory = null;
    public int action = 0;
}
