/*
 * Reports the total bytes received by the bridge's HTTP client as its timestamp value, read fresh
 * on each call.
 */
package app.signing;

public final class OAuthBytesReceivedCounter implements Timestamped
{
    @Override
    public final long getTimestamp()
    {
        return connection.httpClient.getTotalBytesReceived();
    }

    public final OAuthBridge connection;

    public OAuthBytesReceivedCounter(OAuthBridge connection)
    {
        this.connection = connection;
    }
}
