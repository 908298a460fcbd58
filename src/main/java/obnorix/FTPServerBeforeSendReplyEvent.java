/*
 * Holds a reply code and reply text for a connection along with a command string, all public so a
 * handler can change them.
 */
package obnorix;

public class FTPServerBeforeSendReplyEvent extends java.util.EventObject {
    public FTPServerBeforeSendReplyEvent(Object source) { super(source); }
    public long connectionID = 0;
    public int code = 0;
    public String reply = null;
    public String command = null;
}
