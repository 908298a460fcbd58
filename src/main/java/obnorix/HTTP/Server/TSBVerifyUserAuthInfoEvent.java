/*
 * Fires a user-credential check through invoke, passing the sender, the request parameters, the
 * authentication mechanism, TSBString user name and password values, and a TSBBoolean
 * isAuthorized. The handler is bound from a MethodRecord, from a target object with a method name
 * and parameter types, or from a Callback implementation.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.HTTP.TSBHTTPAuthMechanism;

public final class TSBVerifyUserAuthInfoEvent extends VirtualClassMethodInvoker
{
  public TSBVerifyUserAuthInfoEvent(MethodRecord record) {
    super(record);
  }
  
  /**
   * No connection id is passed here; all six arguments are references, so nothing is boxed, and
   * they go into the array in Callback order.
   */
  final public void invoke(DestructibleObject Sender, TElHTTPServerRequestParams Params, TSBHTTPAuthMechanism AuthMechanism, TSBString UserName, TSBString Password, TSBBoolean isAuthorized) {
    this.invokeObjectFunc(new Object[]{ Sender, Params, AuthMechanism, UserName, Password, isAuthorized });
  }
  
  public TSBVerifyUserAuthInfoEvent(Object targetObject /* Object */, String methodName /* MethodName */, Class[] paramTypes /* ParamTypes */) {
    super(targetObject, methodName, paramTypes);
  }

  public static interface Callback {
    void tsbVerifyUserAuthInfoEventCallback(DestructibleObject Sender, TElHTTPServerRequestParams Params, TSBHTTPAuthMechanism AuthMechanism, TSBString UserName, TSBString Password, TSBBoolean isAuthorized);
  }
  
  public TSBVerifyUserAuthInfoEvent(Callback event) {
    VirtualClassMethodInvoker dummy = new VirtualClassMethodInvoker(event, "tsbVerifyUserAuthInfoEventCallback", 
      new Class[]{ DestructibleObject.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class});
    dummy.method.fpcDeepCopy(method);
  }


  public TSBVerifyUserAuthInfoEvent() {
  }

}
