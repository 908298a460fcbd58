/*
 * Reports the FTPS client's running total of received data bytes as this counter's timestamp
 * value.
 */
package app.signing;

public final class FtpsDataBytesReceivedCounter implements Timestamped
{
	public final FtpsClientComponent connection;

	@Override
	public final long getTimestamp()
	{
		return this.connection.ftpClient.getTotalDataBytesReceived();
	}

	public FtpsDataBytesReceivedCounter(FtpsClientComponent connection)
	{
		this.connection = connection;
	}
}
