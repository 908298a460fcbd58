/*
 * Typed wrapper for a callback fired once a certificate validator has been prepared for a
 * certificate. Unlike the other event wrappers in this package, it returns a value: the validator
 * that the callback gives back. The target is stored through VirtualClassMethodInvoker, set from
 * an explicit holder, name and argument types, from a method record, or from a Callback
 * implementation. invoke passes the sender, the validator and the certificate.
 */
package obnorix.PDF.AdES;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBPDFCertValidatorPreparedEvent extends VirtualClassMethodInvoker {
   public TSBPDFCertValidatorPreparedEvent(Object methodHolder, String methodName, Class[] argClasses) {
      super(methodHolder, methodName, argClasses);
   }

   public TSBPDFCertValidatorPreparedEvent(MethodRecord methodRecord) {
      super(methodRecord);
   }

   public TSBPDFCertValidatorPreparedEvent(TSBPDFCertValidatorPreparedEvent.Callback callback) {
      // Three parameter types, in the order declared by tsbpdfCertValidatorPreparedEventCallback,
      // so the lookup by name finds that method.
      Class[] types = new Class[]{DestructibleObject.class, TElX509CertificateValidator.class, TElX509Certificate.class};
      VirtualClassMethodInvoker invoker = new VirtualClassMethodInvoker(callback, "tsbpdfCertValidatorPreparedEventCallback", types);
      // The resolved method record is deep-copied into this instance's method field so that invoke
      // calls the callback.
      invoker.method.fpcDeepCopy(method);
   }

   public final TElX509CertificateValidator invoke(DestructibleObject sender, TElX509CertificateValidator certValidator, TElX509Certificate cert) {
      // Returns what the callback returned, cast to TElX509CertificateValidator; a callback may
      // hand back the validator it received or a different one, and a result of another type fails
      // at this cast.
      return (TElX509CertificateValidator)invokeObjectFunc(new Object[]{sender, certValidator, cert});
   }

   public TSBPDFCertValidatorPreparedEvent() {
   }

   public interface Callback {
      TElX509CertificateValidator tsbpdfCertValidatorPreparedEventCallback(DestructibleObject sender, TElX509CertificateValidator certValidator, TElX509Certificate cert);
   }
}
