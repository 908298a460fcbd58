package obnorix;

import java.util.EventObject;

/**
 * Carries an id, an object and an operation code. No defaults are set beyond Java's.
 */
public class CRLManagerSupercoreInterceptEvent extends EventObject {

  public String id;
  public Object obj;
  public int opId;

  public CRLManagerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
