package obnorix;

import java.util.EventObject;

/**
 * Carries the opId, id and obj values given to fireSupercoreIntercept.
 */
public class PGPKeyManagerSupercoreInterceptEvent extends EventObject {

  /**
   * Operation identifier.
   */
  public int opId;

  /**
   * Selector.
   */
  public String id;

  /**
   * Object of the operation.
   */
  public Object obj;

  public PGPKeyManagerSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
