package obnorix;

/**
 * accept starts false until a handler sets it; serverHost and serverIP start as null.
 */
public class SOAPSignerTLSCertValidateEvent extends java.util.EventObject
{
  /**
   * The name of the server host.
   */
  public String serverHost;
  /**
   * The IP address of the server being connected to.
   */
  public String serverIP;
  /**
   * The custom validation outcome.
   */
  public boolean accept = false;

  public SOAPSignerTLSCertValidateEvent(Object s)
  {
    super(s);
    serverHost = null;
    serverIP = null;
  }
}
