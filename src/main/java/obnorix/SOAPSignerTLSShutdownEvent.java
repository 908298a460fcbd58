package obnorix;

/**
 * Carries only the host name, which starts as null.
 */
public class SOAPSignerTLSShutdownEvent extends java.util.EventObject
{
  /**
   * The name of the server being connected to.
   */
  public String host;

  public SOAPSignerTLSShutdownEvent(Object s)
  {
    super(s);
    host = null;
  }
}
