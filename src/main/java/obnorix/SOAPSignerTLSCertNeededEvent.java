package obnorix;

/**
 * CANames is a single String, not a list; both fields start as null.
 */
public class SOAPSignerTLSCertNeededEvent extends java.util.EventObject
{
  /**
   * The name of the server host.
   */
  public String host;
  /**
   * The list of CA distinguished names received from the server.
   */
  public String CANames;

  public SOAPSignerTLSCertNeededEvent(Object s)
  {
    super(s);
    host = null;
    CANames = null;
  }
}
