/*
 * Reports a processed command on a connection with the current directory and the numeric reply
 * code.
 */
package obnorix;

public class FTPServerCommandProcessedEvent extends java.util.EventObject {
    public FTPServerCommandProcessedEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String currentDirectory = null;
    public String command = null;
    public int replyCode = 0;
}
