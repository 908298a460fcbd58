package obnorix;

/**
 * Carries no fields, so only its source object reaches the headersReceived callback.
 */
public class HTTPClientHeadersReceivedEvent extends java.util.EventObject {
    public HTTPClientHeadersReceivedEvent(Object source) { super(source); }
}
