package obnorix;

import java.util.EventObject;

/**
 * cancel starts false, so the document is not rejected unless a handler sets it.
 */
public class XAdESVerifierDocumentLoadedEvent extends EventObject {
  public XAdESVerifierDocumentLoadedEvent(Object source) {
    super(source);
  }
  /**
   * Set to True to reject the document.
   */
  public boolean cancel = false;
}
