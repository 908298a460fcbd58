/*
 * Adapts a handler that runs after a certificate has been validated, receiving the sender, the
 * certificate, its validator, the validity value and an integer result. Construction binds the
 * handler in one of three ways: a method record, a target plus method name and types, or a
 * Callback. invoke forwards the five arguments in a single array in declared order and drops any
 * return value of invokeObjectFunc.
 */
package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

/**
 * Fires after a certificate is validated to provide advanced validation options.
 */
public final class TSBXAdESAfterCertificateValidateEvent extends VirtualClassMethodInvoker {
  public TSBXAdESAfterCertificateValidateEvent(MethodRecord method) {
    super(method);
  }

  public final void invoke(DestructibleObject Sender, TElX509Certificate Certificate,
      TElX509CertificateValidator Validator, TSBCertificateValidity Validity,
      int ValidationResult) {
    // ValidationResult is auto-boxed to Integer in this array, while the Callback constructor
    // declares it as int.class, matching the primitive int parameter of the Callback method.
    invokeObjectFunc(new Object[] { Sender, Certificate, Validator, Validity, ValidationResult });
  }

  public TSBXAdESAfterCertificateValidateEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  public TSBXAdESAfterCertificateValidateEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESAfterCertificateValidateEventCallback",
        new Class[] { DestructibleObject.class, TElX509Certificate.class,
            TElX509CertificateValidator.class, TSBCertificateValidity.class, int.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESAfterCertificateValidateEvent() {}

  /**
   * Handler for the after-certificate-validate event.
   */
  public static interface Callback {
    public void tsbxAdESAfterCertificateValidateEventCallback(DestructibleObject Sender,
        TElX509Certificate Certificate, TElX509CertificateValidator Validator,
        TSBCertificateValidity Validity, int ValidationResult);
  }
}
