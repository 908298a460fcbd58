package app.signing;

/// <summary>An interface for handling WebSocket connection events.</summary>
public interface WebSocketEvents extends SecurityEventListener
{
    /// <summary>Executed when a connection is established.</summary>
    public void fireConnect(String remoteAddress, String protocol, String path);

    /// <summary>Executed when the connection is closed.</summary>
    public void fireDisconnect();

    /// <summary>Executed when text data is received.</summary>
    public void fireTextData(String dataStr, boolean isFinal);

    /// <summary>Executed when binary data is received.</summary>
    public void fireBinaryData(byte[] dataArr, boolean isFinal);

    /// <summary>Executed when a keepalive reply is received.</summary>
    public void fireKeepAliveResponse();

}
