package obnorix;

import java.util.EventObject;

/**
 * bytesReceived counts this round only, while totalBytesPending is the queued backlog, for example
 * 4096 received with 8192 still pending. Both are int, so neither can exceed Integer.MAX_VALUE.
 */
public class SSHClientDataReceivedEvent extends EventObject
{
  public SSHClientDataReceivedEvent(Object source)
  {
    super(source);
  }

  /**
   * The channel number used in communications with the server that has received the data.
   * <p>
   * This property contains the channel number used in communications with the server that has received the data.
   */
  public int channel = 0;

  /**
   * The number of bytes received from the server in this round of data exchange.
   * <p>
   * This property contains the number of bytes received from the server in this round of data exchange.
   */
  public int bytesReceived = 0;

  /**
   * The number of bytes sent by the server and awaiting processing.
   * <p>
   * This property contains the number of bytes sent by the server and awaiting processing.
   */
  public int totalBytesPending = 0;
}
