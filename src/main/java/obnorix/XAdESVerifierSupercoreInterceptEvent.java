/*
 * Carries an int, an Object and a String to supercoreIntercept listeners, left at 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class XAdESVerifierSupercoreInterceptEvent extends EventObject {
  public XAdESVerifierSupercoreInterceptEvent(Object source) {
    super(source);
  }
  public int opId;
  public Object obj;
  public String id;
}
