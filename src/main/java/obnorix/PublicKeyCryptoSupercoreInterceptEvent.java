/*
 * Carries the direction code, id and object from fireSupercoreIntercept to the listener.
 */
package obnorix;

import java.util.EventObject;

public class PublicKeyCryptoSupercoreInterceptEvent extends EventObject {

  /* members */
  public int opId;
  public String id;
  public Object obj;

  public PublicKeyCryptoSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
