/*
 * Binds a handler taking a sender, a TElSAMLLogoutRequestElement, two Strings and a TSBInteger,
 * and calls it through invoke, which wraps the five values in an Object array for
 * invokeObjectFunc.
 */
package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.SAML.TElSAMLLogoutRequestElement;

public final class TSBSAMLIdPLogoutRequestReceivedEvent extends VirtualClassMethodInvoker {
   public TSBSAMLIdPLogoutRequestReceivedEvent(MethodRecord record) {
      super(record);
   }

   /**
    * Both Strings share a type, so only position tells them apart. Swapping firstText and
    * secondText here would still compile and would pass them to the handler reversed.
    */
   public final void invoke(DestructibleObject sender, TElSAMLLogoutRequestElement request, String firstText, String secondText, TSBInteger value) {
      this.invokeObjectFunc(new Object[]{sender, request, firstText, secondText, value});
   }

   public TSBSAMLIdPLogoutRequestReceivedEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   /**
    * The lookup uses the Callback method's name and its five parameter types in order.
    */
   public TSBSAMLIdPLogoutRequestReceivedEvent(TSBSAMLIdPLogoutRequestReceivedEvent.Callback callback) {
      (new VirtualClassMethodInvoker(callback, "tsbsamlIdPLogoutRequestReceivedEventCallback", new Class[]{DestructibleObject.class, TElSAMLLogoutRequestElement.class, String.class, String.class, TSBInteger.class})).method.fpcDeepCopy(this.method);
   }

   public TSBSAMLIdPLogoutRequestReceivedEvent() {
   }

   public interface Callback {
      void tsbsamlIdPLogoutRequestReceivedEventCallback(DestructibleObject sender, TElSAMLLogoutRequestElement request, String firstText, String secondText, TSBInteger value);
   }
}
