/*
 * Adapts an FTPS client component to Timestamped by reporting its total data bytes sent as the
 * timestamp value.
 */
package app.signing;

public final class FtpsDataBytesSentCounter implements Timestamped {
    public final FtpsClientComponent owner;

    public FtpsDataBytesSentCounter(FtpsClientComponent owner) {
        this.owner = owner;
    }

    @Override
    public final long getTimestamp() {
        return this.owner.ftpClient.getTotalDataBytesSent();
    }
}
