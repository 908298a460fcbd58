/*
 * Dispatches three arguments to a bound handler: invoke passes a sender, a TSBString and a
 * TSBInteger as one Object array to invokeObjectFunc. The constructors bind that handler from a
 * MethodRecord, from a target with a method name, or from a Callback.
 */
package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSAMLIdPLoginFormReceivedEvent extends VirtualClassMethodInvoker {
   public TSBSAMLIdPLoginFormReceivedEvent(MethodRecord record) {
      super(record);
   }

   /**
    * The array order, sender then form then value, must match the parameter Class array used in
    * the Callback constructor.
    */
   public final void invoke(DestructibleObject sender, TSBString form, TSBInteger value) {
      this.invokeObjectFunc(new Object[]{sender, form, value});
   }

   public TSBSAMLIdPLoginFormReceivedEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBSAMLIdPLoginFormReceivedEvent(TSBSAMLIdPLoginFormReceivedEvent.Callback callback) {
      (new VirtualClassMethodInvoker(callback, "tsbsamlIdPLoginFormReceivedEventCallback", new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class})).method.fpcDeepCopy(this.method);
   }

   public TSBSAMLIdPLoginFormReceivedEvent() {
   }

   public interface Callback {
      void tsbsamlIdPLoginFormReceivedEventCallback(DestructibleObject sender, TSBString form, TSBInteger value);
   }
}
