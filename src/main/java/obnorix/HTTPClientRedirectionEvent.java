package obnorix;

/**
 * Holds the old and new URLs of a redirection plus an allowRedirection flag that starts false.
 */
public class HTTPClientRedirectionEvent extends java.util.EventObject {
    public HTTPClientRedirectionEvent(Object source) { super(source); }
    public String oldURL = null;
    public String newURL = null;
    public boolean allowRedirection = false;
}
