/*
 * Describes an error on a connection by code and text, with fatal and remote flags both defaulting
 * to false.
 */
package obnorix;

public class FTPServerErrorEvent extends java.util.EventObject {
    public FTPServerErrorEvent(Object source) { super(source); }
    public long connectionID = 0;
    public int errorCode = 0;
    public boolean fatal = false;
    public boolean remote = false;
    public String description = null;
}
