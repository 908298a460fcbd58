package obnorix;

import java.util.EventObject;

public class SOAPVerifierTLSEstablishedEvent extends EventObject
{
  public SOAPVerifierTLSEstablishedEvent(Object source)
  {
    super(source);
  }

  public String host = null;

  public String version = null;

  public String ciphersuite = null;

  /**
   * Held as a byte array reference; this class makes no copy of it.
   */
  public byte[] connectionId = null;

  /**
   * Cancel the connection? .
   * <p>
   * Set this parameter to True to cancel establishing the connection.
   */
  public boolean abort = false;
}
