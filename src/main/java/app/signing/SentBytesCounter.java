/*
 * Reports the total bytes sent by the POP3 connection's SSL client as a timestamp, or zero while
 * no client exists.
 */
package app.signing;

import obnorix.SSL.Client.TElCustomSimpleSSLClient;

public final class SentBytesCounter implements Timestamped
{
	public final Pop3Client connection;

	@Override
	public final long getTimestamp()
	{
		TElCustomSimpleSSLClient sslClient = this.connection.popClient;
		return !(sslClient == null) ? sslClient.getTotalBytesSent() : 0;
	}

	public SentBytesCounter(Pop3Client connection)
	{
		this.connection = connection;
	}
}
