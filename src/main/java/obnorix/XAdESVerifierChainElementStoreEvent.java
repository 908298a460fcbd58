package obnorix;

import java.util.EventObject;

/**
 * body starts null until assigned; kind and URI describe the element being stored.
 */
public class XAdESVerifierChainElementStoreEvent extends EventObject {
  public XAdESVerifierChainElementStoreEvent(Object source) {
    super(source);
  }
  /**
   * Kind of the element.
   */
  public int kind = 0;
  /**
   * The body of the certificate chain element.
   */
  public byte[] body = null;
  /**
   * The URI of the certificate chain element.
   */
  public String URI = null;
}
