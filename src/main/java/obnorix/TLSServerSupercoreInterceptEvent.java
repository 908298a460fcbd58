package obnorix;

import java.util.EventObject;

/**
 * Unlike the other events, these fields have no initializers, so they take the Java defaults of 0
 * and null.
 */
public class TLSServerSupercoreInterceptEvent extends EventObject {
  /**
   * OpId is the operation identifier.
   */
  public int opId;
  /**
   * Id is the string representation of the operation identifier.
   */
  public String id;
  /**
   * Obj is reference to the object received or to be sent through the interface.
   */
  public Object obj;

  public TLSServerSupercoreInterceptEvent( Object _source ) { super( _source ); }
}
