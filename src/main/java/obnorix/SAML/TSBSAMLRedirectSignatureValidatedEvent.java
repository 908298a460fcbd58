/*
 * Wraps a handler for the redirect-signature-validated event; it receives the query, the redirect
 * binding, the validator used and the check's result, and returns the result the caller should
 * use.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TSBPublicKeyVerificationResult;

public final class TSBSAMLRedirectSignatureValidatedEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    TSBPublicKeyVerificationResult tsbsamlRedirectSignatureValidatedEventCallback(DestructibleObject sender, String query, TElSAMLRedirectBinding redirectBinding, TElPublicKeyCrypto signatureValidator, TSBPublicKeyVerificationResult validRequest);
  }
  
  public TSBSAMLRedirectSignatureValidatedEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The return value is whatever the bound method returns, cast to TSBPublicKeyVerificationResult;
   * validRequest is only forwarded as the fifth argument and is not used as a fallback here, so a
   * null result comes back as null.
   */
  public final TSBPublicKeyVerificationResult invoke(DestructibleObject sender, String query, TElSAMLRedirectBinding redirectBinding, TElPublicKeyCrypto signatureValidator, TSBPublicKeyVerificationResult validRequest)
  {
    TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
    return (TSBPublicKeyVerificationResult)invokeObjectFunc(new Object[] { sender, query, redirectBinding, signatureValidator, validRequest });
  }
  
  public TSBSAMLRedirectSignatureValidatedEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The last parameter type, TSBPublicKeyVerificationResult, is matched as a parameter only,
   * because the Class array carries no return type.
   */
  public TSBSAMLRedirectSignatureValidatedEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlRedirectSignatureValidatedEventCallback", new Class[] { DestructibleObject.class, String.class, TElSAMLRedirectBinding.class, TElPublicKeyCrypto.class, TSBPublicKeyVerificationResult.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLRedirectSignatureValidatedEvent() {}
}
