package obnorix;

/**
  *  Fired by the core library upon an interception request.
  *
 **/
public class DCAuthWebServerSupercoreInterceptEvent extends java.util.EventObject {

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
   * Nothing is assigned here, so id and obj start null and opId zero by Java defaults.
   */
  public DCAuthWebServerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
