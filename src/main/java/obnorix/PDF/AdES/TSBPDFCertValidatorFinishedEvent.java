/*
 * Typed wrapper for a callback fired when certificate validation ends. It passes on the sender,
 * the validator used, the certificate, its validity state and an integer validation result. The
 * target comes from an explicit holder, name and argument types, from a method record, or from a
 * Callback implementation, and VirtualClassMethodInvoker stores it. invoke boxes the five
 * arguments into an Object array and calls the target; the callback returns nothing.
 */
package obnorix.PDF.AdES;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public final class TSBPDFCertValidatorFinishedEvent extends VirtualClassMethodInvoker {
   public TSBPDFCertValidatorFinishedEvent(Object methodHolder, String methodName, Class[] argClasses) {
      super(methodHolder, methodName, argClasses);
   }

   public TSBPDFCertValidatorFinishedEvent(MethodRecord methodRecord) {
      super(methodRecord);
   }

   public TSBPDFCertValidatorFinishedEvent(TSBPDFCertValidatorFinishedEvent.Callback callback) {
      // Integer.TYPE is the class of primitive int, which matches the int parameter of the
      // callback; Integer.class would describe the boxed type and not match that signature.
      Class[] types = new Class[]{DestructibleObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, TSBCertificateValidity.class, Integer.TYPE};
      VirtualClassMethodInvoker invoker = new VirtualClassMethodInvoker(callback, "tsbpdfCertValidatorFinishedEventCallback", types);
      // Copies the method record resolved on the callback into this wrapper, so invoke dispatches
      // to tsbpdfCertValidatorFinishedEventCallback.
      invoker.method.fpcDeepCopy(method);
   }

   public final void invoke(DestructibleObject sender, TElX509CertificateValidator certValidator, TElX509Certificate cert, TSBCertificateValidity state, int validationResult) {
      // validationResult is autoboxed to Integer to fit in the Object array and is matched against
      // the primitive int parameter declared above.
      invokeObjectFunc(new Object[]{sender, certValidator, cert, state, validationResult});
   }

   public TSBPDFCertValidatorFinishedEvent() {
   }

   public interface Callback {
      void tsbpdfCertValidatorFinishedEventCallback(DestructibleObject sender, TElX509CertificateValidator certValidator, TElX509Certificate cert, TSBCertificateValidity state, int validationResult);
   }
}
