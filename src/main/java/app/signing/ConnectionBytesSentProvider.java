/*
 * Supplies a Timestamped value taken from an IMAP session's TLS client: the client's running total
 * of bytes sent.
 */
package app.signing;

import obnorix.SSL.Client.TElCustomSimpleSSLClient;

public final class ConnectionBytesSentProvider implements Timestamped {
	public final ImapMailSession connection;
	
	@Override
	public final long getTimestamp() {
		TElCustomSimpleSSLClient tElCustomSimpleSSLClient = this.connection.imapClient;
		// A session that has no client yet yields 0.
		long result = (tElCustomSimpleSSLClient == null) ? 0L : tElCustomSimpleSSLClient.getTotalBytesSent();

		return result;
	}
	
	public ConnectionBytesSentProvider(ImapMailSession imapMailSession) { this.connection = imapMailSession; }
}
