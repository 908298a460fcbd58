package app.signing;

public final class BytesSentCounter3 implements Timestamped {
    public final TlsClientConnection owner;

    @Override
    public final long getTimestamp() {
        // Returns the client's running total of bytes sent, not a clock value.
        return owner.client.getTotalBytesSent();
    }

    public BytesSentCounter3(TlsClientConnection o) {
        owner = o;
    }
}
