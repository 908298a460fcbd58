package app.signing;

/** Single-argument string consumer. */
public interface MessageSink {
    /**
     * Each call delivers one complete message.
     */
    void accept(String msg);
}
