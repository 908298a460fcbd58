/*
 * Wraps a handler that is called before a redirect-binding signature check and returns a boolean
 * decided from the query, relay state, signature algorithm and verifier.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElPublicKeyCrypto;

public final class TSBSAMLRedirectBinderBeforeSignatureValidate extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    boolean tsbsamlRedirectBinderBeforeSignatureValidateCallback(DestructibleObject sender, String query, String relayState, String sigAlg, TElPublicKeyCrypto signatureVerifier);
  }
  
  public TSBSAMLRedirectBinderBeforeSignatureValidate(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The result is cast to Boolean and then unboxed, so a null result throws NullPointerException
   * here and a result of any other type throws ClassCastException.
   */
  public final boolean invoke(DestructibleObject sender, String query, String relayState, String sigAlg, TElPublicKeyCrypto signatureVerifier)
  {
    return ((Boolean)invokeObjectFunc(new Object[] { sender, query, relayState, sigAlg, signatureVerifier })).booleanValue();
  }
  
  public TSBSAMLRedirectBinderBeforeSignatureValidate(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The binding uses this name with three String parameters and one TElPublicKeyCrypto parameter,
   * in Callback order.
   */
  public TSBSAMLRedirectBinderBeforeSignatureValidate(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlRedirectBinderBeforeSignatureValidateCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLRedirectBinderBeforeSignatureValidate() {}
}
