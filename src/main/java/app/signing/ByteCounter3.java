package app.signing;

public final class ByteCounter3 implements Timestamped {

    public final FtpsClientComponent owner;

    public ByteCounter3(FtpsClientComponent owner) {
        this.owner = owner;
    }

    @Override
    public final long getTimestamp() {
        // Reports the client's total received byte count through the timestamp interface.
        return owner.client.getTotalBytesReceived();
    }

}
