/*
 * Reports the owner DTLS client's total received byte count as its Timestamped value, read fresh
 * on each call.
 */
package app.signing;

public final class DtlsBytesReceivedCounter implements Timestamped {
    public final DtlsClient owner;

    public DtlsBytesReceivedCounter(DtlsClient owner) {
        this.owner = owner;
    }

    @Override
    public final long getTimestamp() {
        return owner.dtlsClient.getTotalBytesReceived();
    }
}
