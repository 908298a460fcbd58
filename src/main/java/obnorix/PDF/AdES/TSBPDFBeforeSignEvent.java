/*
 * Typed wrapper for a callback run before signing that receives the sender and the signed CMS
 * message. The target can come from an explicit holder, name and argument types, from an existing
 * method record, or from a Callback implementation, and is stored through
 * VirtualClassMethodInvoker. invoke wraps its two arguments in an Object array, calls the target
 * and drops the return value.
 */
package obnorix.PDF.AdES;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.PKI.TElSignedCMSMessage;

public final class TSBPDFBeforeSignEvent extends VirtualClassMethodInvoker {
   public TSBPDFBeforeSignEvent(Object methodHolder, String methodName, Class[] argClasses) {
      super(methodHolder, methodName, argClasses);
   }

   public TSBPDFBeforeSignEvent(MethodRecord methodRecord) {
      super(methodRecord);
   }

   public TSBPDFBeforeSignEvent(TSBPDFBeforeSignEvent.Callback callback) {
      // The lookup of tsbpdfBeforeSignEventCallback depends on these two types matching the
      // interface method's parameters in this order.
      Class[] types = new Class[]{DestructibleObject.class, TElSignedCMSMessage.class};
      VirtualClassMethodInvoker invoker = new VirtualClassMethodInvoker(callback, "tsbpdfBeforeSignEventCallback", types);
      // The method record resolved by the temporary invoker is deep-copied into this wrapper's own
      // method field, so later invoke calls reach the callback.
      invoker.method.fpcDeepCopy(method);
   }

   public final void invoke(DestructibleObject sender, TElSignedCMSMessage signMsg) {
      invokeObjectFunc(new Object[]{sender, signMsg});
   }

   public TSBPDFBeforeSignEvent() {
   }

   public interface Callback {
      void tsbpdfBeforeSignEventCallback(DestructibleObject sender, TElSignedCMSMessage signMsg);
   }
}
