package obnorix;

/**
 * Holds an event ID and parameter as strings, both null until set.
 */
public class HTTPClientNotificationEvent extends java.util.EventObject {
    public HTTPClientNotificationEvent(Object source) { super(source); }
    public String eventID = null;
    public String eventParam = null;
}
