/*
 * Holds an event ID and parameter as strings, with no connection ID unlike most FTP server events.
 */
package obnorix;

public class FTPServerNotificationEvent extends java.util.EventObject {
    public FTPServerNotificationEvent(Object source) { super(source); }
    public String eventID = null;
    public String eventParam = null;
}
