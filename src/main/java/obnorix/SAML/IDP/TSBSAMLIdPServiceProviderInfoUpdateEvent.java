/*
 * Binds a handler taking a sender and a TElSAMLServiceProviderInfo, and calls it through invoke,
 * which passes both as one Object array to invokeObjectFunc. TElSAMLServiceProviderInfo resolves
 * without an import, so it belongs to this same package.
 */
package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSAMLIdPServiceProviderInfoUpdateEvent extends VirtualClassMethodInvoker {
   public TSBSAMLIdPServiceProviderInfoUpdateEvent(MethodRecord record) {
      super(record);
   }

   public final void invoke(DestructibleObject sender, TElSAMLServiceProviderInfo info) {
      this.invokeObjectFunc(new Object[]{sender, info});
   }

   public TSBSAMLIdPServiceProviderInfoUpdateEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   /**
    * The method name string must equal the Callback method's name exactly, because the compiler
    * does not check this string against the interface.
    */
   public TSBSAMLIdPServiceProviderInfoUpdateEvent(TSBSAMLIdPServiceProviderInfoUpdateEvent.Callback callback) {
      (new VirtualClassMethodInvoker(callback, "tsbsamlIdPServiceProviderInfoUpdateEventCallback", new Class[]{DestructibleObject.class, TElSAMLServiceProviderInfo.class})).method.fpcDeepCopy(this.method);
   }

   public TSBSAMLIdPServiceProviderInfoUpdateEvent() {
   }

   public interface Callback {
      void tsbsamlIdPServiceProviderInfoUpdateEventCallback(DestructibleObject sender, TElSAMLServiceProviderInfo info);
   }
}
