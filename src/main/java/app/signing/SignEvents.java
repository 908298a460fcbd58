package app.signing;

/**
 * Adds external signing and timestamp-request callbacks to LoadListener; array parameters carry
 * values back to the caller.
 */
public interface SignEvents extends LoadListener {

    void fireExternalSign(String param1, String param2, String param3, String param4, String[] values);

    void fireTimestampRequest(String param1, String param2, String[] param3, boolean[] cancel);
}
