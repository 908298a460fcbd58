/*
 * Wraps a handler for the logout event, handing it the sender, a session, HTTP server response
 * parameters and a redirect target string.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.HTTP.Server.TElHTTPServerResponseParams;

public final class TSBSAMLLogoutEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbsamlLogoutEventCallback(DestructibleObject sender, TElSAMLSession session, TElHTTPServerResponseParams params, String redirectTo);
  }
  
  public TSBSAMLLogoutEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The four arguments are forwarded in declared order, and any result from the bound method is
   * dropped.
   */
  public final void invoke(DestructibleObject sender, TElSAMLSession session, TElHTTPServerResponseParams params, String redirectTo)
  {
    invokeObjectFunc(new Object[] { sender, session, params, redirectTo });
  }
  
  public TSBSAMLLogoutEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The binding uses this exact method name plus four parameter types, so both must track the
   * Callback declaration.
   */
  public TSBSAMLLogoutEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlLogoutEventCallback", new Class[] { DestructibleObject.class, TElSAMLSession.class, TElHTTPServerResponseParams.class, String.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLLogoutEvent() {}
}
