/*
 * Carries a string id, an integer opId and an arbitrary object; the fields take Java defaults,
 * null and zero.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSupercoreInterceptEvent extends EventObject {

  public String id;
  public int opId;
  public Object obj;

  public SAMLIdPServerSupercoreInterceptEvent(Object source) {
    super(source);

  }

}
