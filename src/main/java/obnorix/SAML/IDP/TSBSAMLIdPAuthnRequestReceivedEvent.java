/*
 * Binds a handler taking a sender, a TElSAMLAuthnRequestElement, three TSBBoolean values and a
 * TSBInteger, and calls it through invoke. invoke packs those six arguments into an Object array
 * in declared order for invokeObjectFunc.
 */
package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.SAML.TElSAMLAuthnRequestElement;

public final class TSBSAMLIdPAuthnRequestReceivedEvent extends VirtualClassMethodInvoker {
   public TSBSAMLIdPAuthnRequestReceivedEvent(MethodRecord record) {
      super(record);
   }

   public final void invoke(DestructibleObject sender, TElSAMLAuthnRequestElement request, TSBBoolean firstFlag, TSBBoolean secondFlag, TSBBoolean thirdFlag, TSBInteger value) {
      this.invokeObjectFunc(new Object[]{sender, request, firstFlag, secondFlag, thirdFlag, value});
   }

   public TSBSAMLIdPAuthnRequestReceivedEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   /**
    * Looks the method up on a throwaway invoker by the exact Callback method name and parameter
    * types. It then passes this object's method record to fpcDeepCopy on the throwaway's record.
    * Renaming or retyping the Callback method needs the same change in this string and array.
    */
   public TSBSAMLIdPAuthnRequestReceivedEvent(TSBSAMLIdPAuthnRequestReceivedEvent.Callback callback) {
      (new VirtualClassMethodInvoker(callback, "tsbsamlIdPAuthnRequestReceivedEventCallback", new Class[]{DestructibleObject.class, TElSAMLAuthnRequestElement.class, TSBBoolean.class, TSBBoolean.class, TSBBoolean.class, TSBInteger.class})).method.fpcDeepCopy(this.method);
   }

   public TSBSAMLIdPAuthnRequestReceivedEvent() {
   }

   public interface Callback {
      void tsbsamlIdPAuthnRequestReceivedEventCallback(DestructibleObject sender, TElSAMLAuthnRequestElement request, TSBBoolean firstFlag, TSBBoolean secondFlag, TSBBoolean thirdFlag, TSBInteger value);
   }
}
