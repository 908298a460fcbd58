package obnorix;

/**
 * digestValid starts false until it is assigned; ID, URI and refType start as null.
 */
public class SOAPSignerReferenceValidatedEvent extends java.util.EventObject
{
  /**
   * The Index of the signature the reference belongs to.
   */
  public int referenceIndex = 0;
  /**
   * The ID of the reference.
   */
  public String ID;
  /**
   * The URI of the reference.
   */
  public String URI;
  /**
   * The type of the reference.
   */
  public String refType;
  /**
   * True if the digest of the reference was validated succesfully;
   * otherwise False.
   */
  public boolean digestValid = false;

  public SOAPSignerReferenceValidatedEvent(Object s)
  {
    super(s);
    ID = null;
    URI = null;
    refType = null;
  }
}
