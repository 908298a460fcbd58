/*
 * Reports the owner's SSL client total bytes sent as this Timestamped value. It reads owner.client
 * afresh on each call and returns 0 while that client is null.
 */
package app.signing;

import obnorix.SSL.Client.TElCustomSimpleSSLClient;

public final class BytesSentAdapter implements Timestamped {

    public final SmtpComponent owner;

    public BytesSentAdapter(SmtpComponent owner) {
        this.owner = owner;
    }

    @Override
    public final long getTimestamp() {
        final TElCustomSimpleSSLClient client = owner.client;
        return (client == null) ? 0 : client.getTotalBytesSent();
    }
}
