package obnorix;

/**
 * referenceIndex starts at zero and URI starts as null.
 */
public class SOAPSignerResolveReferenceEvent extends java.util.EventObject
{
  /**
   * The index of the signature being validated.
   */
  public int referenceIndex = 0;
  /**
   * Reference URI.
   */
  public String URI;

  public SOAPSignerResolveReferenceEvent(Object s)
  {
    super(s);
    URI = null;
  }
}
