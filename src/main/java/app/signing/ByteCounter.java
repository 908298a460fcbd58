/*
 * Exposes the total bytes received by a session's HTTPS client through the Timestamped interface,
 * in place of a time value.
 */
package app.signing;

public final class ByteCounter implements Timestamped {
    public final HttpsClientSession session;

    @Override
    public final long getTimestamp() {
        return session.httpsClient.getTotalBytesReceived();
    }

    public ByteCounter(HttpsClientSession session) {
        this.session = session;
    }
}
