/*
 * Reports the total bytes received by the owner's SSL client as its timestamp value, or 0 while
 * the owner has no client.
 */
package app.signing;

import obnorix.SSL.Client.TElCustomSimpleSSLClient;

public final class SmtpBytesReceivedCounter implements Timestamped {
    public final SmtpComponent owner;

    public SmtpBytesReceivedCounter(SmtpComponent owner) {
        this.owner = owner;
    }

    @Override
    public long getTimestamp() {
        TElCustomSimpleSSLClient client = owner.client;
        return client == null ? 0L : client.getTotalBytesReceived();
    }
}
