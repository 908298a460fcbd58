package obnorix;

/**
 * body and URI start as null, so handlers reading them should expect null.
 */
public class SOAPVerifierChainElementStoreEvent extends java.util.EventObject
{
  /**
   * Element type.
   */
  public int kind = 0;

  /**
   * An element in binary encoding.
   */
  public byte[] body;
  /**
   * The location from which the element was downloaded.
   */
  public String URI;

  public SOAPVerifierChainElementStoreEvent(Object s)
  {
    super(s);
    body = null;
    URI = null;
  }
}
