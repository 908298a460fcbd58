/*
 * Carries an operation number, an id and an arbitrary object to
 * OfficeQuickSignerEventListener.supercoreIntercept.
 */
package obnorix;

import java.util.EventObject;

public class OfficeQuickSignerSupercoreInterceptEvent extends EventObject {

  public int opId ;
  public String id ;
  public Object obj ;

  public OfficeQuickSignerSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
