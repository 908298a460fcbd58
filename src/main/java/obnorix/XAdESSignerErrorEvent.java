/*
 * Passes an error's numeric code and text to signer listeners; both start at 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class XAdESSignerErrorEvent extends EventObject {
  public XAdESSignerErrorEvent(Object source) {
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
