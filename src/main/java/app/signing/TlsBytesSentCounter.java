/*
 * Reports the owner's client total of bytes sent as its Timestamped value, reading it fresh on
 * each call.
 */
package app.signing;

public final class TlsBytesSentCounter implements Timestamped {
    public final TlsClientConnection owner;

    @Override
    public final long getTimestamp() {
        return owner.client.getTotalBytesSent();
    }

    public TlsBytesSentCounter(TlsClientConnection o) {
        owner = o;
    }
}
