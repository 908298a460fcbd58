/*
 * Wraps a handler for the certificate-validator-prepared event, so a caller can fire it through
 * invoke with a sender, a validator and a certificate and get back whatever validator the handler
 * returns.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBSAMLCertValidatorPreparedEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    TElX509CertificateValidator tsbsamlCertValidatorPreparedEventCallback(
        DestructibleObject sender, TElX509CertificateValidator certValidator, TElX509Certificate certificate);
  }
  
  /**
   * Reuses a method record that was resolved elsewhere by handing it to the superclass.
   */
  public TSBSAMLCertValidatorPreparedEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * Arguments go out in declared order; a null result passes through the cast unchanged, while a
   * result of any other type throws ClassCastException.
   */
  public final TElX509CertificateValidator invoke(DestructibleObject sender, TElX509CertificateValidator certValidator, TElX509Certificate certificate)
  {
    return (TElX509CertificateValidator)invokeObjectFunc(new Object[] { sender, certValidator, certificate });
  }
  
  public TSBSAMLCertValidatorPreparedEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The name string and the Class array must stay in step with Callback, because the binding looks
   * the method up by name and parameter types.
   */
  public TSBSAMLCertValidatorPreparedEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlCertValidatorPreparedEventCallback", new Class[] { DestructibleObject.class, TElX509CertificateValidator.class, TElX509Certificate.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLCertValidatorPreparedEvent() {}
}
