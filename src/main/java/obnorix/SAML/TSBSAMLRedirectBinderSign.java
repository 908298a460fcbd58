/*
 * Wraps a handler that produces signature bytes for a redirect-binding query and relay state.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSAMLRedirectBinderSign extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    byte[] tsbsamlRedirectBinderSignCallback(DestructibleObject sender, String query, String relayState);
  }
  
  public TSBSAMLRedirectBinderSign(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * Returns the bound method's byte array through a cast; a null result comes back as null, and a
   * result that is not a byte array throws ClassCastException.
   */
  public final byte[] invoke(DestructibleObject sender, String query, String relayState)
  {
    return (byte[])invokeObjectFunc(new Object[] { sender, query, relayState });
  }
  
  public TSBSAMLRedirectBinderSign(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The binding's name and its three parameter types must match the Callback method.
   */
  public TSBSAMLRedirectBinderSign(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlRedirectBinderSignCallback", new Class[] { DestructibleObject.class, String.class, String.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLRedirectBinderSign() {}
}
