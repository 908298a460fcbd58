package app.signing;

public final class BytesReceivedCounter3 implements Timestamped
{
    @Override
    public final long getTimestamp()
    {
        // Despite the name, this "timestamp" is the running count of bytes received by the
        // connection's HTTP client, not a time.
        return connection.httpClient.getTotalBytesReceived();
    }

    public final OAuthBridge connection;

    public BytesReceivedCounter3(OAuthBridge connection)
    {
        this.connection = connection;
    }
}
