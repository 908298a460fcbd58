package app.signing;

public final class BytesReceivedCounter2 implements Timestamped {
    public final DtlsClient owner;

    public BytesReceivedCounter2(DtlsClient owner) {
        this.owner = owner;
    }

    /**
     * The value returned is the DTLS client's running received-byte count, not a time.
     */
    @Override
    public final long getTimestamp() {
        return owner.dtlsClient.getTotalBytesReceived();
    }
}
