package app.signing;

/**
 * Adds no members of its own to HttpClientListener.
 */
public interface ExtendedSignEvents extends HttpClientListener {
}
