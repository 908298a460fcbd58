package obnorix;

import java.util.EventObject;

/**
 * action is the only field the handler writes. If left unassigned it stays 0, and that is the
 * value the event carries afterwards. The other three fields describe the offered key.
 */
public class SSHClientUnknownKeyReceivedEvent extends EventObject
{
  public SSHClientUnknownKeyReceivedEvent(Object source)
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
   * SHA256 fingerprint of the offered key.
   * <p>
   * Use this output property to access the SHA256 fingerprint of the key that has arrived from the server.
   */
  public String fingerprintSHA256 = null;

  /**
   * The action you wish SSHClient to perform.
   * <p>
   * Use this input parameter to tell the component how to act on the new key.
   */
  public int action = 0;
}
