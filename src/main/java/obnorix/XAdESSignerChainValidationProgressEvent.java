package obnorix;

import java.util.EventObject;

/**
 * action is the handler's reply. It starts at zero, so a handler that leaves it untouched answers
 * with zero.
 */
public class XAdESSignerChainValidationProgressEvent extends EventObject {
  public XAdESSignerChainValidationProgressEvent(Object source) {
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
