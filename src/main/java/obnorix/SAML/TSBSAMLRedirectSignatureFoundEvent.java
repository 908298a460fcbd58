/*
 * Wraps a handler for the redirect-signature-found event, passing the query string, the redirect
 * binding object and a needVerify object.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLRedirectSignatureFoundEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbsamlRedirectSignatureFoundEventCallback(DestructibleObject sender, String query, TElSAMLRedirectBinding redirectBinding, TSBBoolean needVerify);
  }
  
  public TSBSAMLRedirectSignatureFoundEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The four arguments are forwarded in declared order, and nothing comes back from the bound
   * method.
   */
  public final void invoke(DestructibleObject sender, String query, TElSAMLRedirectBinding redirectBinding, TSBBoolean needVerify)
  {
    invokeObjectFunc(new Object[] { sender, query, redirectBinding, needVerify });
  }
  
  public TSBSAMLRedirectSignatureFoundEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The Class array pairs String.class with query, then TElSAMLRedirectBinding.class and
   * TSBBoolean.class, following the Callback order.
   */
  public TSBSAMLRedirectSignatureFoundEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlRedirectSignatureFoundEventCallback", new Class[] { DestructibleObject.class, String.class, TElSAMLRedirectBinding.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLRedirectSignatureFoundEvent() {}
}
