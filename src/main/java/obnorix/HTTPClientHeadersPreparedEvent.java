package obnorix;

/**
 * Carries no fields, so only its source reaches the callback; EventObject rejects a null source
 * with IllegalArgumentException.
 */
public class HTTPClientHeadersPreparedEvent extends java.util.EventObject {
    public HTTPClientHeadersPreparedEvent(Object source) { super(source); }
}
