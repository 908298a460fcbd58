/*
 * Binds a handler with a sender, a TSBString and a TSBBoolean, and forwards calls to it: invoke
 * wraps the three arguments in an Object array and passes it to invokeObjectFunc.
 */
package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBSAMLIdPLoginFormPreparedEvent extends VirtualClassMethodInvoker {
   public TSBSAMLIdPLoginFormPreparedEvent(MethodRecord record) {
      super(record);
   }

   public final void invoke(DestructibleObject sender, TSBString form, TSBBoolean flag) {
      this.invokeObjectFunc(new Object[]{sender, form, flag});
   }

   public TSBSAMLIdPLoginFormPreparedEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   /**
    * The lookup runs on a temporary invoker, and the only step that links it to this object is
    * fpcDeepCopy called with this.method. The Class array must list the Callback parameters in
    * their declared order.
    */
   public TSBSAMLIdPLoginFormPreparedEvent(TSBSAMLIdPLoginFormPreparedEvent.Callback callback) {
      (new VirtualClassMethodInvoker(callback, "tsbsamlIdPLoginFormPreparedEventCallback", new Class[]{DestructibleObject.class, TSBString.class, TSBBoolean.class})).method.fpcDeepCopy(this.method);
   }

   public TSBSAMLIdPLoginFormPreparedEvent() {
   }

   public interface Callback {
      void tsbsamlIdPLoginFormPreparedEventCallback(DestructibleObject sender, TSBString form, TSBBoolean flag);
   }
}
