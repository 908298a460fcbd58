package app.signing;

/**
 * Receives a single string value.
 */
public interface ValueSink {
    /**
     * Void return: a sink has no way to reject the value it receives.
     */
    void accept(String text);
}
