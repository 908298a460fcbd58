package obnorix;

/**
 * timestampRequest and timestampResponse are carried as Strings, not byte arrays. All strings
 * start as null and suppressDefault starts false.
 */
public class SOAPSignerTimestampRequestEvent extends java.util.EventObject
{
  /**
   * The URL of the Timestamping Authority server.
   */
  public String TSA;
  /**
   * The binary blob that the component intends to send to the TSA for
   * timestamping.
   */
  public String timestampRequest;
  /**
   * The response that will come from the TSA.
   */
  public String timestampResponse;
  /**
   * Indicates whether the event should be handled by the default
   * mechanism, after the control is returned to the class.
   */
  public boolean suppressDefault = false;

  public SOAPSignerTimestampRequestEvent(Object s)
  {
    super(s);
    TSA = null;
    timestampRequest = null;
    timestampResponse = null;
  }
}
