package obnorix;

import java.util.EventObject;

/**
 * bytesSent counts this round only; bytesPending is what remains queued, for example 1024 sent
 * with 3072 waiting.
 */
public class SSHClientDataSentEvent extends EventObject
{
  public SSHClientDataSentEvent(Object source)
  {
    super(source);
  }

  /**
   * The number of bytes sent to the server in this round of data exchange.
   * <p>
   * This property contains the number of bytes sent to the server in this round of data exchange.
   */
  public int bytesSent = 0;

  /**
   * The number of bytes submitted for sending and awaiting processing.
   * <p>
   * This property contains the number of bytes submitted for sending and awaiting processing.
   */
  public int bytesPending = 0;
}
