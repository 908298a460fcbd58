package app.signing;

/**
 * Exposes the total number of bytes sent by the transport of a {@link DtlsClient}.
 */
public final class BytesSentCounter implements BytesSentSource {
    /**
     * The DTLS client whose transport's sent-bytes counter is read by {@link #getTimestamp()}.
     */
    public final DtlsClient conn;

    @Override
    public final long getTimestamp() { // total bytes sent by the client's transport
        // conn and conn.transport must be non-null here, since neither is checked.
        return conn.transport.getTotalBytesSent();
    }

    public BytesSentCounter(DtlsClient c) { this.conn = c; }
}
