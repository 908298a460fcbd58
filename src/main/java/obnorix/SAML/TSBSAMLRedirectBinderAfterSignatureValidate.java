/*
 * Wraps a handler that runs after a redirect-binding signature check; it receives the query, relay
 * state, signature algorithm, verifier and a default result, and returns a verification result.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TSBPublicKeyVerificationResult;

public final class TSBSAMLRedirectBinderAfterSignatureValidate extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    TSBPublicKeyVerificationResult tsbsamlRedirectBinderAfterSignatureValidateCallback(DestructibleObject sender, String query, String relayState, String sigAlg, TElPublicKeyCrypto signatureVerifier, TSBPublicKeyVerificationResult defaultValidationResult);
  }
  
  public TSBSAMLRedirectBinderAfterSignatureValidate(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The return value is exactly what the bound method returns, cast to
   * TSBPublicKeyVerificationResult; defaultValidationResult goes out as the sixth argument and is
   * not substituted for the result here, so a null from the bound method comes back as null.
   */
  public final TSBPublicKeyVerificationResult invoke(DestructibleObject sender, String query, String relayState, String sigAlg, TElPublicKeyCrypto signatureVerifier, TSBPublicKeyVerificationResult defaultValidationResult)
  {
    TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
    return (TSBPublicKeyVerificationResult)invokeObjectFunc(new Object[] { sender, query, relayState, sigAlg, signatureVerifier, defaultValidationResult });
  }
  
  public TSBSAMLRedirectBinderAfterSignatureValidate(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * Only the parameter types appear in the Class array, so the return type takes no part in the
   * lookup key passed here.
   */
  public TSBSAMLRedirectBinderAfterSignatureValidate(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlRedirectBinderAfterSignatureValidateCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class, TSBPublicKeyVerificationResult.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLRedirectBinderAfterSignatureValidate() {}
}
