package obnorix;

import java.util.EventObject;

/**
 * action is the handler's reply; left untouched, it stays at its initial zero.
 */
public class XAdESVerifierChainValidationProgressEvent extends EventObject {
  public XAdESVerifierChainValidationProgressEvent(Object source) {
    super(source);
  }
  /**
   * Event type.
   */
  public String eventKind = null;
  /**
   * RDN of the certificate whose chain element is processed.
   */
  public String certRDN = null;
  /**
   * RDN of the processed chain element.
   */
  public String CACertRDN = null;
  /**
   * Allows to control the certificate chain validation process.
   */
  public int action = 0;
}
