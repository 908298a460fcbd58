package obnorix;

/**
 * errorCode starts at zero and description starts as null.
 */
public class SOAPSignerErrorEvent extends java.util.EventObject
{
  /**
   * Code of the error that occurred.
   */
  public int errorCode = 0;
  /**
   * The description of the error that occurred.
   */
  public String description;

  public SOAPSignerErrorEvent(Object s)
  {
    super(s);
    description = null;
  }
}
