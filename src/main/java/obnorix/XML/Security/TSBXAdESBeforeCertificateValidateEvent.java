package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

/**
 * Fires before a certificate is validated to provide advanced validation options.
 */
public final class TSBXAdESBeforeCertificateValidateEvent extends VirtualClassMethodInvoker {
  public TSBXAdESBeforeCertificateValidateEvent(MethodRecord method) {
    super(method);
  }

  /**
   * The three arguments are passed by position, so their order must match the class list in the
   * Callback constructor.
   */
  public final void invoke(DestructibleObject Sender, TElX509Certificate Certificate,
      TElX509CertificateValidator Validator) {
    invokeObjectFunc(new Object[] { Sender, Certificate, Validator });
  }

  public TSBXAdESBeforeCertificateValidateEvent(Object methodthis, String methodname,
      Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and parameter types must match the Callback method exactly, or the handler
   * cannot be bound.
   */
  public TSBXAdESBeforeCertificateValidateEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESBeforeCertificateValidateEventCallback", new Class[] {
        DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidator.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESBeforeCertificateValidateEvent() {}

  /**
   * Handler for the before-certificate-validate event.
   */
  public static interface Callback {
    /**
     * Unlike the after-validate callback, this one receives no validity or result values.
     */
    public void tsbxAdESBeforeCertificateValidateEventCallback(DestructibleObject Sender,
        TElX509Certificate Certificate, TElX509CertificateValidator Validator);
  }
}
