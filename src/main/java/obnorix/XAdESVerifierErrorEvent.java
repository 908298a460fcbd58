/*
 * Passes an error's numeric code and text to verifier listeners; both start at 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class XAdESVerifierErrorEvent extends EventObject {
  public XAdESVerifierErrorEvent(Object source) {
    super(source);
  }
  /**
   * Error code.
   */
  public int errorCode = 0;
  /**
   * Error description.
   */
  public String description = null;
}
