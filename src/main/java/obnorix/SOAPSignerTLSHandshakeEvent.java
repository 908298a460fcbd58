package obnorix;

/**
 * abort starts false and host starts as null.
 */
public class SOAPSignerTLSHandshakeEvent extends java.util.EventObject
{
  /**
   * The name of the server being connected to.
   */
  public String host;
  /**
   * Set to True to immediately terminate the handshake.
   */
  public boolean abort = false;

  public SOAPSignerTLSHandshakeEvent(Object s)
  {
    super(s);
    host = null;
  }
}
