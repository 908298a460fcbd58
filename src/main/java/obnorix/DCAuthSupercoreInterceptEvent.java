package obnorix;

/**
  *  Fired by the core library upon an interception request.
  *
 **/
public class DCAuthSupercoreInterceptEvent extends java.util.EventObject {

  /**
  *  The ID of the intercept point.
  *
 **/
  public String id;
  /**
  *  The intercepted object.
  *
 **/
  public Object obj;
  /**
  *  The operation's ID.
  *
 **/
  public int opId;

  /**
   * Nothing is assigned here, so by Java defaults id and obj start null and opId zero.
   */
  public DCAuthSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
