/*
 * Wraps a handler that is told a redirect-binding signature was found; it receives the query,
 * relay state, algorithm name, raw signature bytes and an autodetect flag, and returns a boolean.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSAMLRedirectBinderSignatureFound extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    boolean tsbsamlRedirectBinderSignatureFoundCallback(DestructibleObject sender, String query, String relayState, String sigAlg, byte[] signature, boolean autodetect);
  }
  
  public TSBSAMLRedirectBinderSignatureFound(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * autodetect is boxed with Boolean.valueOf, and the byte array goes in as it is; the Boolean
   * result is unboxed, so a null result throws NullPointerException.
   */
  public final boolean invoke(DestructibleObject sender, String query, String relayState, String sigAlg, byte[] signature, boolean autodetect)
  {
    return ((Boolean)invokeObjectFunc(new Object[] { sender, query, relayState, sigAlg, signature, Boolean.valueOf(autodetect) })).booleanValue();
  }
  
  public TSBSAMLRedirectBinderSignatureFound(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * byte[].class and Boolean.TYPE match the array and the primitive boolean in the Callback
   * signature.
   */
  public TSBSAMLRedirectBinderSignatureFound(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlRedirectBinderSignatureFoundCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, byte[].class, Boolean.TYPE }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLRedirectBinderSignatureFound() {}
}
