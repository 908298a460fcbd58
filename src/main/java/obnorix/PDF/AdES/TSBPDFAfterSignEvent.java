/*
 * Typed wrapper for a callback run after signing that receives the sender and the signed CMS
 * message. It stores the target through VirtualClassMethodInvoker, either from an explicit holder,
 * name and argument types, from an existing method record, or from a Callback implementation.
 * invoke packs both arguments into an Object array, calls the target and ignores any result.
 */
package obnorix.PDF.AdES;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.PKI.TElSignedCMSMessage;

public final class TSBPDFAfterSignEvent extends VirtualClassMethodInvoker {
   public TSBPDFAfterSignEvent(Object methodHolder, String methodName, Class[] argClasses) {
      super(methodHolder, methodName, argClasses);
   }

   public TSBPDFAfterSignEvent(MethodRecord methodRecord) {
      super(methodRecord);
   }

   public TSBPDFAfterSignEvent(TSBPDFAfterSignEvent.Callback callback) {
      // These types must match, in order, the parameters of tsbpdfAfterSignEventCallback, because
      // the method is looked up by this name and signature.
      Class[] types = new Class[]{DestructibleObject.class, TElSignedCMSMessage.class};
      VirtualClassMethodInvoker invoker = new VirtualClassMethodInvoker(callback, "tsbpdfAfterSignEventCallback", types);
      // A temporary invoker resolves the method on the callback object, and its method record is
      // deep-copied into this instance's method field.
      invoker.method.fpcDeepCopy(method);
   }

   public final void invoke(DestructibleObject sender, TElSignedCMSMessage signMsg) {
      invokeObjectFunc(new Object[]{sender, signMsg});
   }

   public TSBPDFAfterSignEvent() {
   }

   public interface Callback {
      void tsbpdfAfterSignEventCallback(DestructibleObject sender, TElSignedCMSMessage signMsg);
   }
}
