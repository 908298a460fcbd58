/*
 * Binds and invokes a handler taking a sender, a String and a primitive boolean; invoke forwards
 * the three values as one Object array to invokeObjectFunc.
 */
package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSAMLIdPLogoutCompletedEvent extends VirtualClassMethodInvoker {
   public TSBSAMLIdPLogoutCompletedEvent(MethodRecord record) {
      super(record);
   }

   /**
    * The boolean is autoboxed to a Boolean when it is stored in the Object array.
    */
   public final void invoke(DestructibleObject sender, String text, boolean flag) {
      this.invokeObjectFunc(new Object[]{sender, text, flag});
   }

   public TSBSAMLIdPLogoutCompletedEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   /**
    * Boolean.TYPE, not Boolean.class, names the primitive parameter of the Callback method, so the
    * lookup matches its boolean signature.
    */
   public TSBSAMLIdPLogoutCompletedEvent(TSBSAMLIdPLogoutCompletedEvent.Callback callback) {
      (new VirtualClassMethodInvoker(callback, "tsbsamlIdPLogoutCompletedEventCallback", new Class[]{DestructibleObject.class, String.class, Boolean.TYPE})).method.fpcDeepCopy(this.method);
   }

   public TSBSAMLIdPLogoutCompletedEvent() {
   }

   public interface Callback {
      void tsbsamlIdPLogoutCompletedEventCallback(DestructibleObject sender, String text, boolean flag);
   }
}
