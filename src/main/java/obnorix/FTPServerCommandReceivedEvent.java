/*
 * Carries a received command and its parameters for a connection, with a public ignore flag that
 * starts false.
 */
package obnorix;

public class FTPServerCommandReceivedEvent extends java.util.EventObject {
    public FTPServerCommandReceivedEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String command = null;
    public String parameters = null;
    public boolean ignore = false;
}
