package obnorix;

import java.util.EventObject;

/**
 * No reply field is declared here; kind, certRDN and CACertRDN only describe the request.
 */
public class XAdESVerifierChainElementNeededEvent extends EventObject {
  public XAdESVerifierChainElementNeededEvent(Object source) {
    super(source);
  }
  /**
   * Kind of the element.
   */
  public int kind = 0;
  /**
   * RDN of the certificate whose chain element is being fetched.
   */
  public String certRDN = null;
  /**
   * RDN of the chain element to be returned.
   */
  public String CACertRDN = null;
}
