/*
 * Reports the FTPS client's total received byte count as the Timestamped value, read from the
 * owner's client on each call.
 */
package app.signing;

public final class FtpsBytesReceivedCounter implements Timestamped {

    public final FtpsClientComponent owner;

    public FtpsBytesReceivedCounter(FtpsClientComponent owner) {
        this.owner = owner;
    }

    @Override
    public final long getTimestamp() {
        return owner.client.getTotalBytesReceived();
    }

}
