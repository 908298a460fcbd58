package obnorix;

import java.util.EventObject;

/**
 * Unlike the unknown-key event, this one has no action field, so nothing here lets the handler
 * steer how the key is treated. bits starts at 0.
 */
public class SSHClientKnownKeyReceivedEvent extends EventObject
{
  public SSHClientKnownKeyReceivedEvent(Object source)
  {
    super(source);
  }

  /**
   * Specifies key algorithm.
   * <p>
   * Use this output property to access the algorithm of the key that has arrived from the server. The acceptable values for Algorithm are 'ec', 'dsa', and 'rsa'.
   */
  public String algorithm = null;

  /**
   * Specifies key length.
   * <p>
   * Use this output property to access the length of the key that has arrived from the server.
   */
  public int bits = 0;

  /**
   * SHA256 fingerprint of the received key.
   * <p>
   * Use this output property to access the SHA256 fingerprint of the key that has arrived from the server.
   */
  public String fingerprintSHA256 = null;
}
