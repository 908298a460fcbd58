/*
 * Wraps a handler that verifies a redirect-binding signature from the query, relay state,
 * algorithm name and signature bytes, and returns a boolean.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSAMLRedirectBinderVerify extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    boolean tsbsamlRedirectBinderVerifyCallback(DestructibleObject sender, String query, String relayState, String sigAlg, byte[] signature);
  }
  
  public TSBSAMLRedirectBinderVerify(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The result is cast to Boolean and unboxed, so a null result throws NullPointerException and a
   * result of any other type throws ClassCastException.
   */
  public final boolean invoke(DestructibleObject sender, String query, String relayState, String sigAlg, byte[] signature)
  {
    return ((Boolean)invokeObjectFunc(new Object[] { sender, query, relayState, sigAlg, signature })).booleanValue();
  }
  
  public TSBSAMLRedirectBinderVerify(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * Class.forName("[B") yields the same Class object as byte[].class, but the checked lookup makes
   * this constructor declare ClassNotFoundException, which its callers must catch or declare.
   */
  public TSBSAMLRedirectBinderVerify(Callback callback)
    throws ClassNotFoundException
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlRedirectBinderVerifyCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, Class.forName("[B") }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLRedirectBinderVerify() {}
}
