/*
 * Gives verifier listeners the number and URI of a reference to resolve; the defaults are 0 and
 * null.
 */
package obnorix;

import java.util.EventObject;

public class XAdESVerifierResolveReferenceEvent extends EventObject {
  public XAdESVerifierResolveReferenceEvent(Object source) {
    super(source);
  }
  /**
   * The reference number.
   */
  public int referenceIndex = 0;
  /**
   * The reference value.
   */
  public String URI = null;
}
